/*
 * Runs the Gomoku game's screens as one state machine held in the inherited state field. handleKey
 * and drawScreen each switch on that state: handleKey changes fields or moves to another state,
 * and drawScreen paints the current one. Most state changes go through setState, which does the
 * entry work for states such as 14 (a new board), 21 (the result) and 40 (the score list), then
 * empties the image cache. updateTimer is called separately and steps the side that is not the
 * player once a second. handleTurnResult turns the status returned by a move into the next state.
 */
package com.valroto.five;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.ComputerBoard;
import unnamed.Game;
import unnamed.GameUtil;
import unnamed.GomokuBoard;
import unnamed.HumanBoard;
import unnamed.Menu;
import unnamed.Shutdown;

public final class GameScreen extends BaseScreen {
    /**
     * Identity list of main menu entries: each value picks both a row of menufont.png and a branch
     * of the main menu switch, so order and length must match that image.
     */
    private int[] menuItems = {
            0, 1, 2, 3, 4, 5, 6, 7
    };
    private int menuCursor = 0;
    /**
     * Pause menu entries; each value picks a row of pause.png and a branch of the pause switch.
     */
    private int[] pauseItems = {
            0, 1, 2, 3, 4, 5
    };
    private int pauseCursor;
    /**
     * 0 plays against a ComputerBoard and 1 against a HumanBoard; it is also passed to
     * recordResult and enables items only when 0.
     */
    private byte opponentType;
    private boolean paused;
    private boolean itemMode;
    /**
     * Turn-order choice from state 39, kept in 0..2 and handed to the board's reset when a game
     * starts.
     */
    private int selectedOption;
    private GomokuBoard game;
    /**
     * Use count per item slot for the current game, where slot 0 is the hint and slot 1 the undo;
     * a value above 0 blocks further use until setState(14) replaces the array.
     */
    private int[] itemUsed = new int[2];
    /**
     * Seconds left before updateTimer asks the board for the other side's move.
     */
    private int turnTimer;
    private int[] clockDigits;
    /**
     * Row of result.png shown in state 21, set in setState(21) and passed to recordResult.
     */
    private int result;
    private int itemSlot;
    /**
     * True while state 21 shows the js.png prompt before the result; handleTurnResult sets it for
     * status 3.
     */
    private boolean promptShown;
    /**
     * Frame counter of the state 38 animation, raised by 2 on each draw.
     */
    private int introFrame;
    /**
     * Starts at 0, so the first updateTimer call runs its body at once.
     */
    private long lastTickTime;

    public GameScreen() {
        clockDigits = BoardSource.instance().getDigits();
        result = 0;
        itemSlot = 0;
        promptShown = false;
        introFrame = 0;
        // Goes through setState rather than assigning state, so the image cache is cleared as on
        // every other change.
        setState((byte) 1);
    }

