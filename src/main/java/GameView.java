/*
 * Runs the game's single loop thread, which ticks a timer, steps the active screen and
 * CommandQueue, and draws each frame with a 3D pass and a 2D pass onto the canvas back buffer. Two
 * screen slots drive everything. activeScreen receives updates, painting and input, and
 * currentStage holds the gameplay screen that was built last; menuScreen holds the menu layer and
 * is rebuilt on most transitions. Transition methods null activeScreen, sleep briefly so the loop
 * stops stepping it, rebuild screens, and reassign activeScreen only at the end. A paused
 * CommandQueue takes over input and drawing, and a payment prompt driven by three flags claims
 * keys and pointer input before any screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Transform;

/**
 * Implements Runnable so that startGame can hand this instance to the loop thread it starts.
 */
public final class GameView extends GameCanvas implements Runnable {
    /**
     * Loop condition of run. startGame sets it, and stopLoop clears it; the loop then finishes its
     * current pass and the application is shut down.
     */
    private boolean running = false;
    private SceneRenderer renderer = null;
    private GameTimer gameTimer = null;
    /**
     * The gameplay screen built last. When activeScreen is this object, renderFrame skips the
     * rotated offscreen path and the queue overlays, and the stage paints alone.
     */
    private LevelLogic currentStage = null;
    /**
     * Holds a TitleScreen or a GameMenu depending on the point in the flow, and the casts below
     * assume the matching type. Transitions drop it with onLayoutChanged before replacing it.
     */
    private BaseScreen menuScreen = null;
    private BaseScreen activeScreen = null;
    private Thread gameThread = null;
    /**
     * Set while screens are rebuilt so run skips drawing for that pass. run clears it again after
     * every pass.
     */
    private boolean transitioning = false;
    /**
     * Normally the canvas graphics from getGraphics. renderFrame points it at the offscreen image
     * during a rotated frame and restores it before returning.
     */
    private Graphics backGraphics = null;
    /**
     * After initGame this is the same object as campaignMenu.
     */
    private MapScreen mainMenu = null;

    /**
     * Set for the length of a restart chain. It makes changeScene, leaveStage, enterStoryMode and
     * enterQuickRace keep the existing menu and queue instead of tearing them down.
     */
    private boolean silentReload = false;
    /**
     * Which kind of stage is running: 0 from changeScene, 1 a link race, 2 story mode, 3 a quick
     * race. leaveStage and restartCurrentStage branch on it.
     */
    private int stageMode = 0;
    private boolean skipSave = false;

    /**
     * Static and volatile so a write from another thread is seen by the drawing thread. Any value
     * above zero draws a progress box with message 182 plus the value, so 3 shows message 185.
     */
    public static volatile int loadingProgress = 0;
    /**
     * While true, keyPressed drops every key. Set by the leave and restart paths.
     */
    private boolean busy = false;
    /**
     * Set when changeScene queued the first-run messages. run then calls changeScene on every
     * pass, and the scene changes only once the queue has drained.
     */
    private boolean pendingConfirm = false;
    /**
     * While true, the screen is neither updated nor drawn, and keys and pointer input go to the
     * prompt handling.
     */
    private boolean paymentPrompt = false;
    /**
     * Tells run to post the prompt message once the queue is not paused. It is cleared after
     * posting, so the message is posted once per request.
     */
    private boolean paymentActive = false;
    /**
     * Chooses which message run posts: 69 when set, 67 otherwise.
     */
    private boolean paymentDone = false;
    /**
     * Text returned by the order server. A length above 1 reopens the payment prompt.
     */
    private String serverMessage = null;
    /**
     * Rotated frame target, clip height wide by clip width tall, so a 240x320 clip gives a 320x240
     * image.
     */
    private Image offscreenImage = null;
    private CampaignMenuScreen campaignMenu = null;
    public static boolean useCampaignMenu = true;
    /**
     * Set by showPauseMenu. With an odd orientation in screen state 25, the 3D pass runs only
     * while this is set.
     */
    private boolean cutsceneMode = false;
    /**
     * Created once at the clip size on first use and kept across frames.
     */
    private Image cutsceneImage = null;

    public GameView() {
        // false keeps key events flowing to keyPressed and keyReleased instead of suppressing the
        // game keys.
        super(false);
    }

    public final SceneRenderer getScene() {
        return renderer;
    }

    public final Graphics getBackBuffer() {
        return backGraphics;
    }

    /**
     * Draws one frame in this order: the screen background, the 3D pass inside
     * beginFrame/endFrame, the turned cutscene image, the 2D screen and queue layers, the loading
     * box, the soft keys, and finally the offscreen image turned back onto the canvas. run and
     * renderNow call it.
     */
    private void renderFrame() {
        backGraphics.setClip(0, 0, getWidth(), getHeight());
        // Keeps the canvas graphics so the swap to the offscreen buffer below can be undone at the
        // end.
        Graphics screenGraphics = backGraphics;

        // Rotated orientation: draw into an offscreen buffer with swapped dimensions
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            // The image is rebuilt whenever the canvas size changes, because its width must match
            // the clip height.
            if (offscreenImage == null || offscreenImage.getWidth() != backGraphics.getClipHeight()) {
                offscreenImage = Image.createImage(backGraphics.getClipHeight(),
                        backGraphics.getClipWidth());
            }
            backGraphics = offscreenImage.getGraphics();
        }

