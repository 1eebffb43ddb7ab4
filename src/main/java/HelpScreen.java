/** SKELETON */
public class HelpScreen extends BaseScreen {
    public HelpScreen(GameView view) {
        super(view);
    }
}
