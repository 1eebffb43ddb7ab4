import static org.junit.Assert.*;
import org.junit.Test;
public class StageScratchTest {
    @Test
    public void story() throws Exception {
        GameHarness.start();
        GameHarness.dismissMessages();
        GameHarness.choose(236);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameHarness.activeScreen() instanceof EndingScreen; } }, 5000);
        final EndingScreen s = (EndingScreen) GameHarness.activeScreen();
        assertEquals(159, ((Integer) GameHarness.field(s, "page")).intValue());
        GameHarness.press(GameHarness.SELECT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return LevelLogic.currentScreenId() == 24; } }, 5000);
        Thread.sleep(300);
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameHarness.activeScreen() instanceof GameMenu; } }, 5000);
        s.car.setTravel(((Float) GameHarness.field(s, "raceLength")).floatValue() - 1);
        s.car.setOriginPosition(0, 0, 0);
        GameHarness.choose(1);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return LevelLogic.currentScreenId() == 22; } }, 5000);
        GameHarness.press(GameHarness.SELECT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return LevelLogic.currentScreenId() == 23; } }, 5000);
        assertEquals(160, ((Integer) GameHarness.field(s, "page")).intValue());
        GameHarness.press(GameHarness.SELECT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameHarness.activeScreen() instanceof TitleScreen; } }, 5000);
        // quick race, time trial, finish, back to title
        GameHarness.choose(235);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameHarness.activeScreen() instanceof SelectScreen; } }, 5000);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return GameHarness.activeScreen() instanceof SelectScreen && ((Boolean) GameHarness.field(GameHarness.activeScreen(), "timed")).booleanValue(); } }, 5000);
        final SelectScreen q = (SelectScreen) GameHarness.activeScreen();
        GameHarness.press(GameHarness.SELECT);
        GameHarness.waitFor(new GameHarness.Condition() { public boolean holds() { return LevelLogic.currentScreenId() == 24; } }, 5000);
        System.out.println("LIMIT " + GameHarness.field(q, "timeLimit") + " len " + GameHarness.field(q, "raceLength"));
        Thread.sleep(20000);
        System.out.println("STATE " + LevelLogic.currentScreenId() + " " + GameHarness.activeScreen());
    }
}
