/*
 * Makes one GameScreen on the first startApp, starts its loop and shows it; the constructor keeps
 * the MIDlet in a static field, so getCanvas and exitApp can reach it.
 */
package com.valroto.five;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the phone starts: shows the game's full-screen canvas and runs its loop. */
public final class GameMidlet extends MIDlet {
    private static GameMidlet midlet;
    private GameScreen canvas;

    public GameMidlet() {
        midlet = this;
    }

    protected void startApp() {
        // A repeated startApp reuses the canvas, so no second loop thread is started.
        if (canvas == null) {
            canvas = new GameScreen();
            canvas.start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static Canvas getCanvas() {
        return midlet.canvas;
    }

    public static void exitApp() {
        midlet.notifyDestroyed();
    }
}
