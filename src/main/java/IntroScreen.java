/**
 * A stage of one level type. SKELETON.
 */
public class IntroScreen extends LevelLogic {
    public IntroScreen() {
    }

    public IntroScreen(GameView view) {
        super(view);
    }
}
