import javax.microedition.lcdui.Graphics;

/**
 * A line of the controls table: an action and the key bound to it. Select makes it wait for a
 * key, and the next key pressed is bound to the action.
 */
public final class SaveSlot extends MenuItem {
    public String slotValue = "";
    private int index = 0;
    private boolean waiting = false;

    public SaveSlot(Owner owner, int x, int y, int textId, Font2 font, int index) {
        super(owner, x, y, textId, font);
        this.index = index;
        setFocusable(true);
    }

    public final boolean handleKey(int key) {
        if (waiting) {
            // A phone key is stored as its character, as in the presets, any other key as its game
            // action; a key with neither ends the wait unbound.
            int value = key >= 32 ? key : DisplayConfig.getGameAction(key);
            // The wait ends on any key, whether or not it binds.
            waiting = false;
            if (value == 0) {
                // The key is reported as unhandled and the action keeps its old binding.
                return false;
            }
            GameSettings.setTableValue(index, value);
            // The shown text is rebuilt from the value just stored.
            slotValue = DisplayConfig.toSlotValue(value);
            return true;
        }
        if (isSelect(key)) {
            // The next key, even up or down, goes to the wait branch above.
            waiting = true;
            return true;
        }
        return isFocusMove(key);
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        drawFocus(graphics, x, y, focused);
        font.drawString(graphics, DisplayConfig.getText(textId), x + 8, y + 3);
        String shown = waiting ? "?" : slotValue;
        // The key is right-aligned 8 pixels from the edge; the label is left-aligned at x + 8.
        font.drawString(graphics, shown, x + width - 8 - font.stringWidth(shown), y + 3);
    }

    public final int getCommandType() {
        return 0;
    }
}
