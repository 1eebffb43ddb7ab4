import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each title entry is chosen with keys and leads to its screen; back comes home. */
public class TitleTest {
    /**
     * The view of the game started for the current test.
     */
    private GameView view;

    /** The server's stand-in answers the ad request that follows a quick race. */
    @BeforeClass
    public static void server() throws Exception {
        GameServerStandIn.start(Integer.getInteger("http.proxyPort").intValue());
    }

    @Before
    public void atTitle() throws Exception {
        // A fresh start before each test, so each begins at the title with no message pending.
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
        GameHarness.TextGraphics page = new GameHarness.TextGraphics();
        ((HelpScreen) GameHarness.activeScreen()).paint(page);
        // The page's text is collected by painting into a TextGraphics, and only its start is
        // checked.
        assertTrue(page.texts.toString().startsWith("Help\nSteer with your keys\nFinish first to earn stars\n"));
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(TitleScreen.class);
    }

    @Test
    public void pagesOfTheTitle() throws Exception {
        GameMenu title = (GameMenu) GameHarness.activeScreen();
        // Entry 2 opens the options page inside the same menu screen, so it is currentScreen that
        // changes, not the active screen.
        GameHarness.choose(2);
        // A fixed sleep, as no condition is polled for the page change.
        Thread.sleep(100);
        assertSame(GameHarness.field(title, "optionsMenu"), title.currentScreen);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        Thread.sleep(100);
        assertSame(GameHarness.field(title, "mainMenu"), title.currentScreen);

        GameHarness.choose(244);
        // The credits entry first queues one message, which must be dismissed before the credits
        // page is current.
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
                // The exact class is required: TitleScreen is itself a GameMenu, so instanceof
                // would also pass while the title is still shown.
                return GameHarness.activeScreen() != null && GameHarness.activeScreen().getClass() == GameMenu.class;
            }
        }, 5000);
        GameHarness.choose(131);
        waitForScreen(TitleScreen.class);
    }

    /** The stage shown once it has a car on its course. */
    static LevelLogic waitForRace() throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                Object stage = GameHarness.activeScreen();
                // The stage can be active before its car is set, so the car is waited for as well.
                return stage instanceof LevelLogic && ((LevelLogic) stage).car != null;
            }
        }, 5000);
        return (LevelLogic) GameHarness.activeScreen();
    }

    @Test
    public void quickRaceAndStoryStartTheirStagesAndComeBack() throws Exception {
        MapScreen map = view.getActiveMenu();
        GameHarness.choose(235);
        waitForScreen(SelectScreen.class);
        // DOWN moves to the course row and RIGHT moves from the first course to the second, hence
        // getLevelFile(1) below.
        GameHarness.press(GameHarness.DOWN); // the course row: the map's second course
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.SELECT);
        waitForRace();
        assertEquals(map.getLevelFile(1), LevelLogic.levelFile);
        quitToTitle();

        // back from a quick race the title shows the ad; Continue races the map's selected race
        assertTrue(GameSettings.adLoaded);
        // The selected node and the first link from it are read before the race, so that the
        // link's cleared flag can be checked after the win.
        int node = ((Integer) GameHarness.field(map, "selectedNode")).intValue();
        int link = ((int[][]) GameHarness.field(map, "nodeLinks"))[node][0];
        GameHarness.press(GameHarness.RIGHT_SOFT);
        StageTest.driveToFinish(waitForRace());
        assertEquals(map.getLevelFile(node), LevelLogic.levelFile);
        assertTrue(((boolean[]) GameHarness.field(map, "linkCleared"))[link]);
        // After the win the map is shown, and the right soft key leads from it back to the title.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(TitleScreen.class);

        GameHarness.choose(236);
        waitForScreen(EndingScreen.class);
        GameHarness.press(GameHarness.SELECT); // past the story's page
        assertNotNull(waitForRace());
        // The story entry starts the map's last course, index getLevelCount() - 1.
        assertEquals(map.getLevelFile(map.getLevelCount() - 1), LevelLogic.levelFile);
        quitToTitle();
    }
}
