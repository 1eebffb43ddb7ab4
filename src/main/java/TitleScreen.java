import javax.microedition.m3g.Background;
import javax.microedition.m3g.Transform;

/** SKELETON: title menu. */
public final class TitleScreen extends GameMenu {
    public static TierTable catalog = new TierTable();
    public static TierTable modelSet = catalog;
    public static Background background = new Background();
    public static Transform transform = new Transform();

    public TitleScreen(GameView view) {
        super(view);
    }

    public final void showMenu() {
    }

    public final void disableContinue() {
    }

    public final void showAdScreen() {
    }

    public final void reloadAll() {
    }

    public final void refreshMenu() {
    }

    public final void showIntro() {
    }

    public final void showLevels() {
    }

    public final void showCredits() {
    }
}
