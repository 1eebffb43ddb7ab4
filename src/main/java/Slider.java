import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A choice among a few options, changed with left and right; select steps to the next option and
 * wraps.
 */
public final class Slider extends MenuItem {
    private int[] options = null;
    private int count = 0;
    private int value = 0;

    public Slider(Container owner, int optionCount, int textId) {
        super(owner, 0, 0, textId, DisplayConfig.font);
        // The option count is fixed here; one addOption too many throws
        // ArrayIndexOutOfBoundsException.
        options = new int[optionCount];
        // Two lines: the label, then the chosen option below it.
        height = 2 * (font.getHeight() + 3);
        setFocusable(true);
    }

    public final void addOption(int textId) {
        options[count++] = textId;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        // Left on the first option and right on the last do nothing; only select wraps.
        if (value >= 0 && value < count) {
            this.value = value;
        }
    }

    /** The slider holds the focus, so the key its menu just handled acted on it. */
    public final boolean isMaxed() {
        return isSelected();
    }

    public final boolean handleKey(int key) {
        int action = DisplayConfig.getGameAction(key);
        if (action == Canvas.LEFT) {
            setValue(value - 1);
            return true;
        }
        if (action == Canvas.RIGHT) {
            setValue(value + 1);
            return true;
        }
        if (isSelect(key)) {
            // With 3 options, 2 wraps to 0.
            value = (value + 1) % count;
            return true;
        }
        return isFocusMove(key);
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        super.paint(graphics, x, y, focused);
        // The option is drawn centred in the lower half, below the label.
        drawText(graphics, ("< " + new String(DisplayConfig.getText(options[value])) + " >").getBytes(), x, y + height / 2);
    }

    public final int getCommandType() {
        return 2;
    }
}
