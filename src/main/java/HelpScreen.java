/*
 * Paints a static help page over a dark fill and returns to the title screen on two key commands;
 * it keeps no state besides its fixed list of message indices.
 */
import javax.microedition.lcdui.Graphics;

/**
 * How to play: the tutorial's lines on one page; back or select returns to the title.
 */
public final class HelpScreen extends BaseScreen {
    private static final int[] LINES = { 35, 36, 37, 46, 63, 38 };

    public HelpScreen(GameView view) {
        super(view);
    }

    protected void keyPressed(int key) {
        int command = GameMenu.keyToCommand(key);
        if (command == -11 || command == -5) {
            gameView.showTitleScreen();
        }
    }

    public void paint(Graphics g) {
        g.setColor(0x222233);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
        int y = 10;
        DisplayConfig.mainFont.drawString(g, DisplayConfig.getText(239), 10, y);
        for (int i = 0; i < LINES.length; i++) {
            // y grows before each line is drawn, so with a 12-pixel body font the six lines land
            // at y 26, 42, 58, 74, 90 and 106.
            y += DisplayConfig.font.getHeight() + 4;
            DisplayConfig.font.drawString(g, DisplayConfig.getMessage(LINES[i]), 10, y);
        }
        Display.getDisplay().setLeftSoftKey(null, -6);
        Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
        Display.drawSoftKeys(g, 0, DisplayConfig.screenHeight - 28);
    }
}
