/** SKELETON */
public class EndingScreen extends LevelLogic {
    public EndingScreen(GameView view) {
        super(view);
    }

    public final void startEnding() {
    }
}
