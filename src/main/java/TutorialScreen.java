import javax.microedition.lcdui.Graphics;

/** Level type 6, a tutorial: one lap alone with the level's own car, the steering hint shown. */
public class TutorialScreen extends LevelLogic {
    /**
     * Leaves laps and rivalCount at LevelLogic's values.
     */
    public TutorialScreen() {
    }

    public TutorialScreen(GameView view) {
        super(view);
        laps = 1;
        rivalCount = 0;
    }

    public void paint(Graphics g) {
        super.paint(g);
        byte[] hint = DisplayConfig.getMessage(35);
        // Centred across the screen, a quarter of the way down: a width of 240 and a 100-pixel
        // hint give x = 70.
        DisplayConfig.labelFont.drawString(g, hint, (DisplayConfig.screenWidth - DisplayConfig.labelFont.stringWidth(hint)) / 2, DisplayConfig.screenHeight / 4);
    }
}
