/*
 * Supplies drawing helpers and fixed texts for the game's screens: digits cut from a strip image,
 * a background tiled down the screen, two option-text arrays, the small system font, and the help
 * and mode texts. Images come through GameUtil.loadImage and the screen height from the Game
 * singleton.
 */
package com.valroto.five;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Game;
import unnamed.GameUtil;

public final class HudRenderer {

    public static String[] turnOrderOptions = {"\u5faa\u73af\u6267\u7b14",
            "\u6267\u9ed1\u7b14\u5148\u4e0b",
            "\u6267\u7ea2\u7b14\u540e\u4e0b"};
    public static String[] itemTexts = {
            "\u8ba9\u7535\u8111\u6307\u70b9\u4f60\u4e0b\u54ea\u91cc\u3002",
            "\u64e6\u6389\u60a8\u4e4b\u524d\u56de\u5408\u7684\u68cb\u5b50\u3002"};

    /**
     * Each entry is reduced modulo 11 in place, so the caller's array changes, and it selects one
     * of 11 equal-width cells of the strip; glyphs run left to right, each moving x on by one
     * cell. Example: a 110-pixel-wide strip gives 10-pixel cells, so entry 14 becomes 3 and is cut
     * from source x 30.
     */
    public static final void drawDigits(Graphics g, int[] digits, int x, int y, int anchor) {
        Image img = GameUtil.loadImage("/num0.png");
        int digitW = img.getWidth() / 11;
        int digitH = img.getHeight();
        // digits are bottom-aligned to a fixed line at y = 20
        y = 20 - digitH;
        for (int i = 0; i < digits.length; i++) {
            digits[i] %= 11;
            GameUtil.drawImage(g, img, digitW * digits[i], 0, digitW, digitH, Sprite.TRANS_NONE, x, y, 0);
            x += digitW;
        }
    }

    /** The font of the item text. */
    public Font getTextFont() {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** The help text: the keys and the rules. */
    public String getHelpText() {
        return "按键：\n方向键或2、4、6、8键移动光标，确定键或5键落子。\n左软键打开暂停菜单，右软键使用道具。\n"
                + "规则：\n黑子先下，双方轮流落子。先在横、竖或斜线上连成五子的一方获胜；棋盘下满为和局。\n"
                + "执笔：\n开局前可选循环执笔、执黑笔先下或执红笔后下。循环执笔时每局交换先后手。\n"
                + "道具：\n与电脑对弈时，提示和悔棋每局各可使用一次，需轮到您下且棋盘上已有四子以上。\n"
                + "暂停菜单：\n可继续游戏、放弃本局、查看成绩、设置声音、查看帮助或返回主菜单。";
    }

    /** The text on the game's two modes. */
    public String getModesText() {
        return "娱乐模式：\n与电脑对弈。每局可使用两种道具各一次：提示让电脑指点您下哪里，悔棋擦掉您上一步和电脑的应手。\n"
                + "职业模式：\n两人在同一部手机上轮流落子，没有道具。";
    }

    /**
     * Repeats the tile at x 0 from the top, stepping by its height while y is below the screen
     * height, so the last tile may extend past the bottom.
     */
    public static void drawBackground(Graphics g) {
        Image tile = GameUtil.loadImage("/tmbg.png");
        for (int y = 0; y < Game.getInstance().getScreenHeight(); y += tile.getHeight())
            GameUtil.drawImage(g, tile, 0, y, 0);
    }
}
