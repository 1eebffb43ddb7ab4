import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameView runs: it is updated every frame, drawn in three passes (2D background,
 * 3D, 2D on top) and handed keys and pointer input while it is active.
 */
public class BaseScreen {
    protected GameView gameView = null;
    /**
     * Both fields hold the same view, so subclasses may use either name.
     */
    protected GameView view = null;

    /**
     * Leaves gameView and view null.
     */
    public BaseScreen() {
    }

    public BaseScreen(GameView gameView) {
        this.gameView = gameView;
        this.view = gameView;
    }

    public void update(float delta) {
    }

    public void drawBackground(Graphics g) {
    }

    public void renderPreview() {
    }

    public void paint(Graphics g) {
    }

    protected void keyPressed(int key) {
    }

    protected void keyReleased(int key) {
    }

    /**
     * By default only taps on a soft-key caption are taken. Override this to take taps elsewhere.
     */
    public boolean onPointerPressed(int x, int y) {
        return handlePointerPressed(x, y);
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    /**
     * The soft-key hit test: a tap on a soft-key caption presses that key on this screen.
     */
    public boolean handlePointerPressed(int x, int y) {
        // keyAt gives 0 for a tap off the bar, so 0 means the tap was not taken.
        int key = Display.getDisplay().keyAt(x, y);
        if (key == 0) {
            return false;
        }
        // Goes through keyPressed so that a tap acts exactly like the soft key itself.
        keyPressed(key);
        return true;
    }

    public void clearPointer() {
    }

    public void showScreen() {
    }

    public void hideScreen() {
    }

    public void onLayoutChanged() {
    }

    public void updateState() {
    }
}
