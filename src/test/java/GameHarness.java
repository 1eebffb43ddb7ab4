import java.lang.reflect.Field;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in this JVM in MicroEmulator's headless host (memory RMS, classes from
 * the test class path) and drives its canvas as a person would: keys, taps, waiting for screens.
 */
public final class GameHarness {
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int SELECT = -5;
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    /**
     * Guarded by the synchronized start: every test class in the JVM shares one MIDlet.
     */
    private static boolean started = false;

    public static synchronized GameView start() throws Exception {
        if (!started) {
            started = true;
            Thread host = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                            "--resizableDevice", "240", "320", "KORa" });
                }
            });
            // Daemon, so the emulator thread does not keep the JVM alive when the tests end.
            host.setDaemon(true);
            host.start();
            waitFor(new Condition() {
                public boolean holds() {
                    // initGame shows the title first and queues the intro messages last
                    return KORa.gameView != null && activeScreen() instanceof TitleScreen
                            && (CommandQueue.hasPending() || GameSettings.getQuickStart());
                }
            }, 20000);
        }
        return KORa.gameView;
    }

    /** Presses a key through the canvas, then releases it. */
    public static void press(int key) throws Exception {
        KORa.gameView.keyPressed(key);
        // The pauses give the game's loop time to see the key held and then released, instead of
        // both before it runs.
        Thread.sleep(60);
        KORa.gameView.keyReleased(key);
        Thread.sleep(60);
    }

    /** Moves the focus to the entry with the given text id and presses select. */
    public static void choose(int textId) throws Exception {
        GameMenu title = (GameMenu) activeScreen();
        Container menu = (Container) field(title, "mainMenu");
        int start = menu.getFocusIndex();
        // Needs a menu that wraps: an absent entry is detected only when focus comes back to where
        // it started.
        while (((MenuItem) menu.getFocusedItem()).textId != textId) {
            press(DOWN);
            if (menu.getFocusIndex() == start) {
                throw new AssertionError("no entry " + textId);
            }
        }
        press(SELECT);
    }

    /** Dismisses every queued message. */
    public static void dismissMessages() throws Exception {
        // One select dismisses one message. The loop ends once the queue is no longer paused.
        while (CommandQueue.isPaused()) {
            press(SELECT);
        }
    }

    public static Object activeScreen() {
        return field(KORa.gameView, "activeScreen");
    }

    public static Object field(Object owner, String name) {
        try {
            Class type = owner.getClass();
            // getDeclaredField sees only the class itself, so the search climbs the superclasses,
            // as for mainMenu, which GameMenu declares.
            while (true) {
                try {
                    Field f = type.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    type = type.getSuperclass();
                    if (type == null) {
                        // Past Object, the original NoSuchFieldException is thrown, then wrapped
                        // below.
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            // Wrapped so callers, including Condition.holds, need not declare checked exceptions.
            throw new RuntimeException(e);
        }
    }

    /** A Graphics that draws nothing and keeps the texts drawn on it, one a line: what a person reads. */
    public static final class TextGraphics extends Graphics {
        public final StringBuffer texts = new StringBuffer();

        public void drawString(String text, int x, int y, int anchor) {
            texts.append(text).append('\n');
        }

        public void setFont(Font font) {
        }

        public void setColor(int rgb) {
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void drawRect(int x, int y, int w, int h) {
        }

        /**
         * The clip reports the whole screen, so code that fills the clip lays out as it would on
         * the device.
         */
        public int getClipWidth() {
            return DisplayConfig.screenWidth;
        }

        public int getClipHeight() {
            return DisplayConfig.screenHeight;
        }
    }

    /** The texts of the shown message, one a line. */
    public static String shownMessage() {
        TextGraphics g = new TextGraphics();
        CommandQueue.draw(g);
        return g.texts.toString();
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            // The condition is checked at least once even with a zero wait, then polled every 20
            // ms.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
