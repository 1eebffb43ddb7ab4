/*
 * Tests the campaign map against the single game that GameHarness starts. map is the GameView's
 * own campaignMenu and is shared by every test, so each test that uses it calls resetProgress
 * first. Some tests build a fresh CampaignMenuScreen from "/campaign/deluxe" to check what a new
 * screen reads back from saved progress. Private state is read and written by reflection, and
 * finish stands in for the end of a race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game for the class; the walk from the title runs last (name order) as it starts a race. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    /**
     * Set once in startGame and shared by all tests in the class.
     */
    private static GameView view;
    private static MapScreen map;

    @BeforeClass
    public static void startGame() throws Exception {
        view = GameHarness.start();
        GameHarness.dismissMessages();
        // Read by reflection and cast; the tests need the view's campaign menu to be a MapScreen.
        map = (MapScreen) GameHarness.field(view, "campaignMenu");
    }

    /**
     * Booleans come back as 1 or 0, so flags and counters are compared the same way; any other
     * field type fails the Integer cast.
     */
    private static int num(MapScreen m, String name) {
        Object value = GameHarness.field(m, name);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Integer) value).intValue();
    }

    private static void set(MapScreen m, String name, int value) throws Exception {
        // Looked up on MapScreen.class itself, with no superclass walk as in GameHarness.field, so
        // the field must be declared there as an int.
        Field f = MapScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(m, value);
    }

    /** Ends the race of a node's row as GameView.leaveStage does: unload, then submit. */
    private static int finish(MapScreen m, int node, int row, boolean completed) throws Exception {
        set(m, "selectedNode", node);
        set(m, "selectedOption", row);
        // unload runs before submitResult, in the order GameView uses. The 7 passed on comes back
        // from getSavedScore in the submit test, and the return value is what the milestone loop
        // compares.
        m.unload();
        return m.submitResult(7, 3, completed);
    }

    private static void waitUntil(final MapScreen m, final String name, final int value) throws Exception {
        // GameHarness.waitFor polls every 20 ms and throws AssertionError after 2 seconds.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return num(m, name) == value;
            }
        }, 2000);
    }

    @Test
    public void layoutLoadsAsWritten() {
        assertEquals(4, map.getLevelCount());
        assertEquals("Summit t3.trk", map.getNodeName(3) + " " + map.getLevelFile(2));
        assertTrue(map.hasFlag(2, 3) && !map.hasFlag(2, 2));
        assertEquals(7, num(map, "itemCount"));
        assertEquals("dunes.txt", ((String[]) GameHarness.field(map, "messageFiles"))[1]);
        int[][] links = (int[][]) GameHarness.field(map, "links");
        assertEquals(14, links.length);
        // The first five entries of links row 2 are joined with spaces, so a single assert checks
        // all five in order.
        assertEquals("6 1 0 1 2", links[2][0] + " " + links[2][1] + " " + links[2][2] + " " + links[2][3] + " " + links[2][4]);
        assertEquals(-4, links[13][3]);
        assertTrue(map.isVisible(1) && !map.isVisible(2) && !map.isVisible(3));
    }

    @Test
    public void progressSurvivesSaveAndLoad() throws Exception {
        // Clears the stars and unlocks that earlier tests left on the shared map.
        map.resetProgress();
        MapScreen m = new CampaignMenuScreen(view, "/campaign/deluxe");
        finish(m, 0, 0, true);
        set(m, "totalStars", 4);
        m.refresh();
        finish(m, 3, 1, true); // the boss row of car 0
        // Built after the two finishes, so what it reports comes only from the progress saved by
        // m.
        MapScreen again = new CampaignMenuScreen(view, "/campaign/deluxe");
        assertEquals(4, num(again, "totalStars"));
        boolean[] cleared = (boolean[]) GameHarness.field(again, "linkCleared");
        assertTrue(cleared[0] && cleared[8] && !cleared[1]);
        assertEquals(7, ((int[][]) GameHarness.field(again, "links"))[0][5]);
        assertTrue(again.isUnlocked(0) && !again.isUnlocked(2));
    }

    @Test
    public void revealAfterStarTotalShowsNodeAndMessage() throws Exception {
        map.resetProgress();
        // The first clear of node 0 reveals nothing. Clearing row 0 moves that race after the
        // uncleared one, so the second finish clears a different race: two stars.
        finish(map, 0, 0, true);
        assertEquals(0, num(map, "pendingCount"));
        finish(map, 0, 0, true);
        assertEquals(2, num(map, "totalStars"));
        assertEquals(1, num(map, "pendingCount"));
        assertEquals(3, ((int[]) GameHarness.field(map, "pendingNodes"))[0]);
        Vector messages = (Vector) GameHarness.field(GameHarness.field(map, "dialog"), "messages");
        assertEquals(1, messages.size());
        // The wrapped lines are joined with spaces and compared with the whole text; lines.size()
        // > 1 proves the text was wrapped.
        Vector lines = (Vector) GameHarness.field(messages.elementAt(0), "lines"); // the /ui/ text, wrapped
        String text = (String) lines.elementAt(0);
        for (int i = 1; i < lines.size(); i++) {
            text += " " + lines.elementAt(i);
        }
        assertTrue(lines.size() > 1);
        assertEquals("A boss waits at the Summit. Beat it to win its car.", text);

        // Opens the shared map from the title, with its reveal dialog showing.
        GameHarness.choose(70); // as after a race; a tap on Back closes the dialog
        view.pointerPressed(235, 310);
        view.pointerReleased(235, 310);
        waitUntil(map, "dialogOpen", 0);
        GameHarness.press(GameHarness.SELECT); // a key takes the revealed node off the panel
        assertEquals(0, num(map, "pendingCount"));
        // The right soft key leaves the map and returns to the title.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        assertTrue(GameHarness.activeScreen() instanceof TitleScreen);
    }

    @Test
    public void submitResultRewardsOnceUnlocksCarsAndCodesMilestones() throws Exception {
        map.resetProgress();
        MapScreen m = new CampaignMenuScreen(view, "/campaign/deluxe");
        // A failed race returns 0 and gives no star, yet getSavedScore still reports the 7 that
        // was submitted.
        assertEquals(0, finish(m, 0, 0, false));
        assertEquals(0, num(m, "totalStars"));
        assertEquals(7, m.getSavedScore());
        finish(m, 0, 0, true);
        // Clears row 0, then row 1, which is now the same race, so the total stays at one star.
        // Compare the reveal test, where row 0 twice gives two.
        finish(m, 0, 1, true); // the same race again, now listed after the uncleared one
        assertEquals(1, num(m, "totalStars"));

        // Each pair is {star total reached, expected return}. The total is set one below, so the
        // clear reaches it: for {9, -2} the total goes from 8 to 9 and finish returns -2, while
        // reaching 5 returns 0.
        int[][] milestones = { { 4, -1 }, { 9, -2 }, { 18, -3 }, { 6, -4 }, { 22, -5 }, { 27, 44 }, { 5, 0 } };
        for (int i = 0; i < milestones.length; i++) {
            m.resetProgress();
            set(m, "totalStars", milestones[i][0] - 1);
            assertEquals(milestones[i][1], finish(m, 0, 0, true));
        }

        // reward -5 on the boss node: car 1 (always owned) is shown again, and a star
        m.resetProgress();
        set(m, "totalStars", 4);
        m.refresh();
        finish(m, 3, 0, true);
        assertEquals(1, ((int[]) GameHarness.field(m, "actionQueue"))[0]);
        assertEquals(5, num(m, "totalStars"));
    }

    @Test
    public void userPicksRaceAndCarFromTitle() throws Exception {
        map.resetProgress();
        ((boolean[]) GameHarness.field(map, "itemUnlocked"))[4] = true; // a second car won before
        GameHarness.choose(70); // Campaign
        assertTrue(GameHarness.activeScreen() == map);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(1, num(map, "selectedNode"));
        // The scroll moves over several updates, so the test polls until scrollX reaches -70
        // instead of asserting at once.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return map.getScrollX() == -70; // the camera follows to the Hills
            }
        }, 2000);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.SELECT);
        // The first select opens the preview and the second opens the options; the right soft key
        // at 809 closes only the options.
        assertEquals(1, num(map, "showPreview"));
        GameHarness.press(GameHarness.SELECT);
        assertEquals(1, num(map, "showOptions"));
        GameHarness.press(GameHarness.RIGHT_SOFT); // one step back: the preview
        assertEquals(0, num(map, "showOptions"));
        assertEquals(1, num(map, "showPreview"));
        GameHarness.press(GameHarness.SELECT);
        GameHarness.press(GameHarness.RIGHT);
        // One RIGHT lands on index 4, the item unlocked at the start of the test.
        assertEquals(4, num(map, "selectedIndex"));
        GameHarness.press(GameHarness.SELECT);
        // The race starts asynchronously, so the test waits until the map is no longer the active
        // screen.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !(GameHarness.activeScreen() instanceof MapScreen);
            }
        }, 5000);
        // The level type, level file and selected item are joined so that a single assert checks
        // all three.
        assertEquals("2 t1.trk 4", LevelLogic.levelType + " " + LevelLogic.levelFile + " " + LevelLogic.selectedItem);
    }
}
