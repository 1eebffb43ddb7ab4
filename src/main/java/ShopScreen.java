/**
 * A stage of one level type. SKELETON.
 */
public class ShopScreen extends LevelLogic {
    public ShopScreen() {
    }

    public ShopScreen(GameView view) {
        super(view);
    }
}
