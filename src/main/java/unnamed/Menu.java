package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the text is wrapped into the box with a font and shown a page at a time. The cursor
 * is the page shown; the offset moves the text down inside the box.
 */
public final class Menu {
    private Vector lines = new Vector();
    private Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineGap;
    private int cursor;
    private int offset;

    /** lineGap is the room left between two lines. */
    public void setItems(String text, Font font, int x, int y, int width, int height, int lineGap) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
        lines.removeAllElements();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            if (line.length() > 0 && font.stringWidth(line.toString()) + font.charWidth(c) > width - 8) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        lines.addElement(line.toString());
    }

    public void setCursor(int page) {
        cursor = page;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    private int linesPerPage() {
        return Math.max(1, (height - 8 - offset) / (font.getHeight() + lineGap));
    }

    private int pages() {
        return (lines.size() + linesPerPage() - 1) / linesPerPage();
    }

    public void draw(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(x, y, width, height);
        g.setColor(0);
        g.drawRect(x, y, width - 1, height - 1);
        g.setFont(font);
        int perPage = linesPerPage();
        int ly = y + 4 + offset;
        for (int i = cursor * perPage; i < lines.size() && i < (cursor + 1) * perPage; i++) {
            g.drawString((String) lines.elementAt(i), x + 4, ly, Graphics.TOP | Graphics.LEFT);
            ly += font.getHeight() + lineGap;
        }
    }

    public void previous() {
        if (canScrollLeft()) {
            cursor--;
        }
    }

    public void next() {
        if (canScrollRight()) {
            cursor++;
        }
    }

    public boolean canScrollLeft() {
        return cursor > 0;
    }

    public boolean canScrollRight() {
        return cursor < pages() - 1;
    }

    /** Called as the box is left: the next visit starts on its first page. */
    public void activate() {
        cursor = 0;
    }
}
