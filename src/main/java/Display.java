import javax.microedition.lcdui.Graphics;

/**
 * The soft-key bar at the foot of the screen: a caption and a key code for each soft key. A tap
 * on a caption stands for its key.
 */
public final class Display {
    public static Label leftLabel = null;
    public static Label rightLabel = null;
    public static Label altRightLabel = null;
    private static Display instance = null;
    private Label left = null;
    private Label right = null;
    /**
     * -6 and -7 are the left and right soft-key codes that DisplayConfig.mapKey uses.
     */
    private int leftCode = -6;
    private int rightCode = -7;

    public static Display getDisplay() {
        // The labels are made with the first instance, so they stay null until this first runs.
        // DisplayConfig.font must already be set by then.
        if (instance == null) {
            instance = new Display();
            leftLabel = new Label(instance, "Select", DisplayConfig.font);
            rightLabel = new Label(instance, "Back", DisplayConfig.font);
            altRightLabel = new Label(instance, "Clear", DisplayConfig.font);
        }
        return instance;
    }

    public final void setLeftSoftKey(Label label, int keyCode) {
        left = label;
        leftCode = keyCode;
    }

    public final void setRightSoftKey(Label label, int keyCode) {
        right = label;
        rightCode = keyCode;
    }

    /** The key code of the caption under (x, y), or 0 where there is none. */
    public final int keyAt(int x, int y) {
        // Only the bottom 28 px, the soft-key bar, map to keys.
        if (y < DisplayConfig.screenHeight - 28) {
            return 0;
        }
        // The left and right thirds map to keys and the middle third to none. At 240 px wide, x <
        // 80 is left and x > 160 is right.
        if (left != null && x < DisplayConfig.screenWidth / 3) {
            return leftCode;
        }
        if (right != null && x > DisplayConfig.screenWidth * 2 / 3) {
            return rightCode;
        }
        return 0;
    }

    /** Draws both captions on a line whose top is y. */
    public static void drawSoftKeys(Graphics g, int x, int y) {
        Display bar = getDisplay();
        // Centres the text vertically in the 28 px bar.
        int top = y + (28 - DisplayConfig.font.getHeight()) / 2;
        if (bar.left != null) {
            bar.left.getFont().drawString(g, bar.left.getText(), x + 4, top);
        }
        if (bar.right != null) {
            Font2 font = bar.right.getFont();
            // The right caption ends 4 px from the right edge, mirroring the left caption.
            font.drawString(g, bar.right.getText(), x + DisplayConfig.screenWidth - 4 - font.stringWidth(bar.right.getText()), top);
        }
    }
}
