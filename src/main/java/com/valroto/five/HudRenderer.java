package com.valroto.five;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Game;
import unnamed.GameUtil;

public final class HudRenderer {

    public static String[] turnOrderOptions = {"\u5faa\u73af\u6267\u7b14",
            "\u6267\u9ed1\u7b14\u5148\u4e0b",
            "\u6267\u7ea2\u7b14\u540e\u4e0b"};
    public static String[] helpTexts = {
            "\u64e6\u6389\u60a8\u4e4b\u524d\u56de\u5408\u7684\u68cb\u5b50\u3002",
            "\u8ba9\u7535\u8111\u6307\u70b9\u4f60\u4e0b\u54ea\u91cc\u3002"};

    /**
     * Each digit is one frame of an 11-frame horizontal strip. Every entry is reduced mod 11 in
     * the caller's own array, so 12 is stored back as 1 and drawn as frame 1.
     */
    public static final void drawDigits(Graphics g, int[] digits, int x, int y, int anchor) {
        Image img = GameUtil.loadImage("/num0.png");
        int digitW = img.getWidth() / 11;
        int digitH = img.getHeight();
        // digits are bottom-aligned to a fixed line at y = 20
        y = 20 - digitH;
        for (int i = 0; i < digits.length; i++) {
            digits[i] %= 11;
            GameUtil.drawRegion(g, img, digitW * digits[i], 0, digitW, digitH, 0, x, y, 0);
            x += digitW;
        }
    }

    public static void drawBackground(Graphics g) {
        Image tile = GameUtil.loadImage("/tmbg.png");
        // Stacks the tile from the top until the screen height is covered. The last tile may
        // extend past the bottom edge.
        for (int y = 0; y < Game.getInstance().getScreenHeight(); y += tile.getHeight())
            GameUtil.drawImage(g, tile, 0, y, 0);
    }
}
