/** Level type 3, a time trial: one lap alone within a time limit. */
public class ShopScreen extends LevelLogic {
    public ShopScreen() {
    }

    public ShopScreen(GameView view) {
        super(view);
        laps = 1;
        rivalCount = 0;
        timed = true;
    }
}
