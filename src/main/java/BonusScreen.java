/** SKELETON */
public class BonusScreen extends LevelLogic {
    public BonusScreen(GameView view) {
        super(view);
    }
}
