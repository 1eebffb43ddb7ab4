import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsIntroMessagesThenTitleAndExitStops() throws Exception {
        GameView view = GameHarness.start();
        assertTrue(GameHarness.activeScreen() instanceof TitleScreen);
        assertEquals(2, CommandQueue.pendingCount());
        assertTrue(CommandQueue.isPaused());
        GameHarness.dismissMessages();
        assertEquals(0, CommandQueue.pendingCount());
        assertTrue(GameHarness.activeScreen() instanceof TitleScreen);

        GameHarness.choose(3);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !((Boolean) GameHarness.field(view, "running")).booleanValue();
            }
        }, 5000);
    }
}
