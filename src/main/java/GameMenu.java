/*
 * Builds and runs an in-game pause menu. It has a main page with resume, restart, options, quit
 * and exit buttons, an options page that opens settings, stage, table and name-entry pages, and a
 * message page with a countdown. Keys reach pendingAction through keyPressed or dispatchAction,
 * and pointer releases through onPointerReleased. tick then routes the action to the handler for
 * currentScreen, which consumes it by resetting pendingAction to Integer.MAX_VALUE. Widget values
 * mirror GameSettings: the sync methods load them, and leaving a page (or each key on the table
 * page) writes them back and calls saveState.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameMenu extends BaseScreen {
  protected Container mainMenu = null;
  protected MenuButton exitButton = null;
  protected MenuButton optionsButton = null;
  private MenuButton resumeButton = null;
  private MenuButton restartButton = null;
  private MenuButton quitRaceButton = null;
  protected Container optionsMenu = null;
  private MenuButton settingsButton = null;
  private MenuButton tableButton = null;
  private MenuButton stageButton = null;
  private MenuButton nameButton = null;
  private Container settingsMenu = null;
  private Toggle musicToggle = null;
  private Toggle vibrationToggle = null;
  private Slider orientationSlider = null;
  private Slider levelSlider = null;
  private Slider sessionSlider = null;
  private Slider bestScoreSlider = null;
  private Slider livesSlider = null;
  private Slider gameSpeedSlider = null;
  private Toggle hintsToggle = null;
  private Toggle filterToggle = null;
  private Slider difficultySlider = null;
  private RatingBar speedBar = null;
  private Container tableMenu = null;
  private Slider scoreSlider = null;
  private Slider tableSlider = null;
  private SaveSlot slot0 = null;
  private SaveSlot slot1 = null;
  private SaveSlot slot2 = null;
  private SaveSlot slot3 = null;
  private SaveSlot slot4 = null;
  private Container stageMenu = null;
  private Slider stageSlider = null;
  protected Container textInputMenu = null;
  protected TextBuffer textInput = null;
  protected Container currentScreen = null;
  /**
   * Key code or command waiting for tick. Integer.MAX_VALUE means none, and each handler sets it
   * back to that once it acts.
   */
  protected int pendingAction = Integer.MAX_VALUE;
  /**
   * Remembered by tick, with lastActionTime, so the next call can compare against it.
   */
  private int lastAction = Integer.MAX_VALUE;
  private long lastActionTime = 0;
  /**
   * Cleared at the start of every tick and set only when the current page has no focused item or
   * is none of the known pages.
   */
  public boolean wantsRedraw = false;
  /**
   * Passed with menuHeight to every Container built in buildScreens and buildSubMenus; pages
   * already built keep their size if these change later.
   */
  public int menuWidth = 350;
  public int menuHeight = 100;
  /**
   * Focus index seen by the previous updateState; a move to a lower index marks the overlay dirty.
   */
  private int lastFocusIndex = 0;
  private BaseScreen overlay = null;
  /**
   * Set by upward focus moves and during page transitions; paint then draws the overlay once and
   * clears it.
   */
  private boolean overlayDirty = false;
  /**
   * Page to switch to once the current page reports finished; tick does the swap and calls enter
   * on it.
   */
  protected Container nextScreen = null;
  /**
   * Set only after a pointer release produced an action, so clearPendingAction knows that
   * pendingAction came from the pointer.
   */
  protected boolean actionPending = false;
  /**
   * True from a press the current page accepted (outside the message page) until the next release,
   * which is then sent to that page.
   */
  protected boolean pointerCaptured = false;
  protected MessageScreen dialogScreen = null;
  private Label skipLabel = null;
  private Label continueLabel = null;

  public GameMenu() {
  }

  /**
   * gameView must be set first because buildSubMenus reads its width for the toggles; initDialogs
   * runs last, so dialogScreen is still null while the pages are built.
   */
  public GameMenu(GameView gameView) {
    this.gameView = gameView;
    this.buildScreens();
    this.initDialogs();
  }

  public void buildScreens() {
    this.mainMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 9, true);
    this.mainMenu.setLayout((byte) 1);
    this.mainMenu.addItem(new MenuItem(null, 0, 0, 0, DisplayConfig.font), (byte) 0);
    this.mainMenu.addItem(new Spacer(3), (byte) 0);
    this.resumeButton = new MenuButton(null, 0, 0, 1, DisplayConfig.font);
    this.mainMenu.addItem(this.resumeButton, (byte) 0);
    this.restartButton = new MenuButton(null, 0, 0, 48, DisplayConfig.font);
    this.mainMenu.addItem(this.restartButton, (byte) 0);
    this.optionsButton = new MenuButton(null, 0, 0, 2, DisplayConfig.font);
    this.mainMenu.addItem(this.optionsButton, (byte) 0);
    this.quitRaceButton = new MenuButton(null, 0, 0, 131, DisplayConfig.font);
    this.mainMenu.addItem(this.quitRaceButton, (byte) 0);
    this.exitButton = new MenuButton(null, 0, 0, 3, DisplayConfig.font);
    this.mainMenu.addItem(this.exitButton, (byte) 0);
    // Every sub-page is built before the first tick, so the handlers can compare currentScreen
    // against them; setScreen then makes the main page current.
    this.buildSubMenus();
    this.setScreen(this.mainMenu);
  }

  protected void buildSubMenus() {
    this.optionsMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 10, true);
    this.optionsMenu.addItem(new MenuItem(null, 0, 0, 2, DisplayConfig.font), (byte) 0);
    this.optionsMenu.addItem(new Spacer(3), (byte) 0);
    this.settingsButton = new MenuButton(null, 0, 0, 4, DisplayConfig.font);
    this.optionsMenu.addItem(this.settingsButton, (byte) 0);
    this.settingsMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 14, true);
    this.settingsMenu.addItem(new MenuItem(null, 0, 0, 4, DisplayConfig.font), (byte) 0);
    this.settingsMenu.addItem(new Spacer(3), (byte) 0);
    this.sessionSlider = new Slider(this.settingsMenu, 3, 6);
    this.sessionSlider.addOption(15);
    this.sessionSlider.addOption(19);
    this.sessionSlider.addOption(16);
    this.settingsMenu.addItem(this.sessionSlider, (byte) 0);
    this.bestScoreSlider = new Slider(this.settingsMenu, 3, 7);
    this.bestScoreSlider.addOption(15);
    this.bestScoreSlider.addOption(19);
    this.bestScoreSlider.addOption(16);
    this.settingsMenu.addItem(this.bestScoreSlider, (byte) 0);
    this.livesSlider = new Slider(this.settingsMenu, 3, 8);
    this.livesSlider.addOption(15);
    this.livesSlider.addOption(19);
    this.livesSlider.addOption(16);
    this.settingsMenu.addItem(this.livesSlider, (byte) 0);
    this.gameSpeedSlider = new Slider(this.settingsMenu, 3, 9);
    this.gameSpeedSlider.addOption(18);
    this.gameSpeedSlider.addOption(19);
    this.gameSpeedSlider.addOption(20);
    this.settingsMenu.addItem(this.gameSpeedSlider, (byte) 0);
    // Unlike the mirrored sliders, its value is loaded and saved as stored, with no reversal.
    this.speedBar = new RatingBar(this.settingsMenu, 0, 0, 14);
    this.speedBar.addStop(22);
    this.speedBar.addStop(214);
    this.speedBar.addStop(21);
    this.settingsMenu.addItem(this.speedBar, (byte) 0);
    this.difficultySlider = new Slider(this.settingsMenu, 3, 13);
    this.difficultySlider.addOption(15);
    this.difficultySlider.addOption(16);
    this.difficultySlider.addOption(17);
    this.settingsMenu.addItem(this.difficultySlider, (byte) 0);
    this.levelSlider = new Slider(this.settingsMenu, 2, 10);
    this.levelSlider.addOption(15);
    this.levelSlider.addOption(16);
    this.settingsMenu.addItem(this.levelSlider, (byte) 0);
    // Built but not added to the settings menu
    this.orientationSlider = new Slider(this.settingsMenu, 3, 40);
    this.orientationSlider.addOption(41);
    this.orientationSlider.addOption(42);

    this.vibrationToggle = new Toggle(this.settingsMenu, 0, 0, this.gameView.getWidth(), 209);
    this.settingsMenu.addItem(this.vibrationToggle, (byte) 0);
    this.hintsToggle = new Toggle(this.settingsMenu, 0, 0, this.gameView.getWidth(), 23);
    this.settingsMenu.addItem(this.hintsToggle, (byte) 0);
    this.musicToggle = new Toggle(this.settingsMenu, 0, 0, this.gameView.getWidth(), 11);
    this.settingsMenu.addItem(this.musicToggle, (byte) 0);
    this.filterToggle = new Toggle(this.settingsMenu, 0, 0, this.gameView.getWidth(), 234);
    this.settingsMenu.addItem(this.filterToggle, (byte) 0);
    // Must run after orientationSlider is created, because it sets that slider's value as well.
    this.syncOptionsFromSettings();
    this.stageButton = new MenuButton(null, 0, 0, 51, DisplayConfig.font);
    this.optionsMenu.addItem(this.stageButton, (byte) 0);
    this.stageMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 9, true);
    this.stageMenu.addItem(new MenuItem(null, 0, 0, 51, DisplayConfig.font), (byte) 2);
    this.stageMenu.addItem(new Spacer(3), (byte) 0);
    this.stageSlider = new Slider(this.stageMenu, 3, 51);
    this.stageSlider.addOption(15);
    this.stageSlider.addOption(16);
    this.stageSlider.addOption(45);
    this.stageMenu.addItem(this.stageSlider, (byte) 0);
    this.syncStage();
    this.tableButton = new MenuButton(null, 0, 0, 24, DisplayConfig.font);
    this.optionsMenu.addItem(this.tableButton, (byte) 0);
    this.tableMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 9, true);
    this.tableMenu.addItem(new MenuItem(null, 0, 0, 24, DisplayConfig.font), (byte) 2);
    this.tableMenu.addItem(new Spacer(3), (byte) 0);
    // Five options, mirrored as 4 - index, so a stored 0 shows as index 4 and a stored 4 as index
    // 0.
    this.tableSlider = new Slider(this.tableMenu, 5, 25);
    this.tableSlider.addOption(212);
    this.tableSlider.addOption(26);
    this.tableSlider.addOption(27);
    this.tableSlider.addOption(28);
    this.tableSlider.addOption(29);
    this.tableMenu.addItem(this.tableSlider, (byte) 0);
    this.tableMenu.addItem(new Spacer(5), (byte) 0);
    // The last argument matches the stored table value index that syncSlotLabels reads for that
    // slot.
    this.slot0 = new SaveSlot(null, 0, 0, 30, DisplayConfig.font, 0);
    this.slot1 = new SaveSlot(null, 0, 0, 31, DisplayConfig.font, 1);
    this.slot2 = new SaveSlot(null, 0, 0, 32, DisplayConfig.font, 2);
    this.slot3 = new SaveSlot(null, 0, 0, 33, DisplayConfig.font, 3);
    this.slot4 = new SaveSlot(null, 0, 0, 34, DisplayConfig.font, 4);
    // Needs all five slots to exist, so it runs after their creation.
    this.syncSlotLabels();
    this.tableMenu.addItem(this.slot0, (byte) 1);
    this.tableMenu.addItem(this.slot1, (byte) 1);
    this.tableMenu.addItem(this.slot2, (byte) 1);
    this.tableMenu.addItem(this.slot3, (byte) 1);
    this.tableMenu.addItem(this.slot4, (byte) 1);
    // scoreSlider is never assigned in this class, so here only the table slider gets a value.
    this.syncControls();
    this.nameButton = new MenuButton(null, 0, 0, 243, DisplayConfig.font);
    this.optionsMenu.addItem(this.nameButton, (byte) 0);
    this.textInput = new TextBuffer(DisplayConfig.font);
    this.textInputMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 1, true);
    this.textInputMenu.addItem(this.textInput, (byte) 0);
  }

  public final void syncOptionsFromSettings() {
    // Several sliders list their options in reverse order, so the slider index is mirrored into
    // the stored value: with three options, index = 2 - value, so stored 0 shows as index 2. The
    // game speed slider uses 3 - value.
    this.difficultySlider.setValue(2 - GameSettings.getDifficulty());
    this.speedBar.setValue(GameSettings.getSpeedLevel());
    this.orientationSlider.setValue(GameSettings.getFlippedOrientation());
    this.sessionSlider.setValue(2 - GameSettings.getSessionCount());
    this.bestScoreSlider.setValue(2 - GameSettings.getBestScore());
    this.livesSlider.setValue(2 - GameSettings.getLives());
    this.gameSpeedSlider.setValue(3 - GameSettings.getGameSpeed());
    // Any non-zero stored level shows as index 1; because saving writes index 1 back as 2, a
    // stored 1 becomes 2 once the settings page is left.
    this.levelSlider.setValue(GameSettings.getLevel() == 0 ? 0 : 1);
    this.musicToggle.setChecked(GameSettings.getMusicOn());
    this.vibrationToggle.setChecked(GameSettings.vibration);
    this.hintsToggle.setChecked(GameSettings.getHintsOn());
    // The filter toggle is on when textureFilter equals linearFilter; saving sets textureFilter to
    // linearFilter or nearestFilter.
    this.filterToggle.setChecked(GameSettings.textureFilter == GameSettings.linearFilter);
  }

  /**
   * Three options mirrored: a stored 0 shows as index 2 and a stored 2 as index 0; the stage page
   * writes 2 - index back on leaving.
   */
  public final void syncStage() {
    this.stageSlider.setValue(2 - GameSettings.getStage());
  }

  /**
   * Loads the table page's sliders from GameSettings. The table index is mirrored over five
   * options, so a stored 1 shows as index 3. The score slider is set only when present.
   */
  public final void syncControls() {
    if (this.scoreSlider != null) {
      this.scoreSlider.setValue(2 - GameSettings.getScore());
    }
    this.tableSlider.setValue(4 - GameSettings.getTableIndex());
  }

  /**
   * Inverse of syncControls: turns the mirrored indices back into stored values and persists them
   * at once.
   */
  private void saveSettingsFromWidgets() {
    if (this.scoreSlider != null) {
      GameSettings.setScore(2 - this.scoreSlider.getValue());
    }
    GameSettings.setTableIndex(4 - this.tableSlider.getValue());
    GameSettings.saveState();
  }

  /**
   * Refreshes each slot's shown value from the five stored table values. It is called when the
   * table page opens, after some slider changes, and after pointer actions on that page.
   */
  private void syncSlotLabels() {
    this.slot0.slotValue = DisplayConfig.toSlotValue(GameSettings.getTableValue(0));
    this.slot1.slotValue = DisplayConfig.toSlotValue(GameSettings.getTableValue(1));
    this.slot2.slotValue = DisplayConfig.toSlotValue(GameSettings.getTableValue(2));
    this.slot3.slotValue = DisplayConfig.toSlotValue(GameSettings.getTableValue(3));
    this.slot4.slotValue = DisplayConfig.toSlotValue(GameSettings.getTableValue(4));
  }

  /**
   * The overlay is updated only while it is marked dirty, so it stays frozen once paint has drawn
   * it.
   */
  public void updateState() {
    if (this.lastFocusIndex != this.currentScreen.getFocusIndex()) {
      if (this.lastFocusIndex > this.currentScreen.getFocusIndex()) {
        this.overlayDirty = true;
      }

      this.lastFocusIndex = this.currentScreen.getFocusIndex();
    }

    if (this.overlay != null && this.overlayDirty) {
      this.overlay.updateState();
    }

  }

  /**
   * Draws the overlay behind the page, at most once per dirty mark, then the current page at the
   * origin, then the soft keys 28 pixels above the bottom of the clip.
   */
  public void paint(Graphics graphics) {
    if (this.overlayDirty) {
      if (this.overlay != null) {
        this.overlay.paint(graphics);
      }

      this.overlayDirty = false;
    }

    // Item 0 of every page is its title, which takes no focus, so the focus stays where it is.
    this.currentScreen.setFocusIndex(0);
    this.currentScreen.paint(graphics, 0, 0);
    Display.drawSoftKeys(graphics, 0, graphics.getClipHeight() - 28);
  }

  /**
   * Keys mapped to -7 or -11 become -11, and that check comes first. Fire, or keys mapped to -5 or
   * -6, become -5. Up, down, left and right become -1 to -4, and anything else is 0.
   */
  public static int keyToCommand(int key) {
    if (DisplayConfig.mapKey(key) != -7 && DisplayConfig.mapKey(key) != -11) {
      if (DisplayConfig.getGameAction(key) == Canvas.FIRE || DisplayConfig.mapKey(key) == -5 || DisplayConfig.mapKey(key) == -6) {
        return -5;
      } else if (DisplayConfig.getGameAction(key) == Canvas.UP) {
        return -1;
      } else if (DisplayConfig.getGameAction(key) == Canvas.DOWN) {
        return -2;
      } else if (DisplayConfig.getGameAction(key) == Canvas.LEFT) {
        return -3;
      } else {
        return DisplayConfig.getGameAction(key) == Canvas.RIGHT ? -4 : 0;
      }
    } else {
      return -11;
    }
  }

  /**
   * The -11 command resumes the stage just as the resume button does. Otherwise the key goes to
   * the main page, and the first pressed button, checked in the order exit, options, resume,
   * restart, quit, is released and acted on. Each branch clears pendingAction so the action is not
   * handled again.
   */
  protected void handleMainMenuInput() {
    if (keyToCommand(this.pendingAction) == -11) {
      this.pendingAction = Integer.MAX_VALUE;
      this.gameView.resumeStage();
      this.setScreen(this.mainMenu);
    } else if (this.mainMenu.handleKey(this.pendingAction)) {
      if (this.exitButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.exitButton.release();
        this.gameView.stopLoop();
      } else if (this.optionsButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.optionsButton.release();
        this.setScreen(this.optionsMenu);
      } else if (this.resumeButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.resumeButton.release();
        this.gameView.resumeStage();
        this.setScreen(this.mainMenu);
      } else if (this.restartButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.restartButton.release();
        // No page change here, so the main page stays current after a restart.
        this.gameView.restartCurrentStage();
      } else if (this.quitRaceButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.quitRaceButton.release();
        this.gameView.leaveStageUnsaved();
      }
    }

  }

  /**
   * Follows the same pattern as the main page: -11 returns to the main page, and a pressed button
   * opens its page. The table page gets fresh slot values just before it is shown.
   */
  protected void handleSubMenuInput() {
    if (keyToCommand(this.pendingAction) == -11) {
      this.pendingAction = Integer.MAX_VALUE;
      this.setScreen(this.mainMenu);
    } else if (this.optionsMenu.handleKey(this.pendingAction)) {
      if (this.settingsButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.settingsButton.release();
        this.setScreen(this.settingsMenu);
      } else if (this.stageButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.stageButton.release();
        this.setScreen(this.stageMenu);
      } else if (this.tableButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.tableButton.release();
        this.syncSlotLabels();
        this.setScreen(this.tableMenu);
      } else if (this.nameButton.isPressed()) {
        this.pendingAction = Integer.MAX_VALUE;
        this.nameButton.release();
        this.setScreen(this.textInputMenu);
      }
    }

  }

  /**
   * Called once per frame through update, and with delta 0 right after some inputs.
   */
  public synchronized void tick(float delta) {
    this.wantsRedraw = false;
    // While the message page shows and the ad flag is set, the countdown drops by delta and stops
    // at zero. Frames of 0.5 s or longer are not counted.
    if (this.currentScreen == this.dialogScreen) {
      if (GameSettings.adLoaded && GameSettings.timeLimit > 0.0F && delta < 0.5F) {
        GameSettings.timeLimit -= delta;
        if (GameSettings.timeLimit < 0.0F) {
          GameSettings.timeLimit = 0.0F;
        }
      }
    }

    // During a page change, the old page keeps updating and tick returns early, so no input is
    // handled until that page reports finished.
    if (this.nextScreen != null && !this.currentScreen.isFinished()) {
      this.overlayDirty = true;
      this.currentScreen.update(delta);
      if (!this.currentScreen.isFinished()) {
        return;
      }
      this.currentScreen = this.nextScreen;
      this.nextScreen = null;
      this.currentScreen.enter();
    }

    this.currentScreen.update(delta);
    // Ignore the same action repeated within 250 ms
    if (this.pendingAction == this.lastAction && System.currentTimeMillis() - this.lastActionTime < 250L) {
      return;
    }

    // An action that no handler clears stays in pendingAction and is handled again once 250 ms
    // pass, so a held key repeats at that rate.
    this.lastAction = this.pendingAction;
    this.lastActionTime = System.currentTimeMillis();
    if (this.currentScreen == this.dialogScreen) {
      this.updateDialog();
    } else if (this.currentScreen.getFocusedItem() == null) {
      this.wantsRedraw = true;
    } else {
      // Command type -1 or above 1 hides the left soft key, and type 0 (every MenuButton) shows it
      // mapped to -6. Type 1 leaves it unchanged.
      if (this.currentScreen.getFocusedItem().getCommandType() == -1 || this.currentScreen.getFocusedItem().getCommandType() > 1) {
        Display.getDisplay().setLeftSoftKey(null, 0);
      } else if (this.currentScreen.getFocusedItem().getCommandType() == 0) {
        Display.getDisplay().setLeftSoftKey(Display.leftLabel, -6);
      }

      if (this.currentScreen == this.mainMenu) {
        this.handleMainMenuInput();
      } else {
        // Every page except the main one shows the right soft key mapped to -7, which keyToCommand
        // turns into -11.
        Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
        if (this.currentScreen == this.optionsMenu) {
          this.handleSubMenuInput();
        } else if (this.currentScreen == this.settingsMenu) {
          // Settings are written only when leaving this page; until then keys just move the
          // widgets. Mirrored sliders are turned back with the same 2 - index or 3 - index.
          if (keyToCommand(this.pendingAction) == -11) {
            this.pendingAction = Integer.MAX_VALUE;
            this.setScreen(this.optionsMenu);
            GameSettings.setDifficulty(2 - this.difficultySlider.getValue());
            GameSettings.setSpeedLevel(this.speedBar.getValue());
            // This slider is not on the page, so it writes back whatever index
            // syncOptionsFromSettings gave it.
            GameSettings.setOrientationFromIndex(this.orientationSlider.getValue());
            GameSettings.setSessionCount(2 - this.sessionSlider.getValue());
            GameSettings.setBestScore(2 - this.bestScoreSlider.getValue());
            GameSettings.setLives(2 - this.livesSlider.getValue());
            GameSettings.setGameSpeed(3 - this.gameSpeedSlider.getValue());
            GameSettings.setLevel(this.levelSlider.getValue() == 0 ? 0 : 2);
            GameSettings.setMusicOn(this.musicToggle.isChecked());
            GameSettings.vibration = this.vibrationToggle.isChecked();
            GameSettings.setHintsOn(this.hintsToggle.isChecked());
            if (this.filterToggle.isChecked()) {
              GameSettings.textureFilter = GameSettings.linearFilter;
            } else {
              GameSettings.textureFilter = GameSettings.nearestFilter;
            }

            GameSettings.saveState();
          } else {
            this.settingsMenu.handleKey(this.pendingAction);
          }
        } else if (this.currentScreen == this.tableMenu) {
          if (this.tableMenu.handleKey(this.pendingAction)) {
            // With a non-zero score, a table index below 3 is raised to 3 while the score slider
            // has the focus, keeping the stored value and the slider together.
            if (this.scoreSlider != null && 2 - this.scoreSlider.getValue() > 0) {
              int tableIndex = 4 - this.tableSlider.getValue();
              if (tableIndex < 3 && this.scoreSlider.isMaxed()) {
                GameSettings.setTableIndex(3);
                this.tableSlider.setValue(1);
                this.syncSlotLabels();
              }
            }

            // If 4 is stored but the slider now shows a lower value and neither slider is maxed,
            // the widgets are reloaded first. The slider then snaps back to index 0, and the save
            // below keeps 4.
            if (!this.tableSlider.isMaxed() && (this.scoreSlider == null || !this.scoreSlider.isMaxed())
                && GameSettings.getTableIndex() == 4 && 4 - this.tableSlider.getValue() < 4) {
              this.syncControls();
            }

            this.saveSettingsFromWidgets();
            // With the table slider maxed, left or right also refreshes the slot values.
            if (this.tableSlider.isMaxed()) {
              if (DisplayConfig.getGameAction(this.pendingAction) == Canvas.LEFT || DisplayConfig.getGameAction(this.pendingAction) == Canvas.RIGHT) {
                this.syncSlotLabels();
              }
            }
          } else if (keyToCommand(this.pendingAction) == -11) {
            this.pendingAction = Integer.MAX_VALUE;
            this.setScreen(this.optionsMenu);
            this.saveSettingsFromWidgets();
          }
        } else if (this.currentScreen == this.stageMenu) {
          if (keyToCommand(this.pendingAction) == -11) {
            this.pendingAction = Integer.MAX_VALUE;
            this.setScreen(this.optionsMenu);
            GameSettings.setStage(2 - this.stageSlider.getValue());
            GameSettings.saveState();
          } else {
            this.stageMenu.handleKey(this.pendingAction);
          }
        } else if (this.currentScreen == this.textInputMenu) {
          // Leaves the name page on -6 or -5 with text entered, on -7 with an empty buffer, or on
          // -11. A non-empty name is stored and saved, and an empty one keeps the old name.
          if ((DisplayConfig.mapKey(this.pendingAction) == -6 || DisplayConfig.mapKey(this.pendingAction) == -5) && this.textInput.getText().length() > 0 || DisplayConfig.mapKey(this.pendingAction) == -7 && this.textInput.getText().length() == 0 || DisplayConfig.mapKey(this.pendingAction) == -11) {
            this.pendingAction = Integer.MAX_VALUE;
            this.setScreen(this.optionsMenu);
            if (this.textInput.getText().length() > 0) {
              GameSettings.profileName = this.textInput.getText();
              GameSettings.saveState();
            }
          } else {
            // Otherwise the key edits the buffer. The left soft key shows only while getText is
            // non-empty. The right one shows altRightLabel when length() is positive, nothing when
            // only getText is non-empty, and rightLabel when both are empty.
            this.textInputMenu.handleKey(this.pendingAction);
            if (this.textInput.getText().length() > 0) {
              Display.getDisplay().setLeftSoftKey(Display.leftLabel, -6);
            } else {
              Display.getDisplay().setLeftSoftKey(null, -6);
            }

            if (this.textInput.length() > 0) {
              Display.getDisplay().setRightSoftKey(Display.altRightLabel, -7);
            } else if (this.textInput.getText().length() > 0) {
              Display.getDisplay().setRightSoftKey(null, -7);
            } else {
              Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
            }
          }
        } else {
          this.wantsRedraw = true;
        }
      }
    }
  }

  /**
   * Discards only an action that a pointer release produced; an action from a key press stays
   * until keyReleased.
   */
  public final void clearPendingAction() {
    if (this.actionPending) {
      this.pendingAction = Integer.MAX_VALUE;
      this.actionPending = false;
    }
  }

  /**
   * Up and down run through a zero-length tick at once, so focus moves without waiting for the
   * next frame; other actions wait for update.
   */
  public void dispatchAction(int action) {
    this.pendingAction = action;
    if (DisplayConfig.getGameAction(this.pendingAction) == Canvas.UP || DisplayConfig.getGameAction(this.pendingAction) == Canvas.DOWN) {
      this.tick(0.0F);
    }
  }

  /**
   * The key is ignored: any release clears whatever action is pending.
   */
  public final void resetAction(int key) {
    this.pendingAction = Integer.MAX_VALUE;
  }

  public void update(float delta) {
    this.tick(delta);
  }

  protected void keyPressed(int key) {
    this.dispatchAction(key);
  }

  protected void keyReleased(int key) {
    this.resetAction(key);
  }

  public void clearPointer() {
    this.clearPendingAction();
  }

  /**
   * Passing null turns the overlay off; paint and updateState both check for null.
   */
  public final void setOverlay(BaseScreen overlay) {
    this.overlay = overlay;
  }

  public final void onEnter() {
  }

  public final void onExit() {
  }

  public final void onPause() {
  }

  public final void onResume() {
  }

  /**
   * Switches immediately, with no transition and no enter call; only the nextScreen path in tick
   * calls enter.
   */
  protected void setScreen(Container screen) {
    this.currentScreen = screen;
  }

  public void onLayoutChanged() {
  }

  /**
   * Always reports not handled, whatever the page returned.
   */
  public boolean handlePointerPressed(int x, int y) {
    this.currentScreen.onPointerPressed(x, y);
    return false;
  }

  /**
   * The returned flag stays true from an earlier capture until the next release clears it.
   */
  public boolean onPointerPressed(int x, int y) {
    if (this.currentScreen.onPointerPressed(x, y) && this.currentScreen != this.dialogScreen) {
      this.pointerCaptured = true;
    }
    return this.pointerCaptured;
  }

  public void onPointerReleased(int x, int y) {
    if (this.pointerCaptured) {
      this.pointerCaptured = false;
      this.currentScreen.onPointerReleased(x, y);
    } else if (this.currentScreen == this.dialogScreen) {
      // For example, on a 240 by 320 screen, x below 80 with y above 106 sends -202, and every
      // other point sends -203.
      if (x < DisplayConfig.screenWidth / 3 && y > DisplayConfig.screenHeight / 3) {
        this.dispatchAction(-202);
      } else {
        this.dispatchAction(-203);
      }
    } else if (super.handlePointerPressed(x, y)) {
      this.actionPending = true;
    } else {
      boolean handled = this.currentScreen.handlePointer(x, y);
      if (handled) {
        // -195 is handled at once through a zero-length tick. The table page then refreshes its
        // slot values, and actionPending lets clearPointer drop the action afterwards.
        this.pendingAction = -195;
        this.tick(0.0F);
        if (this.currentScreen == this.tableMenu) {
          this.syncSlotLabels();
        }

        this.actionPending = true;
      }

    }
  }

  /**
   * Both labels start empty; updateDialog sets their text on each tick while the message page
   * shows.
   */
  public final void initDialogs() {
    this.dialogScreen = new MessageScreen(null);
    this.skipLabel = new Label(Display.getDisplay(), "", DisplayConfig.font);
    this.continueLabel = new Label(Display.getDisplay(), "", DisplayConfig.font);
  }

  /**
   * Without an ad, the right key reads Cancel, the left key is blank, and -7 returns to the main
   * menu. With an ad, -7 opens the ad link and changes scene. The left key counts down using the
   * int cast plus one, so 2.3 s and 2.0 s both show 3, then reads Skip, and -6 acts only after
   * that.
   */
  protected final void updateDialog() {
    if (!GameSettings.adLoaded) {
      this.continueLabel.setText("Cancel");
    } else {
      this.continueLabel.setText("Continue");
    }

    if (!GameSettings.adLoaded) {
      this.skipLabel.setText("");
    } else if (GameSettings.timeLimit <= 0.0F) {
      this.skipLabel.setText("Skip");
    } else {
      this.skipLabel.setText("" + ((int) GameSettings.timeLimit + 1));
    }

    Display.getDisplay().setLeftSoftKey(this.skipLabel, -6);
    Display.getDisplay().setRightSoftKey(this.continueLabel, -7);
    if (GameSettings.adLoaded) {
      if (DisplayConfig.mapKey(this.pendingAction) == -7) {
        GameSettings.openAdUrl();
        this.resetToMainMenu();
        this.gameView.changeScene(false);
        return;
      }

      boolean countdownOver = GameSettings.timeLimit <= 0.0F;
      if (countdownOver && DisplayConfig.mapKey(this.pendingAction) == -6) {
        this.resetToMainMenu();
        this.gameView.changeScene(false);
      }
    } else if (DisplayConfig.mapKey(this.pendingAction) == -7) {
      this.resetToMainMenu();
      this.gameView.enterMainMenu();
    }
  }

  /**
   * Sets the main page directly and blanks both soft keys so the message page's labels do not
   * linger.
   */
  private void resetToMainMenu() {
    this.pendingAction = Integer.MAX_VALUE;
    this.currentScreen = this.mainMenu;
    Display.getDisplay().setLeftSoftKey(null, -6);
    Display.getDisplay().setRightSoftKey(null, -7);
  }
}
