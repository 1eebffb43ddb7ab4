import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A framed box of messages, one under another. Up and down (or a tap on the upper or lower half,
 * where the arrows show) scroll the text a line at a time when it is longer than the box.
 */
public final class DialogBox {
    private static final int MARGIN = 5;
    private int width = 0;
    private int height = 0;
    private Vector messages = new Vector();
    private boolean open = false;
    private int scroll = 0;
    /**
     * MAX_VALUE means no key held yet, so the first real key counts as new.
     */
    private int lastKey = Integer.MAX_VALUE;

    public DialogBox(int w, int h) {
        this.width = w;
        this.height = h;
    }

    public final void addMessage(DialogMessage message) {
        messages.addElement(message);
    }

    /** Opening shows the text from its top. */
    public final void setOpen(boolean open) {
        this.open = open;
        scroll = 0;
    }

    /** Called every frame with the held key: a newly pressed up or down scrolls one line. */
    public final void handleKey(int key) {
        // A held key scrolls only once; the key must change, for example by release, before it
        // scrolls again.
        if (key != lastKey) {
            // Command -1 scrolls back toward the top, and -2 scrolls forward.
            if (GameMenu.keyToCommand(key) == -1) {
                scrollBy(-DisplayConfig.mainFont.getHeight());
            } else if (GameMenu.keyToCommand(key) == -2) {
                scrollBy(DisplayConfig.mainFont.getHeight());
            }
        }
        lastKey = key;
    }

    private void scrollBy(int dy) {
        scroll += dy;
        // Clamps to the maximum before clamping to 0, so text shorter than the box stays at scroll
        // 0.
        if (scroll > maxScroll()) {
            scroll = maxScroll();
        }
        if (scroll < 0) {
            scroll = 0;
        }
    }

    private int maxScroll() {
        int content = 0;
        for (int i = 0; i < messages.size(); i++) {
            content += ((DialogMessage) messages.elementAt(i)).getHeight() + MARGIN;
        }
        // There is a MARGIN after every message but the last. Example: messages 40 and 30 high in
        // a box 60 high give 40 + 5 + 30 = 75 against 50 inside the margins, so the maximum scroll
        // is 25.
        return content - MARGIN > height - 2 * MARGIN ? content - MARGIN - (height - 2 * MARGIN) : 0;
    }

    public final void paint(Graphics g, int x, int y) {
        if (!open) {
            return;
        }
        g.setColor(0x333333);
        g.fillRect(x, y, width, height);
        g.setColor(0xAAAAAA);
        g.drawRect(x, y, width, height);
        // While scrolled, text is clipped to the inside of the margins.
        g.setClip(x + MARGIN, y + MARGIN, width - 2 * MARGIN, height - 2 * MARGIN);
        int top = y + MARGIN - scroll;
        for (int i = 0; i < messages.size(); i++) {
            DialogMessage message = (DialogMessage) messages.elementAt(i);
            message.paint(g, x + MARGIN, top);
            top += message.getHeight() + MARGIN;
        }
        // Resets the clip to the full screen, not to the caller's clip.
        g.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        g.setColor(0xAAAAAA);
        // An arrow shows only in a direction that can still scroll.
        if (scroll > 0) {
            g.fillTriangle(x + width - 12, y + 8, x + width - 4, y + 8, x + width - 8, y + 3);
        }
        if (scroll < maxScroll()) {
            g.fillTriangle(x + width - 12, y + height - 8, x + width - 4, y + height - 8, x + width - 8, y + height - 3);
        }
    }

    /** (x, y) is relative to the box: a tap on its upper half scrolls up, on its lower half down. */
    public final boolean pointerPressed(int x, int y) {
        // Taps outside the box are not taken.
        if (x < 0 || x > width || y < 0 || y > height) {
            return false;
        }
        scrollBy(y < height / 2 ? -DisplayConfig.mainFont.getHeight() : DisplayConfig.mainFont.getHeight());
        return true;
    }
}
