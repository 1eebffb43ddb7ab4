import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StageTest {
    private static void waitForScreen(final Class type) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return type.isInstance(GameHarness.activeScreen());
            }
        }, 5000);
    }

    /** From the map's first race: preview, car list, race. */
    private static LevelLogic startRace() throws Exception {
        GameHarness.press(GameHarness.SELECT);
        GameHarness.press(GameHarness.SELECT);
        GameHarness.press(GameHarness.SELECT);
        waitForScreen(LevelLogic.class);
        return (LevelLogic) GameHarness.activeScreen();
    }

    /** Drives a map race to a win: once it runs, the pause menu, a jump to the line, resume; then the map. */
    static void driveToFinish(final LevelLogic race) throws Exception {
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Pauses only once screen 24 shows and the car has travelled more than one unit.
                return LevelLogic.currentScreenId() == 24 && race.car.getTravel() > 1;
            }
        }, 5000);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(GameMenu.class);
        // fast-forward: one unit before the line, the stage's course-following takes the car over
        race.car.setTravel(((Float) GameHarness.field(race, "raceLength")).floatValue() - 1);
        race.car.setOriginPosition(0, 0, 0);
        GameHarness.choose(1); // resume
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Screen 22 must appear within two seconds of resuming, so the last unit is
                // covered quickly.
                return LevelLogic.currentScreenId() == 22;
            }
        }, 2000);
        assertTrue(race.wonCampaignRace());
        GameHarness.press(GameHarness.SELECT);
        waitForScreen(MapScreen.class);
    }

    @Test
    public void groundMotionAndViewRules() throws Exception {
        // the ground of a segment from (0, 0, 0) to (0, 60, 4): rising along it, level across it
        LevelLogic course = new LevelLogic();
        course.loadLevel("/levels/t2.trk");
        // Halfway along, at y 30 of 60, the height is half of 4, which is 2; five units aside it
        // is the same.
        assertEquals(2.0F, course.groundAt(0, 30, 0), 0.001F);
        assertEquals(2.0F, course.groundAt(5, 30, 0), 0.001F);
        assertTrue(((Plane) GameHarness.field(course, "ground")).getNormalY() < 0); // downhill is -y

        // the shown height closes on the ground by 0.7 a step, without passing it
        MotionState car = new MotionState();
        car.setTargetHeight(2);
        car.stepDisplayedHeight(1);
        assertEquals(0.7F, car.getDisplayedHeight(), 0.001F);
        // At 0.7 per unit, ten units would carry it from 0.7 to 7.7; it stops at the target of 2.
        car.stepDisplayedHeight(10);
        assertEquals(2.0F, car.getDisplayedHeight(), 0.001F);
        // a pushed car springs back to its lane and stops there
        car.movePosition(3, 0);
        car.rebound(0.5F);
        assertEquals(1.5F, car.getPosition().getX(), 0.001F);
        // 0.5 brought the car from 3 to 1.5; this 0.6 ends exactly on the lane at 0, not beyond
        // it.
        car.rebound(0.6F);
        assertEquals(0.0F, car.getPosition().getX(), 0.001F);

        // heading 0 faces +y: ahead is seen, behind and far aside are not; turned left, -x is ahead
        ViewCone cone = new ViewCone();
        cone.setup(new float[] { 0, 0, 0 }, 0, 80);
        assertTrue(cone.isInFront(0, 10, 0) && cone.isInWedge(0, 10, 2));
        assertFalse(cone.isInFront(0, -10, 0));
        assertFalse(cone.isInWedge(10, 2, 2));
        cone.setup(new float[] { 0, 0, 0 }, 90, 80);
        assertTrue(cone.isInFront(-10, 0, 0) && cone.isInWedge(-10, 0, 2));
    }

    @Test
    public void quitRaceStoresNothingAFinishedOneIsStored() throws Exception {
        GameHarness.start();
        GameHarness.dismissMessages();
        // Entry 70 is the campaign, the entry that has the focus on the title.
        GameHarness.choose(70);
        waitForScreen(MapScreen.class);
        MapScreen map = (MapScreen) GameHarness.activeScreen();
        // Both arrays are read once and checked after each race, so the map must update them in
        // place, not replace them.
        int[][] links = (int[][]) GameHarness.field(map, "links");
        boolean[] cleared = (boolean[]) GameHarness.field(map, "linkCleared");

        LevelLogic stage = startRace();
        assertEquals("t1.trk", LevelLogic.levelFile);
        assertEquals(25, LevelLogic.currentScreenId());
        // objects of one kind share one sprite
        Sprite3D[] sprites = (Sprite3D[]) GameHarness.field(stage, "objectSprites");
        assertSame(sprites[0], sprites[2]);
        assertNotSame(sprites[0], sprites[1]);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        waitForScreen(GameMenu.class);
        GameHarness.choose(131); // quit race
        waitForScreen(MapScreen.class);
        // A quit race must leave the first link untouched: column 5 at 0, not cleared, no stars.
        assertEquals(0, links[0][5]);
        assertFalse(cleared[0]);
        assertEquals(0, ((Integer) GameHarness.field(map, "totalStars")).intValue());

        driveToFinish(startRace());
        assertTrue(cleared[0]);
        assertTrue(links[0][5] > 0);
        assertEquals(1, links[0][6]);
        // From a total of 0, the win adds exactly the first link's column 3.
        assertEquals(links[0][3], ((Integer) GameHarness.field(map, "totalStars")).intValue());
    }
}
