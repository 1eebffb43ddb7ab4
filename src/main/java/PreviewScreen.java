import javax.microedition.lcdui.Graphics;

/**
 * The first screen: a blank splash while the game builds its menus, then it hands over to
 * GameView.initGame.
 */
public final class PreviewScreen extends BaseScreen {
    private boolean started = false;

    public PreviewScreen(GameView view) {
        super(view);
    }

    public final void update(float delta) {
        // started limits initGame to one call, however many frames follow.
        if (!started) {
            started = true;
            gameView.initGame();
        }
    }

    public final void drawBackground(Graphics g) {
        g.setColor(0);
        // The clip's size is taken as the area this frame paints.
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }
}
