/** Level type 0, a race: one lap against one rival. */
public class IntroScreen extends LevelLogic {
    /**
     * Keeps LevelLogic's field defaults: 2 laps, 3 rivals.
     */
    public IntroScreen() {
    }

    public IntroScreen(GameView view) {
        super(view);
        // Open courses are cut to one lap in startRace anyway.
        laps = 1;
        rivalCount = 1;
    }
}
