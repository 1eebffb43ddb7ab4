import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Transform;

/**
 * The message overlay: queued texts shown one at a time over the screen, each with an optional
 * model turning behind it. While the queue is locked, a shown message holds the screen under it
 * and a key dismisses it; unlocked, messages pass over the running screen by themselves. Apart
 * from the queue, a prompt of enabled lines can be shown over a running screen.
 */
public final class CommandQueue {
    /**
     * update adds delta to shownTime and compares it with this, so delta must be in seconds.
     */
    private static final int SHOW_SECONDS = 3;
    // one entry a message: text id, text, model, transform
    private static Vector queue = new Vector();
    private static boolean locked = false;
    private static boolean busy = false;
    private static float shownTime = 0.0F;
    private static boolean promptShown = false;
    /**
     * Indexed by message id, so enable and disable throw for ids outside 0..255.
     */
    private static boolean[] promptLines = new boolean[256];

    public static void enqueueNow(int id) {
        // No text is stored; draw looks the id up in the message table when the entry is shown.
        queue.addElement(new Object[] { new Integer(id), null, null, null });
    }

    public static void enqueueText(String text) {
        // Id -1 marks a literal text, which draw uses instead of a lookup.
        queue.addElement(new Object[] { new Integer(-1), text, null, null });
    }

    public static void enqueueModel(int id, LevelModel model, Transform transform) {
        // With no text stored, the box shows message id under the turning model.
        queue.addElement(new Object[] { new Integer(id), null, model, transform });
    }

    public static void clear() {
        queue.removeAllElements();
    }

    /**
     * Does nothing to an empty queue but still resets the timer.
     */
    public static void dismiss() {
        if (!queue.isEmpty()) {
            queue.removeElementAt(0);
        }
        shownTime = 0.0F;
    }

    public static boolean isPaused() {
        // Only a locked queue holds the screen; unlocked messages pass over it.
        return locked && !queue.isEmpty();
    }

    public static boolean hasPending() {
        return !queue.isEmpty();
    }

    public static int pendingCount() {
        return queue.size();
    }

    public static boolean isOverlayShown() {
        // A locked message is not counted as an overlay, because it replaces the screen.
        return promptShown || (!locked && !queue.isEmpty());
    }

    public static void setLocked(boolean value) {
        locked = value;
    }

    public static void setBusy(boolean value) {
        busy = value;
    }

    public static void enable(int line) {
        promptLines[line] = true;
    }

    public static void disable(int line) {
        promptLines[line] = false;
    }

    public static void setEnabled(boolean shown) {
        promptShown = shown;
    }

    /** Unlocked messages pass after a few seconds. */
    public static void update(float delta) {
        if (!locked && !queue.isEmpty()) {
            // The timer only runs while unlocked, so a locked message waits for a key or tap.
            shownTime += delta;
            if (shownTime > SHOW_SECONDS) {
                dismiss();
            }
        }
    }

    /** A key dismisses the shown message. */
    public static void handleKey(int key) {
        // While busy, keys and taps leave the message up.
        if (!busy) {
            dismiss();
        }
    }

    public static void releaseKey(int key) {
    }

    public static void handlePointerDrag(int x, int y) {
    }

    public static void handlePointerRelease(int x, int y) {
        if (!busy) {
            dismiss();
        }
    }

    /** Renders the model of the shown message, in the 3D pass. */
    public static void processQueue() {
        if (!queue.isEmpty()) {
            Object[] entry = (Object[]) queue.elementAt(0);
            if (entry[2] != null) {
                ((LevelModel) entry[2]).render(KORa.gameView.getScene(), (Transform) entry[3]);
            }
        }
    }

    public static void draw(Graphics g) {
        if (!queue.isEmpty()) {
            Object[] entry = (Object[]) queue.elementAt(0);
            if (locked && entry[2] == null) {
                // the held screen is not drawn: the message stands on a plain ground
                g.setColor(0x000000);
                g.fillRect(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
            }
            // A literal text wins over the id. An unknown id shows as its digits.
            String text = entry[1] != null ? (String) entry[1]
                    : new String(DisplayConfig.getMessage(((Integer) entry[0]).intValue()));
            drawBox(g, text, entry[2] != null);
        } else if (promptShown) {
            StringBuffer text = new StringBuffer();
            // Enabled lines are joined in id order, one space apart.
            for (int i = 0; i < promptLines.length; i++) {
                if (promptLines[i]) {
                    text.append(new String(DisplayConfig.getMessage(i))).append(' ');
                }
            }
            drawBox(g, text.toString(), false);
        }
    }

    /** A box across the screen with the text wrapped at spaces; below the middle when a model shows. */
    private static void drawBox(Graphics g, String text, boolean withModel) {
        int width = DisplayConfig.screenWidth - 20;
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The <= takes the last word as well, the one after the final space. An empty text still
        // gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            // A word wider than the box still goes whole onto a line of its own. width - 10 leaves
            // 5 px on each side.
            if (line.length() > 0 && DisplayConfig.font.stringWidth(longer) > width - 10) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
            start = end + 1;
        }
        lines.addElement(line);
        int lineHeight = DisplayConfig.font.getHeight();
        // 5 px of padding above and below: 3 lines of 16 px give a height of 58.
        int height = lines.size() * lineHeight + 10;
        // With a model, the box is centred at two thirds of the height, so the model stays clear
        // above it.
        int top = withModel ? DisplayConfig.screenHeight * 2 / 3 - height / 2 : (DisplayConfig.screenHeight - height) / 2;
        g.setColor(0x333366);
        g.fillRect(10, top, width, height);
        g.setColor(0xAAAAAA);
        g.drawRect(10, top, width, height);
        for (int i = 0; i < lines.size(); i++) {
            String s = (String) lines.elementAt(i);
            DisplayConfig.font.drawString(g, s, (DisplayConfig.screenWidth - DisplayConfig.font.stringWidth(s)) / 2, top + 5 + i * lineHeight);
        }
    }
}
