/*
 * Builds the title screen as a vertical list of buttons plus a credits page, and turns a pressed
 * button into a GameView call or a screen change. handleMainMenuInput finds the pressed button by
 * identity and acts on it; the code button sets codeEntry and opens the inherited text entry. The
 * overridden setScreen and tick share codeEntry. When the entry closes toward optionsMenu,
 * setScreen sends the screen back to mainMenu and passes on any typed code, and tick then restores
 * the profile name that the entry overwrote.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Transform;

/**
 * The title menu: each entry leads to one of GameView's jobs; Options is the options menu that
 * GameMenu builds.
 */
public final class TitleScreen extends GameMenu {
    public static TierTable catalog = new TierTable();
    /**
     * Starts as the same TierTable object as catalog, so a change made through either field is
     * seen through both until one of them is reassigned.
     */
    public static TierTable modelSet = catalog;
    public static Background background = new Background();
    public static Transform transform = new Transform();

    // Assigned by buildScreens, which GameMenu's constructor calls before field initializers run,
    // so these have none.
    private MenuButton campaignButton;
    private MenuButton raceButton;
    private MenuButton storyButton;
    private MenuButton hostButton;
    private MenuButton joinButton;
    private MenuButton helpButton;
    private MenuButton codeButton;
    private MenuButton buyButton;
    private MenuButton resetButton;
    private MenuButton creditsButton;
    private Container creditsPage;
    private boolean codeEntry;

    public TitleScreen(GameView view) {
        super(view);
    }

