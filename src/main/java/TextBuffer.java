import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Phone-key text entry: the digit keys type letters and digits by multi-tap (the same key again
 * within a second steps its last character on; a pause, another key or a tap on the screen ends
 * the character), and the right soft key deletes the last character.
 */
public final class TextBuffer extends MenuItem {
    private static final String[] KEYS = { "0", "1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
    /** The buffer whose last character is still being typed, if any. */
    private static TextBuffer typing = null;
    private final StringBuffer text = new StringBuffer();
    private int lastKey = 0;
    private int taps = 0;
    private long lastTime = 0;

    public TextBuffer(Font2 font) {
        super(null, 0, 0, 0, font);
        setFocusable(true);
    }

    /** Ends the character being typed. */
    public static void clear() {
        typing = null;
    }

    /** The typed text, the character still being typed included. */
    public final String getText() {
        return text.toString();
    }

    /** The length of the part still being typed: 1 while the last character can still change. */
    public final int length() {
        // For example, a tap 800 ms ago gives 1; at 1000 ms, or after clear, it gives 0.
        return typing == this && System.currentTimeMillis() - lastTime < 1000L ? 1 : 0;
    }

    public final boolean handleKey(int key) {
        if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
            // KEY_NUM0 to KEY_NUM9 are consecutive codes, so the difference indexes KEYS.
            String chars = KEYS[key - Canvas.KEY_NUM0];
            // Keys 0 and 1 have one character each, so every tap adds another.
            if (key == lastKey && length() > 0 && chars.length() > 1) {
                // Pressing 2 four times goes A, B, C, 2, and a fifth press gives A again.
                taps = (taps + 1) % chars.length();
                text.setCharAt(text.length() - 1, chars.charAt(taps));
            } else {
                lastKey = key;
                taps = 0;
                text.append(chars.charAt(0));
            }
            typing = this;
            lastTime = System.currentTimeMillis();
            return true;
        }
        if (DisplayConfig.mapKey(key) == -7 && text.length() > 0) {
            text.setLength(text.length() - 1);
            // Deleting ends any character in progress, so the next tap starts a new one.
            typing = null;
            return true;
        }
        return false;
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        drawFocus(graphics, x, y, focused);
        // The underscore marks where the next character goes; it is hidden while the last one can
        // still change.
        drawText(graphics, (getText() + (length() > 0 ? "" : "_")).getBytes(), x, y);
    }
}
