/**
 * SKELETON: quick race.
 */
public class SelectScreen extends LevelLogic {
    public static int screenType = 0;

    public SelectScreen(GameView view, int type) {
        super(view);
    }
}
