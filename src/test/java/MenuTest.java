/*
 * Drives fresh GameMenu instances directly, on top of the game that GameHarness starts. Each key
 * is pressed, updated, released and updated again. Widget values are read by reflection and joined
 * into a digit string, which is compared before and after GameSettings.loadState. The tests also
 * check control presets with a rebound key, and a name entry that keeps only typed text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The options menus of GameMenu driven by keys and taps as a user would. */
public class MenuTest {
    /**
     * The order of the names fixes the digit order in the string that widgets builds.
     */
    private static final String[] WIDGETS = { "sessionSlider", "bestScoreSlider", "livesSlider", "gameSpeedSlider",
            "speedBar", "difficultySlider", "levelSlider", "vibrationToggle", "hintsToggle", "musicToggle",
            "filterToggle", "stageSlider" };

    /**
     * The update after each event lets the menu act on it before the next. Because each press is
     * released, repeated keys such as 50, 50 count as separate presses.
     */
    private static void key(GameMenu menu, int key) {
        menu.keyPressed(key);
        menu.update(0.02F);
        menu.keyReleased(key);
        menu.update(0.02F);
    }

    /** Opens Options from the pause menu, then its entry number entry (0 settings, 2 controls). */
    private static GameMenu openOption(int entry) throws Exception {
        // A new GameMenu over the running view; two DOWNs and a SELECT reach Options.
        GameMenu menu = new GameMenu(GameHarness.start());
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.SELECT);
        for (int i = 0; i < entry; i++) {
            key(menu, GameHarness.DOWN);
        }
        key(menu, GameHarness.SELECT);
        return menu;
    }

    private static String widgets(GameMenu menu) {
        StringBuffer values = new StringBuffer();
        for (int i = 0; i < WIDGETS.length; i++) {
            Object item = GameHarness.field(menu, WIDGETS[i]);
            // Each value is appended as it is: a Slider or RatingBar value, or 1 or 0 for a
            // Toggle. The 12-character expected string below therefore means every value is a
            // single digit.
            values.append(item instanceof Slider ? ((Slider) item).getValue()
                    : item instanceof RatingBar ? ((RatingBar) item).getValue() : ((Toggle) item).isChecked() ? 1 : 0);
        }
        return values.toString();
    }

    @Test
    public void settingsAndStageKeptThroughRestart() throws Exception {
        GameMenu menu = openOption(0);
        int[] keys = { GameHarness.RIGHT, GameHarness.LEFT, GameHarness.RIGHT, GameHarness.LEFT, GameHarness.RIGHT,
                GameHarness.LEFT, GameHarness.RIGHT, GameHarness.SELECT, GameHarness.SELECT, GameHarness.SELECT,
                GameHarness.SELECT };
        // Each key goes to the focused widget, and DOWN then moves on, so the eleven keys reach
        // the first eleven entries in order: sliders get RIGHT or LEFT, toggles get SELECT.
        for (int i = 0; i < keys.length; i++) {
            key(menu, keys[i]);
            key(menu, GameHarness.DOWN);
        }
        // The right soft key leaves the page for optionsMenu; the next entry is then opened and
        // moved once to the right.
        key(menu, GameHarness.RIGHT_SOFT);
        assertSame(menu.optionsMenu, menu.currentScreen);
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.SELECT);
        key(menu, GameHarness.RIGHT);
        key(menu, GameHarness.RIGHT_SOFT);
        String shown = widgets(menu);
        assertEquals("112020110112", shown);
        // the mirrored mappings as stored
        assertEquals(0, GameSettings.getLives());
        assertEquals(3, GameSettings.getGameSpeed());
        assertEquals(2, GameSettings.getLevel());
        assertEquals(0, GameSettings.getStage());
        assertEquals(GameSettings.linearFilter, GameSettings.textureFilter);
        // a restart reads them back from the record store
        GameSettings.setLives(1);
        GameSettings.setGameSpeed(2);
        GameSettings.setStage(1);
        GameSettings.setMusicOn(false);
        GameSettings.textureFilter = GameSettings.nearestFilter;
        GameSettings.loadState();
        assertEquals(shown, widgets(new GameMenu(KORa.gameView)));
    }

    @Test
    public void controlsPresetAndReboundKey() throws Exception {
        GameMenu menu = openOption(2);
        Slider preset = (Slider) GameHarness.field(menu, "tableSlider");
        SaveSlot right = (SaveSlot) GameHarness.field(menu, "slot0");
        assertEquals("-", right.slotValue);
        // Moving the preset slider right loads table 2, and the first slot now shows "UP".
        key(menu, GameHarness.RIGHT);
        assertEquals(2, GameSettings.getTableIndex());
        assertEquals("UP", right.slotValue);
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.SELECT);
        // 55 is the MIDP key code for 7: the slot shows "7", table value 0 stores 55, and the
        // table index and preset slider move to the custom row.
        key(menu, 55);
        assertEquals("7", right.slotValue);
        assertEquals(55, GameSettings.getTableValue(0));
        assertEquals(6, GameSettings.getTableValue(1));
        assertEquals(4, GameSettings.getTableIndex());
        assertEquals(0, preset.getValue());
        // a preset can be chosen again after the custom row
        key(menu, GameHarness.UP);
        key(menu, GameHarness.RIGHT);
        assertEquals(3, GameSettings.getTableIndex());
    }

    @Test
    public void nameEntryKeepsOnlyATypedName() throws Exception {
        GameMenu menu = new GameMenu(GameHarness.start());
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.DOWN);
        key(menu, GameHarness.SELECT);
        // the name entry opened by a tap on its entry
        menu.paint(Image.createImage(240, 320).getGraphics());
        MenuItem name = (MenuItem) GameHarness.field(menu, "nameButton");
        menu.onPointerReleased(name.x + 1, name.y + 1);
        assertSame(menu.textInputMenu, menu.currentScreen);
        int[] keys = { 50, 50, 51, 51, GameHarness.RIGHT_SOFT, 52, 52, 52 };
        for (int i = 0; i < keys.length; i++) {
            key(menu, keys[i]);
        }
        assertEquals("BI", menu.textInput.getText());
        assertEquals(1, menu.textInput.length());
        // After TextBuffer.clear the length reads 0, yet the SELECT below still stores "BI" as the
        // name.
        TextBuffer.clear();
        assertEquals(0, menu.textInput.length());
        key(menu, GameHarness.SELECT);
        assertSame(menu.optionsMenu, menu.currentScreen);
        assertEquals("BI", GameSettings.profileName);
        // emptied and left with the back key: the name stays
        key(menu, GameHarness.SELECT);
        key(menu, GameHarness.RIGHT_SOFT);
        key(menu, GameHarness.RIGHT_SOFT);
        key(menu, -8);
        assertSame(menu.optionsMenu, menu.currentScreen);
        assertEquals("BI", GameSettings.profileName);
    }
}