    public void buildScreens() {
        this.mainMenu = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 14, true);
        this.mainMenu.setLayout((byte) 1);
        // This unnamed item takes index 0, which puts the campaign button at index 1 as showLevels
        // expects; the buttons that follow appear in the order of the calls.
        this.mainMenu.addItem(new MenuItem(null, 0, 0, 0, DisplayConfig.font), (byte) 0);
        this.campaignButton = addButton(70);
        this.raceButton = addButton(235);
        this.storyButton = addButton(236);
        this.hostButton = addButton(237);
        this.joinButton = addButton(238);
        this.helpButton = addButton(239);
        this.codeButton = addButton(240);
        this.buyButton = addButton(241);
        this.resetButton = addButton(242);
        // optionsButton and exitButton are inherited fields; assigning them here puts both entries
        // into this list.
        this.optionsButton = addButton(2);
        this.creditsButton = addButton(244);
        this.exitButton = addButton(3);
        this.creditsPage = new Container(null, 0, 0, this.menuWidth, this.menuHeight, 2, true);
        this.creditsPage.addItem(new MenuItem(null, 0, 0, 244, DisplayConfig.font), (byte) 0);
        this.creditsPage.addItem(new MenuItem(null, 0, 0, 0, DisplayConfig.font), (byte) 0);
        this.buildSubMenus();
        // Runs through the override below; on a first build codeEntry is false, so the call goes
        // straight to GameMenu.
        this.setScreen(this.mainMenu);
    }

    /**
     * Appends a labelFont button to mainMenu and returns it, so handleMainMenuInput can match the
     * press against it by identity.
     */
    private MenuButton addButton(int textId) {
        MenuButton button = new MenuButton(null, 0, 0, textId, DisplayConfig.labelFont);
        this.mainMenu.addItem(button, (byte) 0);
        return button;
    }

    protected void handleMainMenuInput() {
        // nothing to go back to from the title
        Display.getDisplay().setRightSoftKey(null, -7);
        // Buttons are checked only when the menu takes the pending key; otherwise the method
        // returns with pendingAction left as it is.
        if (!this.mainMenu.handleKey(this.pendingAction)) {
            return;
        }
        MenuButton pressed = null;
        MenuButton[] buttons = { campaignButton, raceButton, storyButton, hostButton, joinButton, helpButton,
                codeButton, buyButton, resetButton, optionsButton, creditsButton, exitButton };
        // There is no break, so if more than one button reports pressed, the last one in array
        // order wins.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isPressed()) {
                pressed = buttons[i];
            }
        }
        if (pressed == null) {
            return;
        }
        // Puts pendingAction back to the no-key value that tick also uses, so a later call does
        // not act on the same key again.
        this.pendingAction = Integer.MAX_VALUE;
        // Without the release the button would still report pressed, and the loop above would pick
        // it again on the next call.
        pressed.release();
        if (pressed == campaignButton) {
            this.gameView.enterCampaignMenu();
        } else if (pressed == raceButton) {
            this.gameView.enterQuickRace();
        } else if (pressed == storyButton) {
            this.gameView.enterStoryMode();
        } else if (pressed == hostButton) {
            this.gameView.enterLinkRace(true);
        } else if (pressed == joinButton) {
            this.gameView.enterLinkRace(false);
        } else if (pressed == helpButton) {
            this.gameView.showHelp();
        } else if (pressed == codeButton) {
            // The flag is set before setScreen. textInputMenu is not optionsMenu, so the override
            // lets this change through and waits for the entry to close.
            this.codeEntry = true;
            this.setScreen(this.textInputMenu);
        } else if (pressed == buyButton) {
            this.gameView.showOrderScreen();
        } else if (pressed == resetButton) {
            this.gameView.resetCampaignProgress();
        } else if (pressed == optionsButton) {
            this.setScreen(this.optionsMenu);
        } else if (pressed == creditsButton) {
            this.gameView.showCredits();
        } else {
            // The eleven other buttons are all matched above, so only exitButton reaches this
            // branch.
            this.gameView.stopLoop();
        }
    }

    /** The text entry closes to the options page; opened for the code, it hands the code over. */
    protected void setScreen(Container screen) {
        // Cleared here, before GameMenu switches screens, so tick can see the flag go from true to
        // false.
        if (this.codeEntry && screen == this.optionsMenu) {
            this.codeEntry = false;
            screen = this.mainMenu;
            // An empty entry just returns to mainMenu; handleUnlockCode receives only non-empty
            // text.
            if (this.textInput.getText().length() > 0) {
                this.gameView.handleUnlockCode(this.textInput.getText());
            }
        }
        super.setScreen(screen);
    }

    /** The credits page has nothing to focus: any select or back key leaves it. */
    public synchronized void tick(float delta) {
        if (this.currentScreen == this.creditsPage) {
            // Keys are handled here rather than through GameMenu: the return below skips
            // super.tick for any key while the credits page is shown.
            int command = keyToCommand(this.pendingAction);
            if (command == -11 || command == -5) {
                this.pendingAction = Integer.MAX_VALUE;
                this.setScreen(this.mainMenu);
            }
            return;
        }
        // Both values are read before super.tick, because closing the text entry inside it can
        // change profileName and clear codeEntry. Example: with profile "BI", the user types code
        // "XYZ" and the entry closes with "XYZ" as the name. The check below sees the flag drop,
        // writes "BI" back and saves it.
        String name = GameSettings.profileName;
        boolean enteringCode = this.codeEntry;
        super.tick(delta);
        if (enteringCode && !this.codeEntry) {
            // the text entry keeps what it closes with as the name: a code is not the name
            GameSettings.profileName = name;
            GameSettings.saveState();
        }
    }

    public void update(float delta) {
        super.update(delta);
        MediaPlayerBase.playTrack("/music/title.mid");
    }

    /** A passing message is drawn under the screen; over the menu it would be hidden, so it goes on top. */
    public void paint(Graphics g) {
        super.paint(g);
        // Drawn after super.paint so that the overlay lands on top of the menu.
        if (CommandQueue.isOverlayShown()) {
            CommandQueue.draw(g);
        }
    }

    public void drawBackground(Graphics g) {
        g.setColor(0x445533);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    public final void showMenu() {
        this.setScreen(this.mainMenu);
    }

    public final void disableContinue() {
        this.campaignButton.setEnabled(false);
    }

    public final void showAdScreen() {
        // Posts an empty body. A null reply skips parsing, and the dialog screen is shown either
        // way.
        byte[] ad = CryptoUtil.post(GameSettings.adRequestUrl, false, new byte[0]);
        if (ad != null) {
            GameSettings.parseAdResponse(new String(ad));
        }
        this.setScreen(this.dialogScreen);
    }

    public final void reloadAll() {
        // Rebuilds every control from scratch: new containers and buttons replace the old ones,
        // and the screen ends on the new mainMenu.
        this.buildScreens();
    }

    public final void refreshMenu() {
        this.setScreen(this.mainMenu);
    }

    public final void showIntro() {
        this.setScreen(this.mainMenu);
    }

    /** Focuses the campaign entry. */
    public final void showLevels() {
        this.mainMenu.setFocusIndex(1);
    }

    public final void showCredits() {
        this.setScreen(this.creditsPage);
    }
}
