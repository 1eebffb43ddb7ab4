/** Level type 4, a duel: two laps against one rival. */
public class ArenaScreen extends LevelLogic {
    public ArenaScreen() {
    }

    public ArenaScreen(GameView view) {
        super(view);
        // Set after super(view), so this replaces whatever LevelLogic set.
        rivalCount = 1;
    }
}