    public final void handleKey(int key) {
        switch (state) {
            case 1:
                handleIntroKey(key);
                break;
            case 2:
                // Any nonzero key leaves the cover screen for the main menu.
                if (key != 0) {
                    setState((byte) 3);
                }
                break;
            case 3:
                // While the exit prompt is open, one key mask goes to the exit screen (109) and
                // the other just closes the prompt.
                if (dialogOpen) {
                    if (BaseScreen.hasKey(key, 32768)) {
                        setState((byte) 109);
                    } else if (BaseScreen.hasKey(key, 65536)) {
                        dialogOpen = false;
                    }
                } else if (!isDialogActive()) {
                    if (BaseScreen.hasKey(key, 4112)) {
                        // Adding the length before the modulo keeps the result non-negative: with
                        // 8 entries, cursor 0 moves back to 7.
                        menuCursor = (menuCursor - 1 + menuItems.length) % menuItems.length;
                    } else if (BaseScreen.hasKey(key, 8256)) {
                        menuCursor = (menuCursor + 1) % menuItems.length;
                    } else if (BaseScreen.hasKey(key, 49184)) {
                        // Entries 0 and 1 pick the opponent and go to turn-order choice; the
                        // others quit, or open scores, sound, help and modes, or the exit prompt.
                        switch (menuItems[menuCursor]) {
                            case 0:
                                // opponentType 0 makes setState build a ComputerBoard, and 1 a
                                // HumanBoard, once the turn order is chosen in state 39.
                                opponentType = 0;
                                setState((byte) 39);
                                break;
                            case 1:
                                opponentType = 1;
                                setState((byte) 39);
                                break;
                            case 2:
                                quit();
                                break;
                            case 3:
                                setState((byte) 40);
                                break;
                            case 4:
                                setState((byte) 7);
                                break;
                            case 5:
                                setState((byte) 4);
                                break;
                            case 6:
                                setState((byte) 5);
                                break;
                            case 7:
                                dialogOpen = true;
                                break;
                        }
                    }
                }
                break;
            case 4:
                if (BaseScreen.hasKey(key, 1028)) {
                    menu.previous();
                } else if (BaseScreen.hasKey(key, 2304)) {
                    menu.next();
                } else if (BaseScreen.hasKey(key, 65536)) {
                    menu.activate();
                    // Assigning state directly, instead of calling setState(14), returns to the
                    // paused game without setState's reset of the board, items and pause flag.
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            case 5:
                if (BaseScreen.hasKey(key, 1028)) {
                    menu.previous();
                } else if (BaseScreen.hasKey(key, 2304)) {
                    menu.next();
                } else if (BaseScreen.hasKey(key, 65536)) {
                    setState((byte) 3);
                    menu.activate();
                }
                break;
            case 7:
                if (BaseScreen.hasKey(key, 32768)) {
                    // Either key leaves the sound screen: one enables sound and starts the looping
                    // background music, the other disables sound and reloads the player.
                    Game.sound().setEnabled(true);
                    BaseScreen.playMusic("/bg.mid", -1);
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                } else if (BaseScreen.hasKey(key, 65536)) {
                    Game.sound().setEnabled(false);
                    Game.sound().reload();
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            case 14:
                // The code passed to showDialog tells the dialogs apart: 2 asks to return to the
                // main menu, 1 asks to give up, and 0 is a notice that only needs closing.
                if (dialogResult() >= 0) {
                    if (dialogResult() == 2) {
                        if (BaseScreen.hasKey(key, 49184)) {
                            setPaused(false);
                            game.giveUp();
                            // setState(21) computes result from the finished board, and
                            // setState(3) then leaves for the main menu at once, so the result
                            // screen is skipped but recordResult still gets a valid value.
                            setState((byte) 21);
                            setState((byte) 3);
                            ScoreStore.getInstance().recordResult(opponentType, result);
                            closeDialog();
                        } else if (BaseScreen.hasKey(key, 65536)) {
                            closeDialog();
                        }
                    } else if (dialogResult() == 1) {
                        if (BaseScreen.hasKey(key, 49184)) {
                            setPaused(false);
                            game.giveUp();
                            setState((byte) 21);
                            closeDialog();
                        } else if (BaseScreen.hasKey(key, 65536)) {
                            closeDialog();
                        }
                    } else if (dialogResult() == 0) {
                        if (BaseScreen.hasKey(key, 49184)) {
                            closeDialog();
                        } else if (BaseScreen.hasKey(key, 65536)) {
                            closeDialog();
                        }
                    }
                } else if (itemMode) {
                    // In item mode one key mask toggles between the two slots and rebuilds the
                    // description text.
                    if (BaseScreen.hasKey(key, 15700)) {
                        itemSlot = (itemSlot + 1) % 2;
                        setItemText();
                    } else if (BaseScreen.hasKey(key, 49184)) {
                        // Each item works once per game: a used slot only closes item mode, while
                        // an unused one is counted, then either starts an undo (slot 1) or shows a
                        // hint cell (slot 0).
                        if (itemUsed[itemSlot] > 0) {
                            setItemMode(false);
                        } else {
                            itemUsed[itemSlot]++;
                            if (itemSlot == 1) {
                                game.beginUndo();
                                setItemMode(false);
                            } else {
                                game.showHintCell();
                                setItemMode(false);
                            }
                        }
                    } else if (BaseScreen.hasKey(key, 65536)) {
                        setItemMode(false);
                    }
                } else if (paused) {
                    if (BaseScreen.hasKey(key, 2304)) {
                        // Both directions wrap around: with 6 entries, moving down from 5 gives 0
                        // and moving up from 0 gives 5.
                        pauseCursor = pauseCursor == pauseItems.length - 1 ? 0 : pauseCursor + 1;
                    } else if (BaseScreen.hasKey(key, 1028)) {
                        pauseCursor = pauseCursor == 0 ? pauseItems.length - 1 : pauseCursor - 1;
                    } else if (BaseScreen.hasKey(key, 16416)) {
                        switch (pauseItems[pauseCursor]) {
                            case 0:
                                setPaused(false);
                                break;
                            case 1:
                                // Give-up and main-menu entries only open a confirmation dialog;
                                // the actual action happens in the dialogResult branch above.
                                showDialog("确定要放弃本局吗？", 1);
                                break;
                            case 2:
                                setState((byte) 40);
                                break;
                            case 3:
                                setState((byte) 7);
                                break;
                            case 4:
                                setState((byte) 4);
                                break;
                            case 5:
                                showDialog("确定要返回主菜单吗？", 2);
                                break;
                        }
                    }
                } else if (BaseScreen.hasKey(key, 32768)) {
                    setPaused(true);
                } else if (BaseScreen.hasKey(key, 65536)) {
                    // Items exist only against the computer, and only on the player's turn once
                    // the board allows an undo; otherwise a notice dialog explains why.
                    if (opponentType == 0) {
                        if (game.turn != game.mode) {
                            showDialog("只有轮到您下的时候才能使用道具。", 0);
                        } else if (!game.canUndo()) {
                            showDialog("才这么几个子就想用道具，再等等。", 0);
                        } else {
                            setItemMode(true);
                        }
                    }
                } else if (BaseScreen.hasKey(key, 16416)) {
                    // The confirm key places the player's stone, and the returned status decides
                    // whether the game goes on or ends.
                    handleTurnResult(game.playHumanMove());
                } else {
                    // Any other key is handed to the board itself.
                    game.handleKey(key);
                }
                break;
            case 21:
                // With the prompt shown, the first confirm only dismisses it so the result row
                // appears next.
                if (promptShown) {
                    if (BaseScreen.hasKey(key, 49184)) {
                        promptShown = false;
                    }
                } else if (BaseScreen.hasKey(key, 49184)) {
                    // Both exits record the result first; going to state 14 starts a fresh game
                    // with the same opponent and turn order, and going to state 3 returns to the
                    // menu.
                    ScoreStore.getInstance().recordResult(opponentType, result);
                    setState((byte) 14);
                } else if (BaseScreen.hasKey(key, 65536)) {
                    ScoreStore.getInstance().recordResult(opponentType, result);
                    setState((byte) 3);
                }
                break;
            case 38:
                if (BaseScreen.hasKey(key, 32768)) {
                    setState((byte) 16);
                    // Skipping resets the frame counter so a later replay of the animation starts
                    // from the beginning.
                    introFrame = 0;
                }
                break;
            case 39:
                if (BaseScreen.hasKey(key, 8256)) {
                    selectedOption = (selectedOption + 1) % 3;
                } else if (BaseScreen.hasKey(key, 4112)) {
                    // Adding 2 modulo 3 steps back without going negative: 0 becomes 2.
                    selectedOption = (selectedOption + 2) % 3;
                } else if (BaseScreen.hasKey(key, 49184)) {
                    setState((byte) 14);
                } else if (BaseScreen.hasKey(key, 65536)) {
                    setState((byte) 3);
                }
                break;
            case 40:
                if (BaseScreen.hasKey(key, 65536)) {
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            case 109:
                if (BaseScreen.hasKey(key, 32768)) {
                    quit();
                } else if (BaseScreen.hasKey(key, 65536)) {
                    GameMidlet.exitApp();
                    Shutdown.execute();
                }
                break;
        }
    }

    private void setItemText() {
        // Rebuilt whenever the slot changes so the text reflects what that slot does and whether
        // it is used: itemTexts[0] tells of the hint, itemTexts[1] of the undo.
        menu.setItems(HudRenderer.itemTexts[itemSlot] + (itemUsed[itemSlot] > 0? "本局已被使用": "本局还有一次使用机会"),
                textSource.getTextFont(), 35, 140, screenWidth - 70, 70, 0);
        menu.setCursor(0);
    }

    public final void drawScreen(Graphics g) {
        switch (state) {
            case 1:
                if (drawIntro(g, true)) {
                    playMusic("/bg.mid", -1);
                    setState((byte) 2);
                }
                break;
            case 2:
                GameUtil.drawImage(g, GameUtil.loadImage("/cover.png"), 0, 0, 0);
                // The prompt text is drawn only on frames where random(0,3) returns above 0, so it
                // flickers.
                if (GameUtil.random(0, 3) > 0) {
                    g.setFont(GameUtil.font);
                    g.setColor(0x00ffffff);
                    String s;
                    if (GameMidlet.getCanvas().hasPointerEvents())
                        s = "点击屏幕继续";
                    else
                        s = "按任意键继续";
                    g.drawString(s, screenWidth / 2, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 3:
                if (dialogOpen) {
                    drawExitPrompt(g);
                } else {
                    GameUtil.drawImage(g, GameUtil.loadImage("/cover.png"), 0, 0, 0);
                    int y = screenHeight - 60;
                    // Only the entry under the cursor is drawn, with an arrow half on each side of
                    // it.
                    drawMenuItem(g, menuItems[menuCursor], screenWidth >> 1, y);

                    Image img = GameUtil.loadImage("/menujt.png");
                    // The random offset is added on the left and subtracted on the right, so both
                    // arrows twitch toward or away from the label together.
                    int off = GameUtil.random(-1, 1);
                    int w = img.getWidth() >> 1;
                    GameUtil.drawImage(g, img, 0, 0, w, img.getHeight(), Sprite.TRANS_NONE, (screenWidth >> 1) - 50
                            + off, y, Graphics.TOP | Graphics.HCENTER);
                    GameUtil.drawImage(g, img, w, 0, w, img.getHeight(), Sprite.TRANS_NONE, (screenWidth >> 1) + 50
                            - off, y, Graphics.TOP | Graphics.HCENTER);
                    drawSelection(g);
                }
                break;
            case 4:
                drawCommonBackground(g);
                menu.draw(g);

                // Arrow images show only in directions where the text menu can still scroll.
                if (menu.canScrollLeft()) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/xx.png"), (screenWidth >> 1) - 10,
                            (screenHeight - 2), Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (menu.canScrollRight()) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/ss.png"), (screenWidth >> 1) + 10,
                            (screenHeight - 2), Graphics.BOTTOM | Graphics.HCENTER);
                }
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 5:
                drawCommonBackground(g);
                menu.draw(g);
                if (menu.canScrollLeft()) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/xx.png"), (screenWidth >> 1) - 10,
                            (screenHeight - 2), Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (menu.canScrollRight()) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/ss.png"), (screenWidth >> 1) + 10,
                            (screenHeight - 2), Graphics.BOTTOM | Graphics.HCENTER);
                }
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 7:
                drawCommonBackground(g);
                GameUtil.drawImage(g, GameUtil.loadImage("/sound.png"), (screenWidth >> 1), 100,
                        Graphics.TOP | Graphics.HCENTER);
                drawButtons(g, (byte) 6, (byte) 7);
                break;
            case 14:
                if (paused) {
                    drawPauseMenu(g);
                } else {
                    drawGameBackground(g);
                    game.draw(g, 22, 39);
                    drawClock(g);
                    if (itemMode) {
                        drawItemMenu(g);
                    } else if (dialogResult() < 0) {
                        if (opponentType == 0) {
                            drawButtons(g, (byte) 2, (byte) 4);
                        } else {
                            drawButtons(g, (byte) 2, (byte) -1);
                        }
                    }
                }
                // A pending dialog is painted last, over the pause menu or the board.
                if (dialogResult() >= 0) {
                    drawDialog(g);
                }
                break;
            case 21: {
                drawGameBackground(g);
                drawClock(g);
                game.draw(g, 22, 39);
                int y = screenHeight / 3;
                int x = screenWidth >> 1;
                GameUtil.drawImage(g, GameUtil.loadImage("/banner.png"), x, y, Graphics.TOP | Graphics.HCENTER);
                y += 10;
                if (promptShown) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/js.png"), x, y, Graphics.TOP | Graphics.HCENTER);
                    drawButtons(g, (byte) 0, (byte) -1);
                } else {
                    Image img = GameUtil.loadImage("/result.png");
                    int w = img.getWidth();
                    // result.png holds three rows of equal height: with a 90 px image, result 2
                    // copies rows 60 to 89.
                    int h = img.getHeight() / 3;
                    GameUtil.drawImage(g, img, 0, result * h, w, h, Sprite.TRANS_NONE, x, y,
                            Graphics.TOP | Graphics.HCENTER);
                    drawButtons(g, (byte) 5, (byte) 1);
                }
                break;
            }
            case 38: {
                g.setColor(0);
                g.fillRect(0, 0, screenHeight, screenHeight);
                g.setColor(0x00ffffff);
                g.drawString("跳过", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // Timeline in frames: cg2 alone below 60, cg21 from 60 on, with cg2 sliding 20 px
                // right and 5 px up per frame until 70, and startamin.png after 120.
                if (introFrame > 120) {
                    GameUtil.drawImage(g, GameUtil.loadImage("/startamin.png"), screenWidth >> 1,
                            (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    Image img = GameUtil.loadImage("/cg2.png");
                    int imgh = img.getHeight();
                    if (introFrame < 60) {
                        g.drawImage(GameUtil.loadImage("/cg2.png"), 100, 66, 0);
                    } else {
                        g.drawImage(GameUtil.loadImage("/cg21.png"), 100, 66, 0);
                        if (introFrame < 70) {
                            g.drawImage(GameUtil.loadImage("/cg2.png"), 100 + 20 * (introFrame - 60), 66 - 5
                                    * (introFrame - 60), 0);
                        }
                    }

                    img = GameUtil.loadImage("/cg1.png");
                    int h = img.getHeight();
                    // y offsets the start row of cg1 so it scrolls: the rows from y down are drawn
                    // first and the rows above y are drawn under them, wrapping the image.
                    int y = introFrame % imgh;
                    if (y < h) {
                        GameUtil.drawImage(g, img, 0, y, img.getWidth(), h - y, Sprite.TRANS_NONE, 100, 66,
                                Graphics.TOP | Graphics.RIGHT);
                        GameUtil.drawImage(g, img, 0, 0, img.getWidth(), imgh - (h - y), Sprite.TRANS_NONE, 100,
                                66 + h - y, Graphics.TOP | Graphics.RIGHT);
                    }
                }
                // Raised by 2 on each draw, so the animation moves to state 16 on the 91st draw,
                // when the counter reaches 182.
                introFrame += 2;
                if (introFrame > 180) {
                    setState((byte) 16);
                    introFrame = 0;
                }
                break;
            }
            case 39: {
                drawImageFull(g, "/xuanb.png");

                int x = screenWidth >> 1;
                GameUtil.drawImage(g, GameUtil.loadImage("/bbg.png"), x, 100, Graphics.VCENTER | Graphics.HCENTER);

                Image img = GameUtil.loadImage("/hand.png");
                int w = img.getWidth() >> 1;
                int h = img.getHeight();
                // The left half of hand.png is drawn, then the option image, then the right half,
                // so the choice appears held between the two halves.
                GameUtil.drawImage(g, img, 0, 0, w, h, Sprite.TRANS_NONE, x, 100,
                            Graphics.VCENTER | Graphics.HCENTER);
                GameUtil.drawImage(g, GameUtil.loadImage("/b" + selectedOption + ".png"), x, 98,
                            Graphics.VCENTER | Graphics.HCENTER);
                GameUtil.drawImage(g, img, w, 0, w, h, Sprite.TRANS_NONE, x, 100,
                        Graphics.VCENTER | Graphics.HCENTER);

                img = GameUtil.loadImage("/menujt.png");
                int off = GameUtil.random(-1, 1);
                w = img.getWidth() >> 1;
                GameUtil.drawImage(g, img, 0, 0, w, img.getHeight(), Sprite.TRANS_NONE, (screenWidth >> 1) - 70
                        + off, 98, Graphics.TOP | Graphics.HCENTER);
                GameUtil.drawImage(g, img, w, 0, w, img.getHeight(), Sprite.TRANS_NONE, (screenWidth >> 1) + 70
                        - off, 98, Graphics.TOP | Graphics.HCENTER);

                // Each turn-order option has its own text color.
                if (selectedOption == 0) {
                    g.setColor(0x000160DC);
                } else if (selectedOption == 1) {
                    g.setColor(0);
                } else if (selectedOption == 2) {
                    g.setColor(0x00ff0000);
                }

                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
                g.drawString(HudRenderer.turnOrderOptions[selectedOption], screenWidth >> 1, 138, Graphics.TOP | Graphics.HCENTER);
                drawButtons(g, (byte) 0, (byte) 1);
                break;
            }
            case 40:
                drawImageFull(g, "/xuanb.png");
                menu.draw(g);
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 109:
                drawExitScreen(g);
                break;
        }
    }

    /**
     * Leaving or entering item mode starts the cursor at slot 0, and entering rebuilds the text
     * for that slot.
     */
    private void setItemMode(boolean mode) {
        itemMode = mode;
        itemSlot = 0;
        if (mode) setItemText();
    }

    private void drawClock(Graphics g) {
        HudRenderer.drawDigits(g, clockDigits, 18, 20, Graphics.BOTTOM);
    }

    private static void drawGameBackground(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/gamebg.png"), 0, 0, 0);
        GameUtil.drawImage(g, GameUtil.loadImage("/qipan.png"), 12, 29, 0);
    }

    private static void drawMenuItem(Graphics g, int index, int x, int y) {
        GameUtil.drawImage(g, GameUtil.loadImage("/fontbg.png"), x, y - 5,
                Graphics.TOP | Graphics.HCENTER);
        Image img = GameUtil.loadImage("/menufont.png");
        int h = img.getHeight();
        // menufont.png holds 8 equal rows, one per main menu entry: with a 160 px image each row
        // is 20 px, and index 5 copies rows 100 to 119.
        int rowHeight = h / 8;

        GameUtil.drawImage(g, img, 0, rowHeight * index, img.getWidth(), rowHeight, Sprite.TRANS_NONE, x, y,
                Graphics.TOP | Graphics.HCENTER);
    }

    private void drawCommonBackground(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/commbg.png"), 0, 0, 0);

        // Help (state 4) and modes (state 5) show the same menufont rows as the main menu entries
        // that open them; other states show no title.
        int index = -1;
        switch (state) {
            case 4:
                index = 5;
                break;
            case 5:
                index = 6;
                break;
        }
        if (index != -1) {
            drawMenuItem(g, index, screenWidth >> 1, 10);
        }
    }

    /**
     * Entry actions for each state; the cache clearing at the end runs whatever the state.
     */
    private void setState(byte state) {
        this.state = state;

        switch (this.state) {
            case 4:
                if (menu == null) {
                    menu = new Menu();
                }
                menu.setItems(textSource.getHelpText(), GameUtil.font, 20, 40, screenWidth - 40, screenHeight - 60,
                        0);
                menu.setCursor(0);
                break;
            case 5:
                if (menu == null) {
                    menu = new Menu();
                }
                menu.setItems(textSource.getModesText(), GameUtil.font, 20, 40, screenWidth - 40, screenHeight - 60,
                        0);
                menu.setCursor(0);
                break;
            case 14:
                if (opponentType == 0) {
                    // An existing board is reused only when its type matches the opponent;
                    // otherwise a new board of the other type replaces it.
                    if (game == null || (game instanceof HumanBoard)) {
                        game = new ComputerBoard();
                    }
                    game.reset(selectedOption);
                } else {
                    if (game == null || (game instanceof ComputerBoard)) {
                        game = new HumanBoard();
                    }
                    game.reset(selectedOption);
                }
                game.resetTick(true);
                setPaused(false);
                setItemMode(false);
                // A new array gives every new game unused items, and the pause and item flags are
                // reset with it.
                itemUsed = new int[2];
                promptShown = false;
                break;
            case 21:
                result = 0;
                // result selects a row of result.png. It is 0 when the final status equals the
                // player's mode, 2 when the status is 10 (a draw), and 1 otherwise.
                if (game.getStatus() == game.getMode()) {
                    result = 0;
                } else {
                    if (game.getStatus() == 10) {
                        result = 2;
                    } else {
                        result = 1;
                    }
                }
                break;
            case 40:
                menu.setItems(ScoreStore.getInstance().summary(), GameUtil.font, 35, 50, 175, 195, 0);
                menu.setCursor(0);
                menu.setOffset(0);
                break;
            case 109:
                startExit();
                break;
        }
        // Cached images of the old screen are dropped on each change, and the next draw loads what
        // it needs again.
        GameUtil.clearCache();
        System.gc();
    }

    /**
     * Runs its body at most once per 1000 ms, whatever the calling rate. In state 14 it refreshes
     * clockDigits and counts turnTimer down only while it is not the player's turn (turn != mode).
     */
    public final void updateTimer() {
        if (System.currentTimeMillis() - lastTickTime >= 1000) {
            lastTickTime = System.currentTimeMillis();
            switch (state) {
                case 14:
                    clockDigits = BoardSource.instance().getDigits();
                    // While it is the player's turn the countdown holds, so a move is requested
                    // only on the other side's turn.
                    if (game.turn != game.mode) {
                        turnTimer--;
                        if (turnTimer <= 0) {
                            handleTurnResult(game.playAiMove());
                        }
                    }
                    break;
            }
        }
    }

    private void handleTurnResult(int status) {
        switch (status) {
            case 0:
                if (game.getMode() == game.turn) {
                    break;
                }
                // When the other side is to move, a timer of 1 makes the next once-a-second tick
                // in updateTimer call playAiMove, so the reply comes about a second later.
                turnTimer = 1;
                break;
            // Status 3 sets the prompt flag and then falls through to the result screen of status
            // 2; status 1 changes nothing.
            case 3:
                promptShown = true;
            case 2:
                setState((byte) 21);
                break;
            case 1:
                break;
        }
    }

    private void drawPauseMenu(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/xuanb.png"), 0, 0, 0);
        int x = screenWidth >> 1;
        int y = 60;
        for (int index = 0; index < pauseItems.length; index++) {
            boolean selected = index == pauseCursor;

            Image img = GameUtil.loadImage("/pause.png");
            int w = img.getWidth();
            int h = img.getHeight();
            // pause.png holds six equal rows, one per pause entry, in the order of pauseItems.
            h = h / 6;

            if (selected) {
                GameUtil.drawImage(g, GameUtil.loadImage("/fontbg.png"), x, y - 5,
                        Graphics.TOP | Graphics.HCENTER);
            }

            GameUtil.drawImage(g, img, 0, index * h, w, h, Sprite.TRANS_NONE, x, y,
                    Graphics.TOP | Graphics.HCENTER);

            // Entries are spaced 25 px apart from y = 60, so the entry at index 2 sits at y = 110
            // with the highlight 5 px above it.
            y += 25;
        }
    }

    private void drawItemMenu(Graphics g) {
        Image img = GameUtil.loadImage("/minm.png");
        // minm.png is a 2 by 2 grid: each row is an item slot, and each column is a used or unused
        // look.
        int w = img.getWidth() / 2;
        int h = img.getHeight() / 2;
        int x = screenWidth - w;
        int y = screenHeight - h - h;

        for (int i = 0; i < 2; ++i) {
            // Unused slots take the right column and used slots the left one.
            GameUtil.drawImage(g, img, itemUsed[i] == 0 ? w : 0, h * i, w, h, Sprite.TRANS_NONE, x, y, 0);
            if (itemSlot == i) {
                GameUtil.drawImage(g, GameUtil.loadImage("/fouce.png"), x, y, 0);
            }
            // Slot 0 sits two cell heights above the bottom edge and slot 1 one cell above it,
            // both flush with the right edge.
            y -= h;
        }
        menu.draw(g);
        drawButtons(g, (byte) -1, (byte) 1);
    }

    /**
     * Any change of the pause flag also puts the pause cursor on the first entry and closes the
     * exit prompt flag.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        pauseCursor = 0;
        dialogOpen = false;
    }
}