        // Catches a size change on any frame, even one sizeChanged missed, and updates
        // DisplayConfig and the renderer together.
        if (getHeight() != DisplayConfig.screenHeight
                || getWidth() != DisplayConfig.screenWidth) {
            DisplayConfig.screenHeight = getHeight();
            DisplayConfig.screenWidth = getWidth();
            resizeScene(getWidth(), getHeight());
        }

        // The background is skipped while the queue is paused with entries pending, or while the
        // payment prompt is up.
        if (activeScreen != null
                && (!CommandQueue.isPaused() || !CommandQueue.hasPending())
                && !paymentPrompt) {
            activeScreen.drawBackground(backGraphics);
        }

        // In state 25 with a rotated orientation, the 3D pass runs only in cutscene mode. It then
        // renders into cutsceneImage, which is drawn below, once made, turned by 270 degrees.
        if (LevelLogic.screenState != 25
                || cutsceneMode
                || GameSettings.getOrientation() == 0) {
            // beginFrame sits inside the try, so endFrame in the finally runs even when binding or
            // rendering throws, and the renderer is never left bound across frames.
            try {
                if (LevelLogic.screenState == 25
                        && cutsceneMode
                        && GameSettings.getOrientation() != 0) {
                    if (cutsceneImage == null) {
                        cutsceneImage = Image.createImage(
                                backGraphics.getClipWidth(), backGraphics.getClipHeight());
                    }
                    renderer.beginFrame(cutsceneImage.getGraphics());
                } else {
                    renderer.beginFrame(backGraphics);
                }

                if (LevelLogic.screenState == 25
                        && GameSettings.getOrientation() != 0) {
                    currentStage.renderPreview();
                } else if (activeScreen != null && activeScreen == currentStage) {
                    activeScreen.renderPreview();
                } else {
                    if (activeScreen != null
                            && (!CommandQueue.isPaused() || !CommandQueue.hasPending())) {
                        activeScreen.renderPreview();
                    }
                    // While paused, the queue does its own processing inside the bound 3D frame,
                    // after any screen preview.
                    if (CommandQueue.isPaused()) {
                        CommandQueue.processQueue();
                    }
                }
            } catch (Exception e) {
                logError(e);
            } finally {
                renderer.endFrame();
            }
        }

        if (LevelLogic.screenState == 25
                && GameSettings.getOrientation() != 0 && cutsceneImage != null) {
            backGraphics.drawRegion(cutsceneImage, 0, 0, cutsceneImage.getWidth(),
                    cutsceneImage.getHeight(), Sprite.TRANS_ROT270, 0, 0,
                    Graphics.TOP | Graphics.LEFT);
        }

        // A stage owns the whole 2D pass. Menus and other screens instead get the queue overlay
        // under them, when it is not paused, and the paused queue on top of them.
        if (activeScreen != null && activeScreen == currentStage && !paymentPrompt) {
            activeScreen.paint(backGraphics);
        } else {
            if (!CommandQueue.isPaused() && CommandQueue.isOverlayShown()) {
                CommandQueue.draw(backGraphics);
            }
            if (activeScreen != null
                    && (!CommandQueue.isPaused() || !CommandQueue.hasPending())
                    && !paymentPrompt) {
                activeScreen.paint(backGraphics);
            }
            if (CommandQueue.isPaused()) {
                CommandQueue.draw(backGraphics);
            }
            // The box is 100x16 and centred on the clip. On a 240x320 clip it starts at x 70, y
            // 153, and the text baseline sits at y 155.
            if (loadingProgress > 0) {
                backGraphics.setColor(0x777777);
                backGraphics
                        .fillRect(
                                backGraphics.getClipWidth() / 2 - 50,
                                backGraphics.getClipHeight() / 2 - 7,
                                100,
                                16);
                backGraphics.setColor(0x555555);
                backGraphics
                        .drawRect(
                                backGraphics.getClipWidth() / 2 - 50,
                                backGraphics.getClipHeight() / 2 - 7,
                                100,
                                16);
                byte[] text = DisplayConfig.getMessage(182 + loadingProgress);
                DisplayConfig.font.drawString(backGraphics, text,
                        (backGraphics.getClipWidth() - DisplayConfig.font.stringWidth(text)) / 2,
                        backGraphics.getClipHeight() / 2 - 5);
            }
        }

        // The soft keys appear only once run has posted the prompt message, which clears
        // paymentActive.
        if (paymentPrompt && !paymentActive) {
            Display.getDisplay().setLeftSoftKey(Display.leftLabel, -6);
            Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
            Display.drawSoftKeys(backGraphics, 0, DisplayConfig.screenHeight - 28);
        }

