/**
 * What the map starts a level with: one frame of the loading box (GameView.loadingProgress, message
 * 183), then the stage of LevelLogic.screenType (GameView.reloadScreen).
 */
public class LoadingScreen extends BaseScreen {
    public LoadingScreen(GameView view) {
        super(view);
        // Set in the constructor, so the loading box shows before the first update.
        GameView.loadingProgress = 1;
    }

    public void update(float delta) {
        gameView.reloadScreen();
        GameView.loadingProgress = 0;
    }
}
