/*
 * Starts the game once: startApp reads the saved settings, creates the single game canvas, makes
 * it current and starts its loop; any later startApp returns early, and destroyApp stops the loop.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the saved settings, shows the game canvas and starts its loop.
 */
public final class KORa extends MIDlet {
    public static KORa self = null;
    public static GameView gameView = null;
    public static Random rand = new Random();

    protected void startApp() {
        if (gameView != null) {
            return;
        }
        self = this;
        GameSettings.loadState();
        gameView = new GameView();
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(gameView);
        gameView.startGame();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (gameView != null) {
            gameView.stopLoop();
        }
    }

    /**
     * Relies on self, which the first startApp sets.
     */
    public static void die() {
        self.notifyDestroyed();
    }
}
