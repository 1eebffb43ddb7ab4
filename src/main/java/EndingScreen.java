import javax.microedition.lcdui.Graphics;

/**
 * The story: a page that tells it, the final race on the campaign's last course with that
 * course's own car, and after a win the ending page; then back to the title (GameView.leaveStage
 * in story mode). startEnding, called when the story is restarted, goes straight to the race.
 */
public class EndingScreen extends LevelLogic {
    private boolean skipStory = false;
    // the text of the page shown, 0 during the race
    private int page = 0;
    private boolean next = false;

    public EndingScreen(GameView view) {
        super(view);
        campaign = false;
    }

    public final void startEnding() {
        skipStory = true;
    }

    public void onEnter() {
        MapScreen map = gameView.getActiveMenu();
        // The last level of the active map is the final race.
        levelFile = map.getLevelFile(map.getLevelCount() - 1);
        dataPath = map.basePath + ".001";
        levelParam = 0;
        loadImages();
        if (skipStory) {
            startRace();
        } else {
            // Page 159 comes before the race; page 160 is shown after a win (see leave).
            page = 159;
            screenState = 23;
        }
    }

    protected void keyPressed(int key) {
        // On a page, select only sets next; update changes the page.
        if (page != 0 && GameMenu.keyToCommand(key) == -5) {
            next = true;
        } else {
            super.keyPressed(key);
        }
    }

    public void update(float delta) {
        super.update(delta);
        if (next) {
            next = false;
            // From the story page the game goes to the race; from the ending page it goes back to
            // the title.
            if (page == 159) {
                page = 0;
                startRace();
            } else {
                gameView.leaveStage();
            }
        }
    }

    protected void leave() {
        // A win shows the ending page first; a loss leaves the usual way.
        if (won) {
            page = 160;
            screenState = 23;
        } else {
            super.leave();
        }
    }

    public void paint(Graphics g) {
        if (page == 0) {
            super.paint(g);
            return;
        }
        byte[] text = DisplayConfig.getText(page);
        DisplayConfig.mainFont.drawString(g, text, (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(text)) / 2, DisplayConfig.screenHeight / 2);
        drawSoftKeys(g, Display.leftLabel);
    }
}
