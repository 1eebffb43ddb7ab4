/**
 * A stage of one level type. SKELETON.
 */
public class TutorialScreen extends LevelLogic {
    public TutorialScreen() {
    }

    public TutorialScreen(GameView view) {
        super(view);
    }
}
