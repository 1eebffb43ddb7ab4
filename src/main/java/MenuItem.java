import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A line of a menu: its text from the text table. Items are not focusable unless made so; a
 * container lays them out and remembers where each was drawn for pointer hits.
 */
public class MenuItem {
    protected Owner owner = null;
    protected int textId = 0;
    protected Font2 font = null;
    protected int x = 0;
    protected int y = 0;
    protected int width = 0;
    protected int height = 0;
    private boolean focusable = false;
    private boolean selected = false;
    private boolean enabled = true;

    public MenuItem(Owner owner, int x, int y, int textId, Font2 font) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.textId = textId;
        this.font = font;
        // Text plus 3 pixels above and below, to match drawText's y + 3. Without a font the height
        // is 0.
        this.height = font != null ? font.getHeight() + 6 : 0;
    }

    public int getHeight() {
        return height;
    }

    public void paint(Graphics graphics, int x, int y) {
        paint(graphics, x, y, selected);
    }

    /** Draws the item centred in width at (x, y); a focused item gets a bar behind it. */
    public void paint(Graphics graphics, int x, int y, boolean focused) {
        // The bar is drawn first so the text lands on top of it.
        drawFocus(graphics, x, y, focused);
        drawText(graphics, DisplayConfig.getText(textId), x, y);
    }

    /** Remembers where the item is drawn, for pointer hits, and draws the bar of a focused item. */
    protected final void drawFocus(Graphics graphics, int x, int y, boolean focused) {
        // The drawn place replaces x and y, and handlePointer tests against it.
        this.x = x;
        this.y = y;
        if (focused) {
            graphics.setColor(0x5566AA);
            // The bar spans width, which stays 0 until it is set.
            graphics.fillRect(x, y, width, height);
        }
    }

    protected final void drawText(Graphics graphics, byte[] text, int x, int y) {
        // Centred in width: a width of 100 and text of 40 give x + 30.
        font.drawString(graphics, text, x + (width - font.stringWidth(text)) / 2, y + 3);
    }

    public final void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The base item takes no key, so every key is left to its container.
     */
    public boolean handleKey(int key) {
        return false;
    }

    /** True when (x, y) is on this focusable item as last drawn. */
    public boolean handlePointer(int x, int y) {
        // Half-open bounds: a point on x + width or y + height is outside.
        return focusable && enabled && x >= this.x && x < this.x + width && y >= this.y && y < this.y + height;
    }

    /** -1: the left soft key is hidden; 0: it selects; 2: the item is changed with left and right. */
    public int getCommandType() {
        return -1;
    }

    /** Up and down move the focus away: the item gives it up and reports the key as handled. */
    protected final boolean isFocusMove(int key) {
        int action = DisplayConfig.getGameAction(key);
        if (action == Canvas.UP || action == Canvas.DOWN) {
            setSelected(false);
            return true;
        }
        return false;
    }

    /** Select, fire or the left soft key. */
    protected static boolean isSelect(int key) {
        return DisplayConfig.mapKey(key) == -5 || DisplayConfig.mapKey(key) == -6 || DisplayConfig.getGameAction(key) == Canvas.FIRE;
    }
}
