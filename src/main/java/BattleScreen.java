/**
 * A stage of one level type. SKELETON.
 */
public class BattleScreen extends LevelLogic {
    public BattleScreen() {
    }

    public BattleScreen(GameView view) {
        super(view);
    }
}
