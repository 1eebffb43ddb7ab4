import javax.microedition.lcdui.Graphics;

/**
 * The quick race: a page to choose the mode, the course (a node of the campaign map) and the car,
 * then a race whose result is not stored. Mode 0 races three rivals, mode 1 is a time trial, mode
 * 2 (BonusScreen) also offers the cars not won yet. A new mode is kept in screenType and the stage
 * rebuilt through GameView.restartCurrentStage, which builds the mode's class.
 */
public class SelectScreen extends LevelLogic {
    /**
     * Static, so the mode survives the stage being rebuilt for it.
     */
    public static int screenType = 0;
    // the texts of the modes, and of the page's rows: mode, course, car
    private static final int[] MODES = { 202, 205, 155 };
    private static final int[] ROWS = { 158, 156, 157 };
    /**
     * Static, so the chosen course is kept across mode changes and races.
     */
    private static int node = 0;
    private MapScreen map = null;
    private boolean anyCar = false;
    private int row = 0;
    private int command = 0;

    public SelectScreen(GameView view, int type) {
        super(view);
        campaign = false;
        rivalCount = type == 1 ? 0 : 3;
        timed = type == 1;
        anyCar = type == 2;
        map = view.getActiveMenu();
    }

    public void onEnter() {
        screenState = 23;
        dataPath = map.basePath + ".001";
        levelParam = 0;
        // Outside mode 2, a locked car left selected moves on to the next unlocked one.
        if (!anyCar && !map.isUnlocked(selectedItem)) {
            nextCar(1);
        }
    }

    private void nextCar(int step) {
        int count = TierTable.entries.length;
        do {
            // Adding count keeps the sum non-negative when stepping back: 0 - 1 + 7 gives 6.
            selectedItem = (selectedItem + step + count) % count;
        } while (!anyCar && !map.isUnlocked(selectedItem));
    }

    protected void keyPressed(int key) {
        // Before the race, keys are stored for update; -11 always goes to the race's own handling.
        if (car != null || GameMenu.keyToCommand(key) == -11) {
            super.keyPressed(key);
        } else {
            command = GameMenu.keyToCommand(key);
        }
    }

    public void update(float delta) {
        super.update(delta);
        if (car != null || command == 0) {
            return;
        }
        int key = command;
        // Cleared first, so each key acts only once.
        command = 0;
        int step = key == -3 ? -1 : 1;
        if (key == -1 || key == -2) {
            // -1 steps the row back by adding 2 of 3; -2 steps it forward.
            row = (row + (key == -1 ? 2 : 1)) % 3;
        } else if (key == -5) {
            levelFile = map.getLevelFile(node);
            startRace();
        } else if (key != -3 && key != -4) {
            return;
        } else if (row == 0) {
            screenType = (screenType + step + 3) % 3;
            // The stage is rebuilt for the new mode, so nothing more is done here.
            gameView.restartCurrentStage();
        } else if (row == 1) {
            // Wraps over the map's courses in both directions.
            node = (node + step + map.getLevelCount()) % map.getLevelCount();
        } else {
            nextCar(step);
        }
    }

    public void paint(Graphics g) {
        // Once a race is built, the race draws instead of the page.
        if (car != null) {
            super.paint(g);
            return;
        }
        int w = DisplayConfig.screenWidth;
        int top = DisplayConfig.screenHeight / 3;
        byte[] title = DisplayConfig.getText(235);
        DisplayConfig.mainFont.drawString(g, title, (w - DisplayConfig.mainFont.stringWidth(title)) / 2, top - 30);
        String[] values = { new String(DisplayConfig.getText(MODES[screenType])), map.getNodeName(node), TitleScreen.catalog.getName(selectedItem) };
        for (int i = 0; i < 3; i++) {
            int y = top + i * 24;
            if (i == row) {
                g.setColor(0x333366);
                // The current row's band is 22 high and starts 2 pixels above the text.
                g.fillRect(10, y - 2, w - 20, 22);
            }
            DisplayConfig.labelFont.drawString(g, DisplayConfig.getText(ROWS[i]), 16, y);
            String value = "< " + values[i] + " >";
            DisplayConfig.labelFont.drawString(g, value, w - 16 - DisplayConfig.labelFont.stringWidth(value), y);
        }
        drawSoftKeys(g, Display.leftLabel);
    }
}
