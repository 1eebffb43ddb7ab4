/*
 * Runs the unlock code, the payment order and the ad through the game against GameServerStandIn,
 * which listens on the port given by http.proxyPort. It checks the results in the game's statics,
 * in the command queue's private Vector, read by reflection, and on the title screen. All three
 * tests share the one game started and cleared of messages in start(), and the ad test reads the
 * title screen that is active then.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The unlock code, the order and the ad against the game server's stand-in, the phone's HTTP proxy. */
public class ServerTest {
    static {
        System.setProperty("wireless.messaging.sms.smsc", "+10000000000");
    }

    /**
     * Kept so that stop() can shut the server after the class's tests.
     */
    private static GameServerStandIn server;

    @BeforeClass
    public static void start() throws Exception {
        server = GameServerStandIn.start(Integer.getInteger("http.proxyPort").intValue());
        GameHarness.start();
        GameHarness.dismissMessages();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void unlockCodeIsRefused() throws Exception {
        // Emptied so that the refusal's message is the first entry, index 0.
        CommandQueue.clear();
        KORa.gameView.handleUnlockCode("1234");
        // Each queued entry is an Object array whose first element is the message id.
        assertEquals(new Integer(14), queued(0)[0]);
        // message 14 is read from the messages, not from the labels, where 14 is the speed bar's
        assertEquals("Wrong code\n", GameHarness.shownMessage());
        assertEquals("Speed", new String(DisplayConfig.getText(14)));
        // A refused code leaves the game locked and stores no player email.
        assertFalse(GameSettings.unlocked);
        assertEquals("", GameSettings.getPlayerEmail());
    }

    @Test
    public void orderIsSentFromThePromptAndAnswersUnpaid() throws Exception {
        GameView view = KORa.gameView;
        CommandQueue.clear();
        // back cancels: nothing is sent
        showPrompt(view);
        GameHarness.press(GameHarness.SELECT); // the first key dismisses the prompt's message
        GameHarness.press(GameHarness.RIGHT_SOFT);
        // paymentPrompt back at false shows the prompt closed, and the empty queue shows that no
        // order answer came back.
        assertEquals(Boolean.FALSE, GameHarness.field(view, "paymentPrompt"));
        assertEquals(0, CommandQueue.pendingCount());
        // select confirms: the order goes out, the unpaid answer is shown over the title menu
        showPrompt(view);
        GameHarness.press(GameHarness.SELECT);
        GameHarness.press(GameHarness.SELECT);
        assertEquals(Boolean.FALSE, GameHarness.field(view, "paymentPrompt"));
        assertEquals("No payment for KORa_1.1.1", queued(0)[1]);
        assertFalse(CommandQueue.isPaused());
        assertTrue(GameHarness.activeScreen() instanceof TitleScreen);
    }

    @Test
    public void adIsParsedFromTheAnswerWithItsImage() throws Exception {
        TitleScreen title = (TitleScreen) GameHarness.activeScreen();
        title.showAdScreen();
        assertTrue(GameSettings.adLoaded);
        assertEquals("Race again tomorrow", GameSettings.adText);
        // The XML's &amp; arrives as &, and the host is the one the game asked; c=1 holds only
        // while this is the first ad this server has served, as adsServed starts at 0.
        assertEquals("http://game-server.example/ad?c=1&s=game", staticField(GameSettings.class, "adUrl"));
        assertNotNull(GameSettings.adImage);
        assertEquals(120, GameSettings.adImage.getWidth());
        assertEquals(GameHarness.field(title, "dialogScreen"), GameHarness.field(title, "currentScreen"));
    }

    /** Opens the payment prompt and waits for its message, 67. */
    private static void showPrompt(GameView view) throws Exception {
        view.showOrderScreen();
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // The prompt is up once the queue is paused with message 67 at its head.
                return CommandQueue.isPaused() && new Integer(67).equals(queued(0)[0]);
            }
        }, 5000);
    }

    private static Object[] queued(int index) {
        return (Object[]) ((Vector) staticField(CommandQueue.class, "queue")).elementAt(index);
    }

    private static Object staticField(Class type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // get(null) reads a static field; any reflection failure is rethrown unchecked, so the
            // test fails at once.
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
