/** The quick race's bonus mode: the cars not won yet may be driven too. */
public class BonusScreen extends SelectScreen {
    public BonusScreen(GameView view) {
        // Passes 2 as SelectScreen's second argument; nothing else differs.
        super(view, 2);
    }
}
