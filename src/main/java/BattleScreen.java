/** Level type 5, a knockout: three laps, the last car at each lap line is out. */
public class BattleScreen extends LevelLogic {
    public BattleScreen() {
    }

    public BattleScreen(GameView view) {
        super(view);
        // Set after super(view), so these replace whatever LevelLogic set.
        laps = 3;
        knockout = true;
    }
}
