package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing helpers: the game's font, images loaded once and kept until clearCache(), and random
 * numbers.
 */
public final class GameUtil {
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private static final Hashtable cache = new Hashtable();
    private static final Random random = new Random();

    private GameUtil() {
    }

    public static Image loadImage(String path) {
        Image img = (Image) cache.get(path);
        if (img == null) {
            try {
                img = Image.createImage(path);
            } catch (IOException e) {
                throw new RuntimeException("no image " + path);
            }
            cache.put(path, img);
        }
        return img;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /** Draws the region (sx, sy, w, h) of img with a Sprite transform. */
    public static void drawImage(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x,
            int y, int anchor) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }

    /** A number from lo to hi, both included. */
    public static int random(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }
}
