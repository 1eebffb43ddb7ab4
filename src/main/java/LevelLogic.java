import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race stage. SKELETON: filled in by the stage work.
 */
public class LevelLogic extends BaseScreen {
    public static int screenState = 0;
    public static int screenType = 1;
    public static int levelType = 1;
    public static int selectedItem = 0;
    public static String levelFile = null;
    public static int levelParam = 0;
    public static String dataPath = null;
    public static boolean resumed = false;
    public static int savedScore = 0;
    public static int savedBonus = 0;

    public LevelLogic() {
    }

    public LevelLogic(GameView view) {
        super(view);
    }

    public static int currentScreenId() {
        return screenState;
    }

    public static Image loadLevelImage(String level, String texture, boolean model) throws IOException {
        return Image.createImage(ResourceLoader.getStream(texture));
    }

    public void loadImages() {
    }

    public void drawPreview(Graphics g, Image image) {
    }

    public void onEnter() {
    }

    public void onPause() {
    }

    public int stageIndexOf(int levelId) {
        return levelId;
    }

    public int levelIndexOf(int stageId) {
        return stageId;
    }

    public boolean hasRewards() {
        return false;
    }
}