        // The canvas takes the back buffer's place again; a frame drawn into the offscreen buffer
        // goes onto it turned.
        backGraphics = screenGraphics;
        // Uses the same test as the swap at the top, so the offscreen image drawn here is the one
        // this frame rendered into.
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            try {
                backGraphics.drawRegion(offscreenImage, 0, 0,
                        offscreenImage.getWidth(), offscreenImage.getHeight(),
                        Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                // swallow
            }
        }
    }

    /**
     * Draws and flushes at once on the calling thread. changeScene and leaveStage use it to show a
     * frame before heavy rebuilding.
     */
    public static void renderNow() {
        KORa.gameView.renderFrame();
        KORa.gameView.flushGraphics();
    }

    /**
     * Each pass ticks the timer, posts any pending payment message, steps the screen and the
     * queue, retries a pending scene change, draws unless a transition is under way, and then
     * sleeps briefly.
     */
    public final void run() {
        while (running) {
            try {
                gameTimer.tick();
                // Waits until the queue is not paused, then locks it and posts the message chosen
                // by paymentDone. Clearing paymentActive makes this happen once per request.
                if (paymentActive && !CommandQueue.isPaused()) {
                    CommandQueue.setLocked(true);
                    if (!paymentDone) {
                        CommandQueue.enqueueNow(67);
                    } else {
                        CommandQueue.enqueueNow(69);
                    }
                    CommandQueue.setBusy(false);
                    paymentActive = false;
                }

                // GameTimer.elapsed is in milliseconds, so 40 ms gives dt 0.04 seconds.
                float dt = gameTimer.elapsed / 1000f;
                // The labelled block lets the long-gap case skip both the update and the queue
                // step while still drawing the frame.
                step: {
                    if (activeScreen != null && !CommandQueue.isPaused() && !paymentPrompt) {
                        if (activeScreen == currentStage
                                && LevelLogic.currentScreenId() == 24) {
                            // After a gap longer than one second on screen 24, the update is
                            // skipped and pauseIfRacing runs instead.
                            if (dt > 1) {
                                pauseIfRacing();
                                break step;
                            }
                        }
                        activeScreen.update(dt);
                        // Pointer state is cleared after each update, so a press is seen by one
                        // update only.
                        activeScreen.clearPointer();
                    }
                    // The queue steps even when no screen is active, so queued messages keep
                    // running during transitions.
                    CommandQueue.update(dt);
                    if (pendingConfirm) {
                        changeScene(false);
                    }
                }
                if (!transitioning) {
                    renderFrame();
                    flushGraphics();
                }
                transitioning = false;
                // The short sleep and the yield give the event thread time to deliver keys and
                // pointer events between frames.
                Thread.sleep(1);
                Thread.yield();
            } catch (InterruptedException e) {
                logError(e);
            }
        }
        // After the loop ends, the flag is cleared and the application is torn down through
        // KORa.die.
        stopLoop();
        KORa.die();
    }

    /**
     * Prints the message, the exception text and the stack trace to standard output.
     */
    private static void logError(Exception e) {
        System.out.println(e.getMessage());
        System.out.println(e);
        e.printStackTrace();
    }

    /**
     * For odd orientations outside a stage, width and height are swapped, so a 240x320 canvas is
     * set up as 320x240.
     */
    public final void sizeChangedMainApp(int w, int h) {
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            DisplayConfig.setSize(h, w);
            resizeScene(h, w);
        } else {
            DisplayConfig.setSize(w, h);
            resizeScene(w, h);
        }
    }

    private void resizeScene(int w, int h) {
        renderer.resize(w, h, 90.0F);
    }

    /**
     * The order matters. The renderer must exist before sizeChanged resizes it, the back buffer is
     * taken after full screen mode is set, and the thread starts last, once every field it reads
     * is set.
     */
    public final void startGame() {
        try {
            // The property value is not kept, and any exception from the lookup is ignored.
            KORa.self.getAppProperty("Key");
        } catch (Exception e) {
        }
        running = true;
        DisplayConfig.init(this);
        renderer = new SceneRenderer();
        // The Graphics3D properties table holds numTextureUnits as an Integer, which is unwrapped
        // here.
        DisplayConfig.textureUnits = ((Integer) Graphics3D
                .getProperties().get("numTextureUnits")).intValue();
        this.setFullScreenMode(true);
        backGraphics = getGraphics();
        gameTimer = new GameTimer();
        // This first sizeChanged call raises the counter to 1, so it goes through to
        // sizeChangedMainApp.
        sizeChanged(backGraphics.getClipWidth(), backGraphics.getClipHeight());
        // The first screen the loop steps and draws, until initGame installs the title.
        activeScreen = new PreviewScreen(this);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * run posts message 67 once the queue is free, and renderFrame then shows the soft keys.
     */
    public final void showOrderScreen() {
        paymentPrompt = true;
        paymentActive = true;
    }

    /**
     * Unlocks the queue first so the menu can take input. The cast assumes the title screen is the
     * current menu layer.
     */
    public final void returnToMenu() {
        CommandQueue.setLocked(false);
        ((TitleScreen) menuScreen).showMenu();
    }

    /**
     * The same prompt as showOrderScreen, except that paymentDone makes run post message 69.
     */
    public final void showPurchaseComplete() {
        paymentPrompt = true;
        paymentActive = true;
        paymentDone = true;
    }

    /**
     * Builds the request as opcode byte 111, the product id, and the device SMS centre property,
     * then posts it encoded. If that property is absent, writeUTF throws on the null and the catch
     * path queues message 15 and returns to the menu. A reply that is not OK queues message 15
     * only.
     */
    public final void sendOrder(String productId) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeByte(111);
            dos.writeUTF(productId);
            dos.writeUTF(System.getProperty("wireless.messaging.sms.smsc"));
            byte[] response = CryptoUtil.post(GameSettings.orderUrl, true,
                    ByteEncoder.encode(baos.toByteArray()));
            dos.close();
            baos.close();
            ByteArrayInputStream bais = new ByteArrayInputStream(response);
            DataInputStream dis = new DataInputStream(bais);
            // compareTo returns 0 only for an exact "OK".
            if (GameSettings.readByteString(dis).compareTo("OK") == 0) {
                // The reply after "OK" holds one int-prefixed string and then three byte-prefixed
                // strings, and they must be read in this order.
                String statusMsg = GameSettings.readIntString(dis);
                serverMessage = GameSettings.readByteString(dis);
                GameSettings.readByteString(dis); // unused
                GameSettings.readByteString(dis); // unused
                CommandQueue.enqueueText(statusMsg);
                // A server message longer than one character reopens the prompt; otherwise control
                // goes back to the menu.
                if (serverMessage.length() > 1) {
                    paymentPrompt = true;
                    paymentActive = true;
                } else {
                    returnToMenu();
                }
            } else {
                CommandQueue.enqueueNow(15);
            }
        } catch (Exception e) {
            CommandQueue.enqueueNow(15);
            returnToMenu();
        }
    }

    /**
     * Does nothing until initGame has built the map. Message 26 follows a reset.
     */
    public final void resetCampaignProgress() {
        if (mainMenu != null) {
            mainMenu.resetProgress();
            CommandQueue.enqueueNow(26);
        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys are ignored while a leave or restart is rebuilding screens.
        if (busy) return;

        // While the payment prompt is up, it takes every key. Command -11 cancels; the select keys
        // open the order page and send the order. No other handler sees the key.
        if (!CommandQueue.isPaused() && paymentPrompt) {
            // The key is turned into a menu command only to detect -11.
            int action = GameMenu.keyToCommand(keyCode);
            if (action == -11) {
                paymentPrompt = false;
                returnToMenu();
                return;
            }
            // Keys -5 and -6 and the FIRE game action all count as select.
            if (DisplayConfig.mapKey(keyCode) == -5
                    || DisplayConfig.mapKey(keyCode) == -6
                    || DisplayConfig.getGameAction(keyCode) == Canvas.FIRE) {
                // The prompt is cleared before sendOrder, so a reply that reopens the prompt keeps
                // it open.
                CommandQueue.setLocked(false);
                try {
                    // Failure to open the page is ignored, and the order is still sent.
                    KORa.self.platformRequest("http://game.example/order");
                } catch (ConnectionNotFoundException e) {
                }
                paymentPrompt = false;
                sendOrder("KORa_1.1.1");
            }
            return;
        }

        // A paused queue takes keys ahead of the active screen.
        if (CommandQueue.isPaused()) {
            CommandQueue.handleKey(keyCode);
        } else if (activeScreen != null) {
            activeScreen.keyPressed(keyCode);
        }
    }

    /**
     * Releases skip the busy and prompt checks, so they always reach the queue or the screen.
     */
    protected final void keyReleased(int keyCode) {
        if (CommandQueue.isPaused()) {
            CommandQueue.releaseKey(keyCode);
        } else if (activeScreen != null) {
            activeScreen.keyReleased(keyCode);
        }
    }

    /**
     * The loop sees the cleared flag at its next check; the current pass still completes.
     */
    public final void stopLoop() {
        running = false;
    }

    public static void quit() {
        KORa.gameView.stopLoop();
    }

    /** Shows the prompt of enabled lines that the map armed; the map takes its keys. */
    public final void showUnlockPrompt() {
        CommandQueue.setEnabled(true);
    }

    /**
     * transitioning stops run from drawing the half-switched state once. The timer is ticked after
     * the switch, as run does at the start of each pass.
     */
    public final void enterMenu() {
        menuScreen.hideScreen();
        transitioning = true;
        mainMenu.showScreen();
        activeScreen = mainMenu;
        gameTimer.tick();
    }

    /**
     * Same as enterMenu, but it also marks the campaign map as the menu in use.
     */
    public final void enterCampaignMenu() {
        menuScreen.hideScreen();
        transitioning = true;
        campaignMenu.showScreen();
        activeScreen = campaignMenu;
        gameTimer.tick();
        useCampaignMenu = true;
    }

    public final void showTitleScreen() {
        activeScreen = menuScreen;
    }

    /**
     * Passing false is ignored by changeScene, so this acts as a normal scene change.
     */
    public final void reloadScreen() {
        changeScene(false);
    }

    public final void enterMainMenu() {
        mainMenu.showScreen();
        activeScreen = mainMenu;
    }

    /**
     * Builds the stage named by LevelLogic.screenType. Unless silentReload is set, it first
     * handles the first-run messages and then tears down and rebuilds the menu layer. The
     * parameter is not read.
     */
    public final void changeScene(boolean reload) {
        try {
            if (!silentReload) {
                // On the first run from the map, it queues a message series and returns without
                // changing scene. Table index 1 queues 33, 63, 41, 34, 36, 37, 46, 38, and index 4
                // queues 33, 63, 41, 35, 36, 37, 38.
                if (activeScreen == mainMenu && GameSettings.getFirstRun()) {
                    CommandQueue.enqueueNow(33);
                    CommandQueue.enqueueNow(63);
                    CommandQueue.enqueueNow(41);
                    CommandQueue.enqueueNow(GameSettings.getTableIndex() < 3
                            ? 34 : 35);
                    CommandQueue.enqueueNow(36);
                    CommandQueue.enqueueNow(37);
                    if (GameSettings.getTableIndex() < 2) {
                        CommandQueue.enqueueNow(46);
                    }
                    CommandQueue.enqueueNow(38);
                    pendingConfirm = true;
                    GameSettings.setFirstRunDone();
                    return;
                }
                // Returns on every call until the queue has no pending entries; run keeps calling
                // in the meantime.
                if (pendingConfirm) {
                    if (CommandQueue.pendingCount() > 0) return;
                    pendingConfirm = false;
                }
                // Shows a last frame before the screens are torn down.
                renderNow();
            }

            stageMode = 0;
            // Nulling activeScreen and sleeping 100 ms lets the loop thread, which checks for
            // null, finish any pass using the old screen before it is hidden.
            activeScreen = null;
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
            menuScreen.hideScreen();
            transitioning = true;
            if (!silentReload) {
                // A full rebuild clears the queue, unloads the campaign map and replaces the title
                // with a GameMenu; a silent reload keeps all three.
                CommandQueue.clear();
                if (campaignMenu != null) {
                    campaignMenu.unload();
                }
                menuScreen.onLayoutChanged();
                menuScreen = null;
                if (!GameSettings.unlocked) {
                    // Garbage collection is requested only while GameSettings.unlocked is false.
                    System.gc();
                }
                menuScreen = new GameMenu(this);
            }

            // The stage is the map's selected race, the one submitResult files its result under;
            // a quick race, the story or a link race leaves these fields on a course of its own.
            campaignMenu.prepareLevel();
            // A type from 0 to 6 picks the stage class; any other value builds no new stage.
            if (LevelLogic.screenType == 0) {
                currentStage = new IntroScreen(this);
            } else if (LevelLogic.screenType == 1) {
                currentStage = new LevelLogic(this);
            } else if (LevelLogic.screenType == 2) {
                currentStage = new OptionScreen(this);
            } else if (LevelLogic.screenType == 3) {
                currentStage = new ShopScreen(this);
            } else if (LevelLogic.screenType == 4) {
                currentStage = new ArenaScreen(this);
            } else if (LevelLogic.screenType == 5) {
                currentStage = new BattleScreen(this);
            } else if (LevelLogic.screenType == 6) {
                currentStage = new TutorialScreen(this);
            }
            // activeScreen is assigned last, after onEnter and the timer tick, so the loop never
            // steps a stage that has not been entered.
            currentStage.onEnter();
            transitioning = false;
            gameTimer.tick();
            activeScreen = currentStage;
            resizeScene(DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the queue and locks it.
     */
    public static void lockQueue() {
        CommandQueue.clear();
        CommandQueue.setLocked(true);
    }

    /**
     * Builds a new HelpScreen on each call and makes it active.
     */
    public final void showHelp() {
        activeScreen = new HelpScreen(this);
    }

    public final void enterStage() {
        activeScreen = new LoadingScreen(this);
    }

    /**
     * Sets up the title, the renderer size and the campaign map, which is loaded from its resource
     * path and also used as mainMenu.
     */
    public final void initGame() {
        try {
            menuScreen = new TitleScreen(this);
            activeScreen = menuScreen;
            resizeScene(DisplayConfig.screenWidth, DisplayConfig.screenHeight);
            campaignMenu = new CampaignMenuScreen(this, "/campaign/deluxe");
            mainMenu = campaignMenu;
            useCampaignMenu = true;
            // Without quick start, the queue gets messages 0 and 4 and is locked while the title
            // shows the intro and the levels. With quick start, a stored user name opens the
            // purchase-complete prompt.
            if (!GameSettings.getQuickStart()) {
                CommandQueue.clear();
                CommandQueue.enqueueNow(0);
                CommandQueue.enqueueNow(4);
                CommandQueue.setLocked(true);
                ((TitleScreen) menuScreen).showIntro();
                ((TitleScreen) menuScreen).showLevels();
            } else {
                if (GameSettings.hasUserName()) {
                    showPurchaseComplete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showCredits.
     */
    public final void retryAction() {
        showCredits();
    }

    /**
     * Queues message 45 and has the title show its credits; the cast assumes the title is the
     * current menu layer.
     */
    public final void showCredits() {
        CommandQueue.enqueueNow(45);
        ((TitleScreen) menuScreen).showCredits();
    }

    public final void restartStage() {
        resetToTitle();
    }

    /**
     * Always queues message 10 and dismisses the queue. Only the first call, while quick start is
     * off, turns quick start on, saves it and rebuilds the title.
     */
    public final void resetToTitle() {
        CommandQueue.enqueueNow(10);
        CommandQueue.dismiss();
        if (!GameSettings.getQuickStart()) {
            GameSettings.setQuickStart(true);
            GameSettings.saveState();
            resetGameScreen();
        }
    }

    /**
     * Queues message 9 ahead of the steps in resetToTitle.
     */
    public final void resetAfterCancel() {
        CommandQueue.enqueueNow(9);
        resetToTitle();
    }

    /**
     * Returns from the menu layer to the paused stage and shows it again.
     */
    public final void resumeStage() {
        menuScreen.clearPointer();
        menuScreen.hideScreen();
        activeScreen = currentStage;
        activeScreen.showScreen();
    }

    /**
     * busy blocks keys for the whole restart. Mode 1 restarts in place. Modes 0, 2 and 3 leave the
     * stage, then re-enter it the way it was first entered.
     */
    public final void restartCurrentStage() {
        try {
            busy = true;
            // Mode 1 belongs to a LinkCallback stage, set by enterLinkRace.
            if (stageMode == 1) {
                ((LinkCallback) currentStage).restartRace();
            } else if (stageMode == 0
                    || stageMode == 2
                    || stageMode == 3) {
                // silentReload is set for the whole chain, so leaveStage and the follow-up call
                // skip rebuilding the menu. It is cleared afterwards.
                silentReload = true;
                leaveStage();
                if (stageMode == 0) {
                    changeScene(false);
                } else if (stageMode == 2) {
                    enterStoryMode();
                } else if (stageMode == 3) {
                    enterQuickRace();
                }
                silentReload = false;
            }
            busy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings a link race back to its stage without rebuilding it, with keys blocked throughout.
     * The 100 ms sleep after nulling activeScreen lets the loop pass finish first.
     */
    public final void restartLinkRace() {
        busy = true;
        silentReload = true;
        activeScreen = null;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ((GameMenu) menuScreen).setOverlay(null);
        ((LinkCallback) currentStage).restoreScreen();
        if (!GameSettings.unlocked) {
            System.gc();
        }
        gameTimer.tick();
        activeScreen = currentStage;
        busy = false;
    }

    /**
     * skipSave covers only the leaveStage call and is cleared again right after.
     */
    public final void leaveStageUnsaved() {
        skipSave = true;
        leaveStage();
        skipSave = false;
    }

    /**
     * Screen state 21 is set first on every path, including the link race one.
     */
    public final void leaveStage() {
        LevelLogic.screenState = 21;
        busy = true;

        // Link races take the lighter path, which does not touch campaign progress.
        if (stageMode == 1) {
            leaveLinkRace();
            return;
        }

        // The 100 ms sleep lets the loop thread stop using the stage before it is paused.
        activeScreen = null;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ((GameMenu) menuScreen).setOverlay(null);

        int result = 0;
        // The best time, best place and win are read before onPause and before currentStage is
        // nulled below.
        int bestTime = currentStage.bestTime(campaignMenu.getSavedScore());
        int bestPlace = currentStage.bestPlace(campaignMenu.getSavedBonus());
        boolean won = currentStage.wonCampaignRace();
        // onPause comes after the three reads, so the results are taken from the running stage.
        currentStage.onPause();

        // With silentReload set, the menu and the stage are kept and activeScreen stays null,
        // leaving the caller to build the next screen.
        if (!silentReload) {
            menuScreen.onLayoutChanged();
            menuScreen = null;
            currentStage = null;
            System.gc();
            try {
                // An OutOfMemoryError while unloading is ignored so the result can still be
                // submitted.
                campaignMenu.unload();
            } catch (OutOfMemoryError e) {
            }
            // skipSave, set by leaveStageUnsaved, leaves progress unchanged. result then stays 0, so
            // nothing is queued.
            if (!skipSave) {
                result = campaignMenu.submitResult(bestTime, bestPlace, won);
            }
            System.gc();
            // A fresh title screen is built after the collection, once the old layers have been
            // dropped.
            menuScreen = new TitleScreen(this);

            // A stage from changeScene goes back to the campaign map. Any other mode goes to the
            // title, and a quick race also shows the ad screen first.
            if (stageMode == 0) {
                if (!useCampaignMenu) {
                    ((TitleScreen) menuScreen).disableContinue();
                }
                // A positive result is queued as a message id. Results -1 to -5 each queue one or
                // two model entries with a placed transform, so -2 uses model 2 at depth -2.4 with
                // a 235 degree turn for messages 39 and 42.
                if (result != 0) {
                    if (result > 0) {
                        CommandQueue.enqueueNow(result);
                    } else if (result == -1) {
                        // postTranslate and postRotate multiply on the right, so a vertex is
                        // turned about z first, then about x, then about y, and translated last.
                        Transform transform = new Transform();
                        transform.setIdentity();
                        transform.postTranslate(0.0F, -0.55F, -2.6F);
                        transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                        transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
                        transform.postRotate(300.0F, 0.0F, 0.0F, 1.0F);
                        CommandQueue.enqueueModel(
                                47,
                                TitleScreen.modelSet.getModel(0, 0.0F),
                                transform);
                        CommandQueue.enqueueModel(
                                48,
                                TitleScreen.modelSet.getModel(0, 0.0F),
                                transform);
                    } else if (result == -2) {
                        Transform transform = new Transform();
                        transform.setIdentity();
                        transform.postTranslate(0.0F, -0.55F, -2.4F);
                        transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                        transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
                        transform.postRotate(235.0F, 0.0F, 0.0F, 1.0F);
                        CommandQueue.enqueueModel(
                                39,
                                TitleScreen.modelSet.getModel(2, 0.0F),
                                transform);
                        CommandQueue.enqueueModel(
                                42,
                                TitleScreen.modelSet.getModel(2, 0.0F),
                                transform);
                    } else if (result == -3) {
                        Transform transform = new Transform();
                        transform.setIdentity();
                        transform.postTranslate(0.0F, -0.55F, -2.5F);
                        transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                        transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
                        transform.postRotate(125.0F, 0.0F, 0.0F, 1.0F);
                        CommandQueue.enqueueModel(
                                43,
                                TitleScreen.modelSet.getModel(3, 0.0F),
                                transform);
                    } else if (result == -4) {
                        Transform transform = new Transform();
                        transform.setIdentity();
                        transform.postTranslate(0.0F, -0.55F, -2.5F);
                        transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                        transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
                        transform.postRotate(125.0F, 0.0F, 0.0F, 1.0F);
                        CommandQueue.enqueueModel(
                                73,
                                TitleScreen.modelSet.getModel(5, 0.0F), transform);
                    } else if (result == -5) {
                        Transform transform = new Transform();
                        transform.setIdentity();
                        transform.postTranslate(0.0F, -0.55F, -2.5F);
                        transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                        transform.postRotate(90.0F, 1.0F, 0.0F, 0.0F);
                        transform.postRotate(125.0F, 0.0F, 0.0F, 1.0F);
                        CommandQueue.enqueueModel(
                                74,
                                TitleScreen.modelSet.getModel(6, 0.0F), transform);
                    }
                    // Draws the queued result at once, before the map is shown.
                    renderNow();
                }
                campaignMenu.showScreen();
                activeScreen = campaignMenu;
            } else {
                if (stageMode == 3) {
                    ((TitleScreen) menuScreen).showAdScreen();
                }
                activeScreen = menuScreen;
            }
        }
        // Cleared only on this path and in leaveLinkRace; a silent leave also reaches it.
        busy = false;
    }

    /**
     * Pauses the link stage, rebuilds the title and reloads the map images without submitting any
     * result.
     */
    public final void leaveLinkRace() {
        busy = true;
        activeScreen = null;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        ((GameMenu) menuScreen).setOverlay(null);
        currentStage.onPause();
        menuScreen.onLayoutChanged();
        menuScreen = null;
        System.gc();
        menuScreen = new TitleScreen(this);
        mainMenu.loadImages();
        activeScreen = menuScreen;
        busy = false;
    }

    /**
     * activeScreen moves to the title before the stage is paused, so the loop stops stepping the
     * stage first.
     */
    public final void switchToCharacter() {
        ((GameMenu) menuScreen).setOverlay(null);
        ((TitleScreen) menuScreen).reloadAll();
        activeScreen = menuScreen;
        currentStage.onPause();
        System.gc();
    }

    /**
     * Only orientation 0 shows the stage under the menu overlay. Setting cutsceneMode lets the 3D
     * pass run in state 25 for rotated orientations.
     */
    public final void showPauseMenu() {
        activeScreen.hideScreen();
        cutsceneMode = true;
        if (GameSettings.getOrientation() == 0) {
            ((GameMenu) menuScreen).setOverlay(currentStage);
        } else {
            ((GameMenu) menuScreen).setOverlay(null);
        }
        activeScreen = menuScreen;
        activeScreen.showScreen();
    }

    /**
     * Hides the current screen and brings the menu layer back in its place.
     */
    public final void returnFromOverlay() {
        activeScreen.clearPointer();
        activeScreen.hideScreen();
        activeScreen = menuScreen;
        activeScreen.showScreen();
    }

    /**
     * Both fields refer to the same map after initGame, so in practice the flag only matters if
     * mainMenu is reassigned.
     */
    public final MapScreen getActiveMenu() {
        if (useCampaignMenu) {
            return campaignMenu;
        }
        return mainMenu;
    }

    /**
     * Mode 2 builds an EndingScreen. On a silent restart the ending is started directly, before
     * onEnter.
     */
    public final void enterStoryMode() {
        stageMode = 2;
        activeScreen = null;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        menuScreen.hideScreen();
        transitioning = true;

        if (!silentReload) {
            mainMenu.unload();
            menuScreen.onLayoutChanged();
            menuScreen = null;
            if (!GameSettings.unlocked) {
                System.gc();
            }
            menuScreen = new GameMenu(this);
        }

        currentStage = new EndingScreen(this);
        if (silentReload) {
            ((EndingScreen) currentStage).startEnding();
        }
        currentStage.onEnter();
        transitioning = false;
        gameTimer.tick();
        activeScreen = currentStage;
    }

    /**
     * Mode 1 switches straight to a new link stage, with no sleep and no menu rebuild.
     */
    public final void enterLinkRace(boolean host) {
        stageMode = 1;
        activeScreen = null;
        currentStage = new LinkCallback(this, host);
        currentStage.onEnter();
        transitioning = false;
        gameTimer.tick();
        activeScreen = currentStage;
    }

    /**
     * Mode 3 chooses its stage from SelectScreen.screenType: 0 and 1 build a SelectScreen of that
     * type, and 2 builds a BonusScreen.
     */
    public final void enterQuickRace() {
        stageMode = 3;
        activeScreen = null;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        if (!silentReload) {
            mainMenu.unload();
            menuScreen.onLayoutChanged();
            menuScreen = null;
            if (!GameSettings.unlocked) {
                System.gc();
            }
            menuScreen = new GameMenu(this);
        }

        if (SelectScreen.screenType == 0) {
            currentStage = new SelectScreen(this, 0);
        } else if (SelectScreen.screenType == 1) {
            currentStage = new SelectScreen(this, 1);
        } else if (SelectScreen.screenType == 2) {
            currentStage = new BonusScreen(this);
        }

        currentStage.onEnter();
        transitioning = false;
        gameTimer.tick();
        activeScreen = currentStage;
    }

    public final BaseScreen getMenuLayer() {
        return menuScreen;
    }

    /**
     * Rebuilds the menu layer unless silentReload is set, and always clears silentReload at the
     * end.
     */
    public final void resetSceneAfterTransition() {
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        if (!silentReload) {
            menuScreen.hideScreen();
            transitioning = true;
            mainMenu.unload();
            menuScreen.onLayoutChanged();
            menuScreen = null;
            if (!GameSettings.unlocked) {
                System.gc();
            }
            menuScreen = new GameMenu(this);
        }
        silentReload = false;
    }

    /**
     * Only a code accepted by sendLogin rebuilds the title and refreshes the map and the title
     * menu.
     */
    public final void handleUnlockCode(String code) {
        if (GameSettings.sendLogin(code)) {
            resetGameScreen();
            mainMenu.refresh();
            ((TitleScreen) menuScreen).refreshMenu();
        }
    }

    /**
     * activeScreen is nulled first, so the loop skips the title while it is being replaced.
     */
    public final void resetGameScreen() {
        activeScreen = null;
        menuScreen.onLayoutChanged();
        menuScreen = null;
        if (!GameSettings.unlocked) {
            System.gc();
        }
        menuScreen = new TitleScreen(this);
        activeScreen = menuScreen;
    }

    /**
     * For odd orientations outside a stage, pointer input is turned back into the rotated frame: x
     * becomes y, and y becomes the clip width minus x. With a clip width of 240, a touch at (40,
     * 100) becomes (100, 200).
     */
    protected final void pointerDragged(int x, int y) {
        // Coordinate transform if needed
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            int tmpX = x;
            x = y;
            y = backGraphics.getClipWidth() - tmpX;
        }

        // Once the prompt message is posted, drags are dropped.
        if (paymentPrompt && !paymentActive) {
            return;
        }

        if (CommandQueue.isPaused()) {
            CommandQueue.handlePointerDrag(x, y);
        } else if (activeScreen != null) {
            activeScreen.onPointerDragged(x, y);
        }
    }

    protected final void pointerPressed(int x, int y) {
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            int tmpX = x;
            x = y;
            y = backGraphics.getClipWidth() - tmpX;
        }

        if (paymentPrompt && !paymentActive) {
            return;
        }

        // Presses reset the text buffer and make sure settings data is loaded. A paused queue
        // receives no presses, only drags and releases.
        TextBuffer.clear();
        GameSettings.ensureDataLoaded();

        if (!CommandQueue.isPaused() && activeScreen != null) {
            activeScreen.onPointerPressed(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (GameSettings.getOrientation() % 2 == 1 && activeScreen != currentStage) {
            int tmpX = x;
            x = y;
            y = backGraphics.getClipWidth() - tmpX;
        }

        if (paymentPrompt && !paymentActive) {
            // While the prompt's soft keys are shown, 50-pixel corner zones act as keys:
            // bottom-left sends -202 and bottom-right sends -203 through keyPressed.
            if (x < 50 && y > DisplayConfig.screenHeight - 50) {
                keyPressed(-202);
            }
            if (x > DisplayConfig.screenWidth - 50 && y > DisplayConfig.screenHeight - 50) {
                keyPressed(-203);
            }
            return;
        }

        if (CommandQueue.isPaused()) {
            CommandQueue.handlePointerRelease(x, y);
        } else if (activeScreen != null) {
            activeScreen.onPointerReleased(x, y);
        }
    }

    /**
     * Opens the pause menu only when the active stage is on screen 24.
     */
    public final void pauseIfRacing() {
        if (activeScreen == currentStage
                && LevelLogic.currentScreenId() == 24) {
            showPauseMenu();
        }
    }

    /**
     * Losing visibility pauses a running race through the same check.
     */
    protected final void hideNotify() {
        pauseIfRacing();
    }

    // --- VServ ad SDK ---
    static int vservDisplaybleSet;
    /**
     * Rebuilt with the ad settings each time the request succeeds.
     */
    static Hashtable configHashTable;

    /**
     * Per MIDP, platformRequest returns true when the application must exit before the request is
     * served; only then is the ad manager built and asked to show at the end. Exceptions are
     * ignored.
     */
    public static void showVservAd() {
        try {
            if (KORa.self.platformRequest("http://game.example/pay")) {
                configHashTable = new Hashtable();
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
                configHashTable.put("supportedScreens",
                        "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdTemplate", "staticAd_end.txt");
                configHashTable.put("showAds", "true");
                VservManager vservManager = new VservManager(KORa.self, configHashTable);
                vservManager.showAtEnd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The counter counts every size change. Only the second one is dropped, so the first, from
     * startGame, and the third and later ones are all forwarded.
     */
    public final void sizeChanged(int w, int h) {
        vservDisplaybleSet++;
        if (vservDisplaybleSet == 2) return;
        sizeChangedMainApp(w, h);
    }
}
