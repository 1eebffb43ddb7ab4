import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.BeforeClass;
import org.junit.Test;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * Two-player races over BlueCove's emulated radio, in this JVM: each phone is a device of its own.
 * A link's worker thread has no device of its own, so it takes the default device at the time of
 * its calls: each test sets the default to a phone's device before that phone's link starts.
 */
public class BluetoothTest {
    @BeforeClass
    public static void radio() throws Exception {
        File config = File.createTempFile("bluecove", ".properties");
        config.deleteOnExit();
        FileWriter out = new FileWriter(config);
        // A short inquiry with no random delay keeps each device search brief, so the waits below
        // can stay within a few seconds.
        out.write("deviceInquiryDuration=2\ndeviceInquiryRandomDelay=false\n");
        out.close();
        // Every property is set before the first BlueCove call and before the game starts.
        System.setProperty("bluecove.emulator.properties", config.getPath());
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", "0");
        // Each thread gets its own stack, which is how one JVM holds two phones.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        GameHarness.start();
        // Clears the intro messages so the title menu takes the keys.
        GameHarness.dismissMessages();
    }

    /** A new device; the links started after this call use it. */
    private static void phone() throws Exception {
        // An array is used because the anonymous thread can only capture final locals. join makes
        // its write visible here.
        final Object[] id = new Object[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    id[0] = BlueCoveImpl.getThreadBluetoothStackID();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        thread.start();
        thread.join();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(id[0]);
    }

    private static int status(Object stage) {
        // statusId must stay an Integer field of the stage or of one of its superclasses.
        return ((Integer) GameHarness.field(stage, "statusId")).intValue();
    }

    private static void waitForStatus(final Object stage, final int id, long millis) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return status(stage) == id;
            }
        }, millis);
    }

    private static void waitForScreen(final Class type) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return type.isInstance(GameHarness.activeScreen());
            }
        }, 5000);
    }

    /** Waits for the race state, which a link's thread or the next update may set. */
    private static void waitForRaceState(final int id) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return LevelLogic.currentScreenId() == id;
            }
        }, 5000);
    }

    /** The pause menu's entry with the given text. */
    private static void pauseAndChoose(int textId) throws Exception {
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(GameMenu.class);
        GameHarness.choose(textId);
    }

    @Test
    public void hostAndJoinRaceRestartAndQuitClosesTheLink() throws Exception {
        phone();
        GameHarness.choose(237); // host
        waitForScreen(LinkCallback.class);
        final LinkCallback host = (LinkCallback) GameHarness.activeScreen();
        waitForStatus(host, 109, 2000);
        // Switched before the join is made, so the join's link runs on the second device.
        phone();
        // Made and entered by hand, so the host stays the active screen for the pause menu and the
        // restart check.
        final LinkCallback join = new LinkCallback(KORa.gameView, false);
        join.onEnter();
        waitForStatus(join, 117, 8000);
        waitForRaceState(25); // linked: the countdown runs
        // the host drives; the join receives its car, the host the join's
        waitForRaceState(24);
        // Held through the canvas until the car has moved, instead of tapped with press.
        KORa.gameView.keyPressed(GameHarness.UP);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return host.car.getTravel() > 5;
            }
        }, 5000);
        KORa.gameView.keyReleased(GameHarness.UP);
        // under the pause menu the race stands still and the link goes on
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(GameMenu.class);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                float[] seen = (float[]) GameHarness.field(join, "other");
                // Exact equality works because the paused host car no longer moves, so the last
                // values sent settle.
                return seen[0] == host.car.getOriginX() && seen[1] == host.car.getOriginY()
                        && seen[2] == host.car.getTravel();
            }
        }, 2000);
        // The host's first rival mirrors the join's car exactly.
        assertEquals(join.car.getOriginX(), host.rivals[0].getOriginX(), 0.0F);
        assertEquals(join.car.getOriginY(), host.rivals[0].getOriginY(), 0.0F);

        GameHarness.choose(48); // restart: the same stage and link, the car back on the grid
        waitForScreen(LinkCallback.class);
        assertTrue(host == GameHarness.activeScreen());
        assertEquals(0.0F, host.car.getTravel(), 0.0F);
        waitForRaceState(25);

        pauseAndChoose(131); // quit race: the title, and the other phone loses the link
        waitForScreen(TitleScreen.class);
        waitForStatus(join, 115, 5000);
        // This stage was never the active screen, so the test leaves it itself.
        join.onPause();
    }

    @Test
    public void joinWithNoHostShowsNoneFoundAndWaits() throws Exception {
        phone();
        GameHarness.choose(238); // join
        waitForScreen(LinkCallback.class);
        LinkCallback join = (LinkCallback) GameHarness.activeScreen();
        waitForStatus(join, 110, 2000);
        waitForStatus(join, 112, 8000);
        assertEquals(23, LevelLogic.currentScreenId()); // no race without the other phone
        pauseAndChoose(131);
        waitForScreen(TitleScreen.class);
    }

    @Test
    public void joinLeftWhileSearchingDoesNotConnect() throws Exception {
        phone();
        LinkCallback host = new LinkCallback(KORa.gameView, true);
        waitForStatus(host, 109, 2000);
        phone();
        GameHarness.choose(238);
        waitForScreen(LinkCallback.class);
        waitForStatus(GameHarness.activeScreen(), 110, 2000);
        pauseAndChoose(131);
        waitForScreen(TitleScreen.class);
        Thread.sleep(3000); // past the inquiry and the service search
        assertEquals(109, status(host));
        // The host was made outside the menu, so it is left by hand as well.
        host.onPause();
    }
}
