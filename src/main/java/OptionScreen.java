/**
 * A stage of one level type. SKELETON.
 */
public class OptionScreen extends LevelLogic {
    public OptionScreen() {
    }

    public OptionScreen(GameView view) {
        super(view);
    }
}
