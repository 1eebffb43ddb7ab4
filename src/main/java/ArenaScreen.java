/**
 * A stage of one level type. SKELETON.
 */
public class ArenaScreen extends LevelLogic {
    public ArenaScreen() {
    }

    public ArenaScreen(GameView view) {
        super(view);
    }
}
