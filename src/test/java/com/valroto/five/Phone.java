package com.valroto.five;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import unnamed.Game;

/**
 * Starts the real GameMidlet in MicroEmulator's Headless run (its record store in memory) and
 * drives it with key masks, as the canvas hands them to handleKey.
 */
final class Phone {
    static final int LEFT = 4096, RIGHT = 8192, UP = 1024, DOWN = 2048, FIRE = 16384, SOFT_LEFT = 32768,
            SOFT_RIGHT = 65536;

    final GameScreen screen;

    Phone() throws Exception {
        if (Game.getInstance() != null) {
            Game.getInstance().stop();
        }
        // a new run reads its scores from its own record store
        set(ScoreStore.class, null, "instance", null);
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "com.valroto.five.GameMidlet"});
        screen = (GameScreen) GameMidlet.getCanvas();
    }

    void press(int mask) {
        synchronized (screen) {
            screen.handleKey(mask);
        }
    }

    void press(int mask, int times) {
        for (int i = 0; i < times; i++) {
            press(mask);
        }
    }

    /** Waits up to five seconds for the condition, which the loop is to bring about. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    void waitFor(final int state) throws Exception {
        waitUntil(() -> screen.state == state);
        assertEquals(state, screen.state);
    }

    /** From the start, through the intro and the cover, to the main menu. */
    Phone toMenu() throws Exception {
        waitFor(2);
        press(FIRE);
        waitFor(3);
        return this;
    }

    /** Opens the main menu's entry. */
    void open(int entry) {
        press(RIGHT, (entry - (Integer) get(screen, GameScreen.class, "menuCursor") + 8) % 8);
        press(FIRE);
    }

    static Object get(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> c, Object o, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** The lines that the text box holds, joined. */
    static String text(Object menu) {
        return String.join("", (java.util.List<String>) get(menu, unnamed.Menu.class, "lines"));
    }
}
