/*
 * Draws text in one fixed lcdui font and colour and measures it in that font; the byte-array
 * overloads build a String with the platform's default encoding and reuse the String versions.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font: an lcdui font drawn in one colour.
 */
public final class Font2 {
    private Font font;
    private int color;

    public Font2(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public final void drawString(Graphics g, String text, int x, int y) {
        g.setFont(font);
        g.setColor(color);
        // Anchored at top-left, so (x, y) is the text's upper-left corner.
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawString(Graphics g, byte[] text, int x, int y) {
        drawString(g, new String(text), x, y);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public final int stringWidth(byte[] text) {
        return stringWidth(new String(text));
    }

    public final int getHeight() {
        return font.getHeight();
    }
}
