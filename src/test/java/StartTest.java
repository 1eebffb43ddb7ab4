import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsIntroMessagesThenTitleAndExitStops() throws Exception {
        final GameView view = GameHarness.start();
        // the start messages 0 and 4, one at a time, each dismissed by a key; the title waits under them
        assertEquals("Welcome\n", GameHarness.shownMessage());
        GameHarness.press(GameHarness.SELECT);
        assertEquals("Press a key\n", GameHarness.shownMessage());
        // The queue stays paused while the second message shows and is empty once it is dismissed.
        assertTrue(CommandQueue.isPaused());
        GameHarness.press(GameHarness.SELECT);
        assertEquals(0, CommandQueue.pendingCount());

        // then the title takes the keys: the campaign entry has the focus, down moves it on
        assertTrue(GameHarness.activeScreen() instanceof TitleScreen);
        Container menu = (Container) GameHarness.field(GameHarness.activeScreen(), "mainMenu");
        assertEquals(70, ((MenuItem) menu.getFocusedItem()).textId);
        GameHarness.press(GameHarness.DOWN);
        assertEquals(235, ((MenuItem) menu.getFocusedItem()).textId);
        // choose(3) must end the game loop: running turns false within five seconds.
        GameHarness.choose(3);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !((Boolean) GameHarness.field(view, "running")).booleanValue();
            }
        }, 5000);
    }
}
