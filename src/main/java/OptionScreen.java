/** Level type 2, a sprint: one lap against three rivals. */
public class OptionScreen extends LevelLogic {
    /**
     * The no-argument form keeps LevelLogic's laps; only with a view is it one lap.
     */
    public OptionScreen() {
    }

    public OptionScreen(GameView view) {
        super(view);
        laps = 1;
    }
}
