import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Each title entry is chosen with keys and leads to its screen; back comes home. */
public class TitleTest {
    private GameView view;

    @Before
    public void atTitle() throws Exception {
        view = GameHarness.start();
        GameHarness.dismissMessages();
    }

    static void waitForScreen(final Class type) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return type.isInstance(GameHarness.activeScreen());
            }
        }, 5000);
    }

    @Test
    public void helpOpensHelpAndBackReturns() throws Exception {
        GameHarness.choose(239);
        waitForScreen(HelpScreen.class);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(TitleScreen.class);
    }

    @Test
    public void pagesOfTheTitle() throws Exception {
        GameMenu title = (GameMenu) GameHarness.activeScreen();
        GameHarness.choose(2);
        Thread.sleep(100);
        assertSame(GameHarness.field(title, "optionsMenu"), title.currentScreen);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        Thread.sleep(100);
        assertSame(GameHarness.field(title, "mainMenu"), title.currentScreen);

        GameHarness.choose(45);
        assertEquals(1, CommandQueue.pendingCount());
        GameHarness.dismissMessages();
        assertSame(GameHarness.field(title, "creditsPage"), title.currentScreen);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        Thread.sleep(100);
        assertSame(GameHarness.field(title, "mainMenu"), title.currentScreen);
    }

    /** From a stage: the pause menu's quit entry leads back to the title. */
    static void quitToTitle() throws Exception {
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameHarness.activeScreen() != null && GameHarness.activeScreen().getClass() == GameMenu.class;
            }
        }, 5000);
        GameHarness.choose(131);
        waitForScreen(TitleScreen.class);
    }

    @Test
    public void quickRaceAndStoryStartTheirStagesAndComeBack() throws Exception {
        GameHarness.choose(235);
        waitForScreen(SelectScreen.class);
        quitToTitle();
        // back from a quick race the title shows the ad dialog; with no ad, Cancel leads to the map
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(CampaignMenuScreen.class);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(TitleScreen.class);
        GameHarness.choose(236);
        waitForScreen(EndingScreen.class);
        quitToTitle();
    }
}
