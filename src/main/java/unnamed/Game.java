package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The engine's full-screen canvas. It turns key codes and taps into the key masks that handleKey
 * takes, paints through drawScreen, and runs the loop that calls updateTimer on every pass. The
 * three hold the canvas's lock, so they never run at the same time.
 */
public abstract class Game extends Canvas implements Runnable {
    private static Game instance;
    private static final AudioPlayer sound = new AudioPlayer();
    private volatile boolean running;

    protected Game() {
        setFullScreenMode(true);
        instance = this;
    }

    public static Game getInstance() {
        return instance;
    }

    public static AudioPlayer sound() {
        return sound;
    }

    public int getScreenHeight() {
        return getHeight();
    }

    /** The record store that keeps the scores. */
    public String getRmsName() {
        return "five_scores";
    }

    public abstract void handleKey(int key);

    public abstract void drawScreen(Graphics g);

    public abstract void updateTimer();

    protected final synchronized void paint(Graphics g) {
        drawScreen(g);
    }

    protected final synchronized void keyPressed(int keyCode) {
        handleKey(toMask(keyCode));
    }

    /** A tap counts as the fire key. */
    protected final synchronized void pointerPressed(int x, int y) {
        handleKey(16384);
    }

    /**
     * Digit N is 1 << N, the soft keys -6 and -7 are 32768 and 65536, and the game actions UP,
     * DOWN, LEFT, RIGHT and FIRE are 1024, 2048, 4096, 8192 and 16384.
     */
    private int toMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6) {
            return 32768;
        }
        if (keyCode == -7) {
            return 65536;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1024;
            case DOWN:
                return 2048;
            case LEFT:
                return 4096;
            case RIGHT:
                return 8192;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    public final void start() {
        running = true;
        new Thread(this).start();
    }

    public final void stop() {
        running = false;
    }

    public final void run() {
        while (running) {
            synchronized (this) {
                updateTimer();
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
