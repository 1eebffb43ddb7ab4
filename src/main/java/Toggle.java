/*
 * A focusable item with a checked flag: select flips it and counts as handled, focus-move keys
 * also count as handled, and paint adds a box that is filled while checked.
 */
import javax.microedition.lcdui.Graphics;

/**
 * An on/off item: select flips it.
 */
public final class Toggle extends MenuItem {
    private boolean checked = false;

    public Toggle(Container owner, int x, int y, int w, int textId) {
        super(owner, x, y, textId, DisplayConfig.font);
        setFocusable(true);
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean handleKey(int key) {
        if (isSelect(key)) {
            checked = !checked;
            return true;
        }
        return isFocusMove(key);
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        super.paint(graphics, x, y, focused);
        graphics.setColor(0xFFFFFF);
        // The box is sized from the item's height. At height 20 the outline is 12 by 12 at (x+6,
        // y+4), and the fill is 9 by 9 at (x+8, y+6), inside the outline.
        graphics.drawRect(x + 6, y + 4, height - 8, height - 8);
        if (checked) {
            graphics.fillRect(x + 8, y + 6, height - 11, height - 11);
        }
    }

    public final int getCommandType() {
        return 0;
    }
}
