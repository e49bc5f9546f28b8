/*
 * Drives the start and the main menu through MicroEmulator's display, so key codes and taps pass
 * through the canvas's own mapping rather than straight to handleKey. The states checked are 1 at
 * the start, 2 the cover, 3 the main menu, 4 help, 14 the board and 109 the exit screen. The clock
 * test compares the board's clock digits with the phone's own time of day.
 */
package com.valroto.five;

import static com.valroto.five.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The start, the main menu, the clock and the exit. */
public class StartTest {
    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    @Test
    public void introThenCoverThenATapOpensTheMenu() throws Exception {
        Phone phone = new Phone();
        assertEquals(1, phone.screen.state);
        phone.waitFor(2);
        display().pointerPressed(120, 160);
        phone.waitFor(3);
    }

    @Test
    public void phoneKeysStepTheMenuWithWrapAroundAndConfirmOpensTheEntry() throws Exception {
        final Phone phone = new Phone().toMenu();
        // LEFT from entry 0 wraps to entry 7, the last of eight.
        display().keyPressed(phone.screen.getKeyCode(Canvas.LEFT));
        waitUntil(() -> (Integer) get(phone.screen, GameScreen.class, "menuCursor") == 7);
        // Digit 6 becomes mask 1 << 6 = 64, which steps the menu right, wrapping from 7 back to 0.
        display().keyPressed(Canvas.KEY_NUM6);
        waitUntil(() -> (Integer) get(phone.screen, GameScreen.class, "menuCursor") == 0);
        phone.press(RIGHT, 5);
        // Key code -6, the left soft key, opens entry 5, help.
        display().keyPressed(-6);
        phone.waitFor(4);
    }

    @Test
    public void theBoardShowsTheTimeOfDayEverySecond() throws Exception {
        final Phone phone = new Phone().toMenu();
        phone.open(1);
        phone.waitFor(39);
        phone.press(FIRE);
        phone.waitFor(14);
        final int[] shown = (int[]) get(phone.screen, GameScreen.class, "clockDigits");
        // The loop replaces the clockDigits array instead of changing it, so a new reference marks
        // the next update.
        waitUntil(() -> get(phone.screen, GameScreen.class, "clockDigits") != shown);
        int[] clock = (int[]) get(phone.screen, GameScreen.class, "clockDigits");
        assertEquals(10, clock[2]);
        assertEquals(10, clock[5]);
        // Both times are seconds since midnight. Adding 86400 before the modulo copes with a
        // reading taken just past midnight: a shown 86399 against a real 0 gives (0 - 86399 +
        // 86400) % 86400 = 1.
        int shownSeconds = (clock[0] * 10 + clock[1]) * 3600 + (clock[3] * 10 + clock[4]) * 60 + clock[6] * 10
                + clock[7];
        Calendar now = Calendar.getInstance();
        int seconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        assertTrue((seconds - shownSeconds + 86400) % 86400 <= 1);
    }

    @Test
    public void entryTwoEndsTheProgramAndEntrySevenAsksFirst() throws Exception {
        Phone phone = new Phone().toMenu();
        // Entry 7 only opens the exit prompt: its right soft key cancels, and its left one leads
        // to the exit screen, where a soft key ends the MIDlet.
        phone.open(7);
        assertTrue(phone.screen.dialogOpen);
        phone.press(SOFT_RIGHT);
        assertFalse(phone.screen.dialogOpen);
        phone.open(7);
        phone.press(SOFT_LEFT);
        phone.waitFor(109);
        phone.press(SOFT_RIGHT);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);

        phone = new Phone().toMenu();
        // Entry 2 ends the program at once, with no prompt.
        phone.open(2);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
