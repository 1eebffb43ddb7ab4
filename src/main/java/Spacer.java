/**
 * Empty room between menu items.
 */
public final class Spacer extends MenuItem {
    public Spacer(int height) {
        // No font, so the base height starts at 0.
        super(null, 0, 0, 0, null);
        this.height = height;
    }

    /**
     * Draws nothing; the item only adds its height.
     */
    public final void paint(javax.microedition.lcdui.Graphics graphics, int x, int y, boolean focused) {
    }
}
