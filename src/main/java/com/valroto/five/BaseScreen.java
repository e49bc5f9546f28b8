package com.valroto.five;

import javax.microedition.lcdui.Graphics;

import unnamed.Game;
import unnamed.GameUtil;
import unnamed.Menu;
import unnamed.Shutdown;

/**
 * What every screen of the game shares: the state, the text box, the intro, the dialogs, the
 * soft-key labels and the exit screens.
 */
public abstract class BaseScreen extends Game {
    /** Soft-key labels by index. */
    private static final String[] BUTTONS = {"确定", "返回", "暂停", "取消", "道具", "再来一局", "开", "关"};

    protected byte state;
    /** The main menu's exit prompt is open. */
    protected boolean dialogOpen;
    protected Menu menu = new Menu();
    protected HudRenderer textSource = new HudRenderer();
    protected int screenWidth = getWidth();
    protected int screenHeight = getHeight();

    private int introTicks;
    private boolean introSkipped;
    private Menu box = new Menu();
    private String dialogText;
    private int dialogCode = -1;

    public static boolean hasKey(int key, int mask) {
        return (key & mask) != 0;
    }

    public static void playMusic(String file, int count) {
        Game.sound().play(file, count);
    }

    protected final void handleIntroKey(int key) {
        if (key != 0) {
            introSkipped = true;
        }
    }

    /** Draws the intro; true once it has run 40 frames, or after a key when it may be skipped. */
    protected final boolean drawIntro(Graphics g, boolean skippable) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        GameUtil.drawImage(g, GameUtil.loadImage("/startamin.png"), screenWidth >> 1, screenHeight >> 1,
                Graphics.VCENTER | Graphics.HCENTER);
        return ++introTicks > 40 || (skippable && introSkipped);
    }

    protected final boolean isDialogActive() {
        return dialogCode >= 0;
    }

    /** Opens a dialog; code 0 is a notice, any other code asks confirm or cancel. */
    protected final void showDialog(String text, int code) {
        dialogText = text;
        dialogCode = code;
    }

    /** The open dialog's code, -1 when none is open. */
    protected final int dialogResult() {
        return dialogCode;
    }

    protected final void closeDialog() {
        dialogCode = -1;
    }

    protected final void drawDialog(Graphics g) {
        drawBox(g, dialogText, dialogCode == 0 ? (byte) -1 : (byte) 3);
    }

    private void drawBox(Graphics g, String text, byte right) {
        box.setItems(text, GameUtil.font, 30, 110, screenWidth - 60, 80, 0);
        box.draw(g);
        drawButtons(g, (byte) 0, right);
    }

    /** Draws the soft-key labels by index, -1 for none. */
    protected final void drawButtons(Graphics g, byte left, byte right) {
        if (left >= 0) {
            drawLabel(g, BUTTONS[left], Graphics.LEFT);
        }
        if (right >= 0) {
            drawLabel(g, BUTTONS[right], Graphics.RIGHT);
        }
    }

    private void drawLabel(Graphics g, String label, int side) {
        int w = GameUtil.font.stringWidth(label) + 6;
        int h = GameUtil.font.getHeight();
        int x = side == Graphics.LEFT ? 0 : screenWidth - w;
        g.setColor(0);
        g.fillRect(x, screenHeight - h, w, h);
        g.setColor(0xffffff);
        g.setFont(GameUtil.font);
        g.drawString(label, x + 3, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    /** The main menu's soft-key label. */
    protected final void drawSelection(Graphics g) {
        drawButtons(g, (byte) 0, (byte) -1);
    }

    /** The main menu's exit prompt: yes on the left soft key, no on the right. */
    protected final void drawExitPrompt(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/cover.png"), 0, 0, 0);
        drawBox(g, "确定要退出游戏吗？", (byte) 3);
    }

    protected final void startExit() {
        Game.sound().stop();
    }

    /** The exit screen: either soft key ends the program. */
    protected final void drawExitScreen(Graphics g) {
        HudRenderer.drawBackground(g);
        g.setColor(0);
        g.setFont(GameUtil.font);
        g.drawString("谢谢使用，再见！", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
        drawButtons(g, (byte) 0, (byte) -1);
    }

    protected final void drawImageFull(Graphics g, String path) {
        GameUtil.drawImage(g, GameUtil.loadImage(path), 0, 0, 0);
    }

    /** Ends the program. */
    protected final void quit() {
        Shutdown.execute();
        GameMidlet.exitApp();
    }
}
