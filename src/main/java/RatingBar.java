/*
 * Draws a focusable two-line menu item. The caption sits on the top half, and the bottom half
 * shows one bar per stop, lit up to the current value, then the current stop's caption. Left and
 * right move the value within 0 to count-1 without wrapping. Select advances it modulo count, and
 * up or down give the focus back through isFocusMove.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A level shown as a row of bars, changed with left and right; select steps to the next stop and
 * wraps. Each stop has a caption.
 */
public final class RatingBar extends MenuItem {
    private int[] stops = new int[8];
    private int count = 0;
    private int value = 0;

    public RatingBar(Container owner, int x, int y, int textId) {
        super(owner, x, y, textId, DisplayConfig.font);
        // Two font lines, each with 3 px padding: the caption above and the bars below.
        height = 2 * (font.getHeight() + 3);
        setFocusable(true);
    }

    public final void addStop(int textId) {
        // Holds at most eight stops.
        stops[count++] = textId;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        // Out-of-range values are ignored, so left at 0 or right at the last stop leaves the value
        // unchanged.
        if (value >= 0 && value < count) {
            this.value = value;
        }
    }

    public final boolean handleKey(int key) {
        int action = DisplayConfig.getGameAction(key);
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            setValue(action == Canvas.LEFT ? value - 1 : value + 1);
            return true;
        }
        if (isSelect(key)) {
            // Wraps around: with 4 stops, value 3 becomes 0.
            value = (value + 1) % count;
            return true;
        }
        return isFocusMove(key);
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        super.paint(graphics, x, y, focused);
        int barTop = y + height / 2 + 2;
        for (int i = 0; i < count; i++) {
            graphics.setColor(i <= value ? 0xFFCC00 : 0x666666);
            // Bars are 10 px wide at a 12 px pitch; with 3 stops they end at x+42 and the caption
            // starts at x+52.
            graphics.fillRect(x + 8 + i * 12, barTop, 10, height / 2 - 6);
        }
        font.drawString(graphics, DisplayConfig.getText(stops[value]), x + 16 + count * 12, barTop);
    }

    public final int getCommandType() {
        return 2;
    }
}
