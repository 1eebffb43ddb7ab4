/** SKELETON */
public class LoadingScreen extends BaseScreen {
    public LoadingScreen(GameView view) {
        super(view);
    }
}
