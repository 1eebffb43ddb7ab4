import java.util.Random;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the saved settings, shows the game canvas and starts its loop.
 */
public final class KORa extends MIDlet {
    public static KORa self = null;
    public static GameView m_pCanvas = null;
    public static Random rand = new Random();

    protected void startApp() {
        if (m_pCanvas != null) {
            return;
        }
        self = this;
        GameSettings.loadState();
        m_pCanvas = new GameView();
        javax.microedition.lcdui.Display.getDisplay(this).setCurrent(m_pCanvas);
        m_pCanvas.startGame();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (m_pCanvas != null) {
            m_pCanvas.stopLoop();
        }
    }

    public static void die() {
        self.notifyDestroyed();
    }
}
