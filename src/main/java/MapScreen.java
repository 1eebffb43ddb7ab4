/*
 * Shows a scrollable world map of level nodes, each offering links that become playable as the
 * player's star total grows. load reads a binary map resource into the node, item, message and
 * link tables, loadProgress restores cleared flags and saved results from a record store, and
 * refreshNodes works out which nodes are visible and fills nodeLinks for each. Key and pointer
 * handlers move the selection, open a preview and an optional item choice, and set startLevel;
 * update then turns that into prepareLevel, which fills static LevelLogic fields, and a stage
 * switch. submitResult writes a finished level back, may award stars or items, recomputes
 * visibility and saves. Newly revealed nodes and unlocked items are stacked in pendingNodes and
 * actionQueue, and paint and renderPreview show the top entry until a key dismisses it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class MapScreen extends BaseScreen {
    protected Image mapImage = null;
    protected Image starIcon = null;
    protected Image questionIcon = null;
    /**
     * Map offset as currently drawn. update moves it toward offsetX/offsetY each frame. It is a
     * float so that small per-frame steps add up instead of being truncated away.
     */
    private float scrollX = 0.0F;
    private float scrollY = 0.0F;
    /**
     * Target map offset, set by centerCamera or by dragging. clampCamera keeps it within the range
     * where the map image still covers the screen.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Distance from the drawn offset to the target, taken when the target was set. update uses it
     * as a fixed speed, so one move takes scrollTime units of delta however far it goes.
     */
    private int deltaX = 0;
    private int deltaY = 0;
    private float scrollTime = 0.5F;
    private int levelCount = 0;
    // per node: x, y, visible link count (-1 = hidden), uncleared link count, lowest required stars
    private int[][] nodes = null;
    private String[] nodeNames = null;
    private String[] levelFiles = null;
    /**
     * Bit set per node, read bit by bit through hasFlag. renderPreview uses flags 2 to 4 to pick
     * the tile image for a revealed node.
     */
    private int[] nodeFlags = null;
    private int[] nodeStars = null;
    /**
     * Boss nodes draw the question-mark icon and a fixed-height reward panel instead of a link
     * list. Clearing one of their links unlocks an item instead of adding stars.
     */
    private boolean[] nodeBoss = null;
    /**
     * Animation frame for the selected node's icon. It bounces between 0.2 and 3.8, and truncating
     * it gives frame offsets 0 to 3.
     */
    private float pulseFrame = 0.5F;
    /**
     * Index into nodes. Every value is read as a row of nodeLinks, so it should point at a visible
     * node.
     */
    private int selectedNode = 0;
    private int pulseDirection = 1;
    protected int linkCount = 0;
    // per link: level type, node, required stars, reward, level parameter, two saved results, one more saved value
    private int[][] links = null;
    private boolean[] linkCleared = null;
    /**
     * Set to false whenever submitResult changes a link's stored score or bonus. The flag is
     * persisted alongside the results.
     */
    private boolean[] linkSaved = null;
    private int unusedCounter = 0;
    /**
     * Sum of star rewards from cleared non-boss links, plus one for each boss reward that maps to
     * item 1. It decides which links are eligible.
     */
    protected int totalStars = 0;
    /**
     * drawBackground draws nothing unless this is at least 3.
     */
    private byte screenState = 3;
    protected Font2 smallFont = null;
    protected Font2 boldFont = null;
    /**
     * For each visible node, the indexes of its eligible links in display order: uncleared first,
     * then cleared. Hidden nodes hold null. selectedOption is a row in this array, so the array
     * must be read before refreshNodes rebuilds it.
     */
    private int[][] nodeLinks = null;
    /**
     * Caps the number of rows the node panel's height allows for, and the size centerCamera
     * reserves for it.
     */
    private int maxVisibleLinks = 7;
    private int selectedOption = 0;
    /**
     * Resource path prefix. The map table is read from basePath plus ".000", and levels are given
     * basePath plus ".001".
     */
    protected String basePath = null;
    public String recordStoreName = "KORa_score";
    /**
     * True only after loadImages finishes without an IOException. Input, update and background
     * drawing are skipped while it is false.
     */
    protected boolean ready = false;
    private boolean painting = false;
    /**
     * Holds the count of cleared non-boss links during refreshNodes, then updatePercent turns it
     * into a percentage.
     */
    protected int completionPercent = 0;
    private Image levelPreview = null;
    private int itemCount = 0;
    /**
     * Per-item values read from the map table, one fewer than itemCount. The last entry stays 0.
     */
    private int[] itemUnlockTable = null;
    /**
     * Star total at the end of the previous refreshNodes call. It is static, so it carries over
     * between instances. A node, message or unlock prompt is revealed only when its star
     * requirement lies above this value, which shows each reveal once. It starts at the maximum
     * int so that nothing counts as newly passed before the first refresh.
     */
    private static int lastRevealed = Integer.MAX_VALUE;
    /**
     * Stack of nodes revealed by refreshNodes. paint, renderPreview and keyPressed all work on
     * entry pendingCount - 1.
     */
    protected int[] pendingNodes = null;
    protected int pendingCount = 0;
    /**
     * Stack of items unlocked by unlockReward. It is shown before the pending nodes, last pushed
     * first.
     */
    protected int[] actionQueue = null;
    protected int queueCount = 0;
    /**
     * 3D model of the top pending node's level, built lazily in renderPreview and dropped when
     * that node is dismissed.
     */
    private LevelModel levelScene = null;
    /**
     * Width of the centred overlay panel. It is cut down to the screen width when the dialog is
     * first created.
     */
    private int panelWidth = 170;
    private int panelHeight = 187;
    /**
     * Rotation in degrees of the model in the overlay panel. update advances it by 10 per unit of
     * delta while any overlay is shown, wrapping past 360.
     */
    private float spinAngle = 60.0F;
    /**
     * True while the item-choice panel is shown. Left and right cycle through unlocked items,
     * select starts the level, and back closes the panel.
     */
    private boolean showOptions = false;
    /**
     * Item offered in the choice panel and handed to LevelLogic.selectedItem. openLevel sets it to
     * -10 while preparing the preview.
     */
    private int selectedIndex = 0;
    /**
     * Set by input and consumed by the next update, which prepares the level and enters the stage.
     * While it is set, the selected node's panel is hidden.
     */
    private boolean startLevel = false;
    private boolean showPreview = false;
    protected Image arrowIcon = null;
    /**
     * Number of unlocked items among itemCount, recounted in each refreshNodes call.
     */
    private int unlockedCount = 0;
    private DialogBox dialog = null;
    private boolean dialogOpen = false;
    /**
     * Last key pressed while the dialog is open. The maximum int means no key. update passes it to
     * the dialog each frame, and keyReleased clears it.
     */
    private int pendingKey = Integer.MAX_VALUE;
    private static String serverUrl = "http://scores.example/c.php?a=d";
    private int messageCount = 0;
    /**
     * Parallel arrays of message star requirements and text resource names. When the star total
     * first passes a requirement, the message is added to the dialog.
     */
    private int[] messageStars = null;
    private String[] messageFiles = null;
    /**
     * While GameSettings.isAvailable() is false, only links needing fewer stars than this are
     * eligible, plus boss-node links needing exactly this many.
     */
    private int unlockThreshold = 2;
    /**
     * Count of centerCamera calls since it was last set to 0. clampCamera snaps the drawn offset
     * to the target while it equals 1.
     */
    private int cameraMoves = 0;
    private LevelLogic levelLogic = null;
    private boolean[] itemUnlocked = null;
    /**
     * Set together by refreshNodes. update consumes confirmFlag to show the unlock prompt, and
     * keyPressed handles keys for that prompt until confirmExit is cleared.
     */
    private boolean confirmExit = false;
    private boolean confirmFlag = false;
    /**
     * Set when a pointer release started an action. clearPointer then sends a key release for it.
     */
    private boolean pointerHeld = false;
    /**
     * Last drag position, or -1 before the first drag event. The map pans by the difference from
     * it.
     */
    private int pointerX = -1;
    private int pointerY = -1;
    private boolean dragging = false;

    public MapScreen(GameView view) {
        super(view);
    }

    /**
     * When GameSettings.canShowAd() is true and the map image is already loaded, the loaded images
     * are kept. Otherwise all images are reloaded, and the fonts are taken again from
     * DisplayConfig.
     */
    public void loadImages() {
        try {
            if (!GameSettings.canShowAd() || this.mapImage == null) {
                this.mapImage = Image.createImage(ResourceLoader.getStream("/images/map.jpg"));
                this.starIcon = Image.createImage(ResourceLoader.getStream("/images/st.png"));
                this.questionIcon = Image.createImage(ResourceLoader.getStream("/images/qm.png"));
                this.smallFont = DisplayConfig.smallFont;
                this.boldFont = DisplayConfig.boldFont;
                this.arrowIcon = Image.createImage(ResourceLoader.getStream("/images/a.png"));
            }

            this.ready = true;
        } catch (IOException ignored) {
        }
    }

    /**
     * Releases any held pointer first, then drops the overlays and images. The images are kept
     * under the same canShowAd condition that loadImages checks, so the two stay consistent.
     * Progress is saved on every unload.
     */
    public final void unload() {
        this.clearPointer();
        this.ready = false;
        this.dialogOpen = false;
        this.dialog = null;
        this.levelScene = null;
        if (!GameSettings.canShowAd()) {
            this.mapImage = null;
            this.starIcon = null;
            this.questionIcon = null;
            this.arrowIcon = null;
            this.smallFont = null;
            this.boldFont = null;
        }

        this.pendingCount = 0;
        this.queueCount = 0;
        this.saveProgress();
        if (!GameSettings.unlocked) {
            System.gc();
        }
    }

    /**
     * Reads the map table in a fixed order: node count, then per node two float coordinates, name,
     * level file, flags byte, star byte and boss byte; then items, messages and links. Any
     * exception ends loading silently, which can leave the tables partly filled.
     */
    protected final void load() {
        try {
            this.loadImages();
            InputStream stream = ResourceLoader.getStream(this.basePath + ".000");
            this.levelCount = DataReader.readInt(stream);
            this.nodes = new int[this.levelCount][];
            this.nodeNames = new String[this.levelCount];
            this.levelFiles = new String[this.levelCount];
            this.nodeFlags = new int[this.levelCount];
            this.nodeStars = new int[this.levelCount];
            this.nodeBoss = new boolean[this.levelCount];

            int i;
            for(i = 0; i < this.levelCount; ++i) {
                this.nodes[i] = new int[5];
                // Coordinates are stored as floats and truncated to whole map pixels.
                this.nodes[i][0] = (int)DataReader.readFloat(stream);
                this.nodes[i][1] = (int)DataReader.readFloat(stream);
                this.nodes[i][2] = -1;
                this.nodes[i][3] = 0;
                // Starts at the maximum int, so the first eligible link seen by refreshNodes
                // always sets the node's lowest requirement.
                this.nodes[i][4] = Integer.MAX_VALUE;
                this.nodeNames[i] = DataReader.readString(stream);
                this.levelFiles[i] = DataReader.readString(stream);
                this.nodeFlags[i] = DataReader.readByte(stream);
                this.nodeStars[i] = DataReader.readByte(stream);
                this.nodeBoss[i] = DataReader.readByte(stream) != 0;
            }

            // The stored count is one less than itemCount. Only that many values are read, so the
            // last entry stays 0 and locked.
            this.itemCount = DataReader.readInt(stream) + 1;
            this.itemUnlockTable = new int[this.itemCount];
            this.itemUnlocked = new boolean[this.itemCount];

            for(i = 0; i < this.itemCount - 1; ++i) {
                this.itemUnlockTable[i] = DataReader.readShort(stream);
                this.itemUnlocked[i] = false;
            }

            // Item 1 always starts unlocked. When itemCount is above 1, this lets the
            // unlocked-item cycling loops find an entry.
            this.itemUnlocked[1] = true;
            this.messageCount = DataReader.readInt(stream);
            this.messageStars = new int[this.messageCount];
            this.messageFiles = new String[this.messageCount];

            for(i = 0; i < this.messageCount; ++i) {
                this.messageStars[i] = DataReader.readShort(stream);
                this.messageFiles[i] = DataReader.readString(stream);
            }

            this.linkCount = DataReader.readInt(stream);
            this.links = new int[this.linkCount][];
            this.linkCleared = new boolean[this.linkCount];
            this.linkSaved = new boolean[this.linkCount];

            for(i = 0; i < this.linkCount; ++i) {
                this.links[i] = new int[8];
                this.links[i][0] = DataReader.readInt(stream);
                this.links[i][1] = DataReader.readInt(stream);
                this.links[i][2] = DataReader.readShort(stream);
                this.links[i][3] = DataReader.readShort(stream);
                this.links[i][4] = DataReader.readShort(stream);
                // Slots 5 to 7 hold saved results, not map data. They keep these defaults until
                // loadProgress overwrites them.
                this.links[i][5] = 0;
                this.links[i][6] = 0;
                this.links[i][7] = -1;
                this.linkCleared[i] = false;
                this.linkSaved[i] = false;
            }

            stream.close();
            // Progress has to be loaded before refreshNodes so that visibility uses the saved star
            // total and cleared flags. Passing false suppresses reveal panels at start-up. Setting
            // cameraMoves to 0 makes the focus below snap the camera instead of scrolling.
            this.loadProgress();
            this.refreshNodes(false);
            this.cameraMoves = 0;
            this.focusFirstUnlocked();
        } catch (Exception ignored) {
        }
    }

    /**
     * Item 7 counts as unlocked whenever GameSettings.offline is set, whatever the array holds.
     * Indexes past the array return false instead of throwing.
     */
    public boolean isUnlocked(int item) {
        if (item == 7 && GameSettings.offline) {
            return true;
        } else {
            return item < this.itemUnlocked.length && this.itemUnlocked[item];
        }
    }

    /**
     * Selects the lowest-index node that is visible and still has an uncleared link, and falls
     * back to node 0. For example, if node 0 is fully cleared and node 2 has one uncleared link,
     * node 2 is selected and centred.
     */
    private void focusFirstUnlocked() {
        for(int i = 0; i < this.nodes.length; ++i) {
            if (this.nodes[i][2] > 0 && this.nodes[i][3] > 0) {
                this.selectedNode = i;
                this.centerCamera(this.nodes[i][0], this.nodes[i][1]);
                return;
            }
        }

        this.selectedNode = 0;
        this.centerCamera(this.nodes[0][0], this.nodes[0][1]);
    }

    /**
     * Pushes an item for its unlock panel. keyPressed pops entries in reverse order.
     */
    protected final void queueAction(int item) {
        this.actionQueue[this.queueCount] = item;
        ++this.queueCount;
    }

    public final void refresh() {
        this.refreshNodes(true);
        this.cameraMoves = 0;
        this.focusFirstUnlocked();
    }

    /**
     * Rebuilds all visibility state from totalStars and the cleared flags. It resets link counts,
     * counts eligible links per node, builds nodeLinks, and, when reveal is true, queues nodes and
     * messages whose requirement lies above lastRevealed. For example, with unlockThreshold 2 and
     * isAvailable() false, a link needing 1 star is eligible once totalStars reaches 1. A link
     * needing 2 is eligible only on a boss node, and one needing 3 never is.
     */
    private void refreshNodes(boolean reveal) {
        int i;
        for(i = 0; i < this.levelCount; ++i) {
            this.nodes[i][2] = -1;
            this.nodes[i][3] = 0;
        }

        this.completionPercent = 0;

        for(i = 0; i < this.linkCount; ++i) {
            if (this.links[i][2] <= this.totalStars && (GameSettings.isAvailable() || this.links[i][2] < this.unlockThreshold || this.nodeBoss[this.links[i][1]] && this.links[i][2] == this.unlockThreshold)) {
                // Only the first eligible link of a still-hidden node is compared. Slot 4 is not
                // reset between calls, so it keeps the lowest such requirement seen since load.
                // The node becomes visible with count 0, which the increment below raises to 1.
                if (this.nodes[this.links[i][1]][2] < 0) {
                    if (this.links[i][2] < this.nodes[this.links[i][1]][4]) {
                        this.nodes[this.links[i][1]][4] = this.links[i][2];
                    }

                    this.nodes[this.links[i][1]][2] = 0;
                }

                // Uncleared links count toward slot 3, which selects the pulsing icon frames.
                // Cleared non-boss links count toward completion.
                if (!this.linkCleared[i]) {
                    ++this.nodes[this.links[i][1]][3];
                } else if (!this.nodeBoss[this.links[i][1]]) {
                    ++this.completionPercent;
                }

                ++this.nodes[this.links[i][1]][2];
            }
        }

        this.updatePercent();
        // Rebuilt on every call, so any row index held from before a refresh may now point at a
        // different link.
        this.nodeLinks = new int[this.levelCount][];

        int count;
        for(i = 0; i < this.levelCount; ++i) {
            if (this.nodes[i][2] >= 0) {
                // Sized from the eligible count found above. The two passes use the same
                // eligibility test, so together they fill the array exactly.
                this.nodeLinks[i] = new int[this.nodes[i][2]];
                count = 0;

                int link;
                // uncleared links first, cleared ones after
                for(link = 0; link < this.linkCount; ++link) {
                    if (this.links[link][2] <= this.totalStars && (GameSettings.isAvailable() || this.links[link][2] < this.unlockThreshold || this.nodeBoss[this.links[link][1]] && this.links[link][2] == this.unlockThreshold) && this.links[link][1] == i && !this.linkCleared[link]) {
                        this.nodeLinks[i][count] = link;
                        ++count;
                    }
                }

                for(link = 0; link < this.linkCount; ++link) {
                    if (this.links[link][2] <= this.totalStars && (GameSettings.isAvailable() || this.links[link][2] < this.unlockThreshold || this.nodeBoss[this.links[link][1]] && this.links[link][2] == this.unlockThreshold) && this.links[link][1] == i && this.linkCleared[link]) {
                        this.nodeLinks[i][count] = link;
                        ++count;
                    }
                }

                // A node is newly revealed when its lowest requirement is above the star total of
                // the previous refresh. For example, with lastRevealed 3 and a node requiring 4,
                // the node is pushed once totalStars reaches 4.
                if (reveal && this.nodes[i][4] > lastRevealed) {
                    this.pendingNodes[this.pendingCount] = i;
                    ++this.pendingCount;
                }
            }
        }

        this.unlockedCount = 0;

        for(i = 0; i < this.itemCount; ++i) {
            if (this.isUnlocked(i)) {
                ++this.unlockedCount;
            }
        }

        // Each message whose star requirement was crossed since the last refresh adds a page to
        // one shared dialog. The dialog is created on first use, with the panel width limited to
        // the screen.
        for(i = 0; i < this.messageCount; ++i) {
            if (this.messageStars[i] <= this.totalStars && reveal && this.messageStars[i] > lastRevealed) {
                String path = "/ui/" + this.messageFiles[i];
                this.dialogOpen = true;
                if (this.dialog == null) {
                    if (this.panelWidth > DisplayConfig.screenWidth) {
                        this.panelWidth = DisplayConfig.screenWidth;
                    }

                    this.dialog = new DialogBox(this.panelWidth, this.panelHeight);
                }

                this.dialog.addMessage(new DialogMessage(path, this.panelWidth - 10, DisplayConfig.mainFont));
                this.dialog.setOpen(true);
            }
        }

        // Fires when a reveal refresh first lifts the star total to unlockThreshold or above while
        // GameSettings.isAvailable() is false, and on every reveal refresh while
        // GameSettings.offline is set. It adjusts the command set and raises both confirm flags,
        // so update shows the unlock prompt on its next frame.
        if ((this.unlockThreshold <= this.totalStars || reveal && GameSettings.offline) && (!GameSettings.isAvailable() && reveal && this.unlockThreshold > lastRevealed || reveal && GameSettings.offline)) {
            CommandQueue.enable(49);
            CommandQueue.enable(50);
            CommandQueue.disable(51);
            CommandQueue.disable(65);
            CommandQueue.disable(52);
            this.confirmExit = true;
            this.confirmFlag = true;
        }

        // Runs even when reveal is false. A silent refresh therefore also marks the current
        // thresholds as already passed, so later refreshes will not reveal them.
        lastRevealed = this.totalStars;
    }

    protected void updatePercent()
    {
        // Divides the cleared non-boss count by linkCount minus 7. For example, 10 cleared links
        // out of 47 gives 1000 / 40 = 25 percent.
        this.completionPercent = (int)((float)(100 * this.completionPercent) / (this.linkCount - 7));
    }

    public final void onShow() {
    }

    public final void showScreen() {
        if (!this.ready) {
            this.loadImages();
        }
        // the dialog a race's result opens is closed with these keys (update sets them only later)
        Display.getDisplay().setLeftSoftKey(Display.leftLabel, -6);
        Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
    }

    /**
     * Sets the target offset so that map point (x, y) lands at a screen anchor. The anchor is the
     * screen centre, but at least 110 pixels from the left and at least the selected panel size
     * plus 30 from the top. The panel size is 9 times (rows + 1) plus 5, with rows capped at
     * maxVisibleLinks. For example, 3 links give 41, so the anchor is at least 71 pixels down.
     */
    private void centerCamera(int x, int y) {
        ++this.cameraMoves;
        int centerX = DisplayConfig.screenWidth / 2;
        int centerY = DisplayConfig.screenHeight / 2;
        if (centerX < 110) {
            centerX = 110;
        }

        int panelSize = 9 * (1 + (this.nodes[this.selectedNode][2] < this.maxVisibleLinks ? this.nodes[this.selectedNode][2] : this.maxVisibleLinks)) + 5;
        if (centerY < panelSize + 30) {
            centerY = panelSize + 30;
        }

        // cameraMoves was just incremented, so after a reset to 0 the first call snaps the scroll
        // straight to the target inside clampCamera. Later calls animate instead.
        this.offsetX = centerX - x;
        this.offsetY = centerY - y;
        this.clampCamera();
        // The deltas are taken after clamping, so the animation heads for the reachable target and
        // not the requested one.
        this.deltaX = this.offsetX - (int)this.scrollX;
        this.deltaY = this.offsetY - (int)this.scrollY;
    }

    /**
     * Limits each offset to the range from -(map size - screen size) up to 0. For example, a map
     * 480 wide on a 240-wide screen allows -240 to 0. Loads the images first if the map is
     * missing, since the bounds need its size.
     */
    private void clampCamera() {
        if (this.mapImage == null) {
            this.loadImages();
        }

        int x = this.offsetX;
        int y = this.offsetY;
        if (x > 0) {
            x = 0;
        } else if (x < -(this.mapImage.getWidth() - DisplayConfig.screenWidth)) {
            x = -(this.mapImage.getWidth() - DisplayConfig.screenWidth);
        }

        if (y > 0) {
            y = 0;
        } else if (y < -(this.mapImage.getHeight() - DisplayConfig.screenHeight)) {
            y = -(this.mapImage.getHeight() - DisplayConfig.screenHeight);
        }

        this.offsetX = x;
        this.offsetY = y;
        // drawBackground calls this every frame. So while cameraMoves stays at 1, the drawn offset
        // is pinned to the target on every frame and after every drag, not only at the first
        // centring.
        if (this.cameraMoves == 1) {
            this.scrollX = (float)this.offsetX;
            this.scrollY = (float)this.offsetY;
        }

    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    public final void onHide() {
    }

    /**
     * Sends a release only if a pointer action is held, and resets the pending key to the no-key
     * value.
     */
    public final void clearPointer() {
        if (this.pointerHeld) {
            this.keyReleased(this.pendingKey = Integer.MAX_VALUE);
            this.pointerHeld = false;
        }
    }

    /**
     * Handles one state per frame, in priority order: a pending unlock prompt, a level start, the
     * open dialog, then the map animation. Each of the first two flags is cleared before it is
     * acted on, so it fires once.
     */
    public final void update(float delta) {
        if (this.ready) {
            if (this.confirmExit && this.confirmFlag) {
                this.confirmFlag = false;
                this.confirmExit = false;
                this.view.showUnlockPrompt();
            } else if (this.startLevel) {
                this.startLevel = false;
                this.prepareLevel();
                this.view.enterStage();
            } else if (this.dialogOpen) {
                // The dialog receives the pending key on every frame until that key maps to back
                // (-11) or select (-5), which closes it. Since keyReleased resets the key, a quick
                // tap may be seen for only a few frames.
                this.dialog.handleKey(this.pendingKey);
                if (GameMenu.keyToCommand(this.pendingKey) != -11 && GameMenu.keyToCommand(this.pendingKey) != -5) {
                    return;
                }

                this.dialogOpen = false;
            } else {
                if (this.queueCount > 0 || this.pendingCount > 0 || this.showOptions) {
                    // The overlay model spins only while a panel is shown, at 10 degrees per unit
                    // of delta.
                    this.spinAngle += 10.0F * delta;
                    if (this.spinAngle > 360.0F) {
                        this.spinAngle -= 360.0F;
                    }
                }

                // Soft keys are reassigned on every map frame, so labels changed by other states
                // are restored here.
                Display.getDisplay().setLeftSoftKey(Display.leftLabel, -6);
                Display.getDisplay().setRightSoftKey(Display.rightLabel, -7);
                // Moves 9 frame units per unit of delta and reverses at either bound. Truncating
                // the value in drawBackground gives icon frames 0 to 3.
                this.pulseFrame += (float)this.pulseDirection * delta * 9.0F;
                if (this.pulseFrame > 3.8F) {
                    this.pulseFrame = 3.8F;
                    this.pulseDirection = -this.pulseDirection;
                }

                if (this.pulseFrame < 0.2F) {
                    this.pulseFrame = 0.2F;
                    this.pulseDirection = -this.pulseDirection;
                }

                if (this.scrollX < (float)this.offsetX) {
                    // Moves by deltaX / scrollTime per unit of delta, so with time 0.5 the whole
                    // distance is covered in 0.5 time units. The scroll snaps to the target once
                    // it passes it, so it never overshoots. The Y axis below follows the same
                    // rule.
                    this.scrollX += delta * (float)this.deltaX / this.scrollTime;
                    if (this.scrollX >= (float)this.offsetX) {
                        this.scrollX = (float)this.offsetX;
                    }
                } else if (this.scrollX > (float)this.offsetX) {
                    this.scrollX += delta * (float)this.deltaX / this.scrollTime;
                    if (this.scrollX <= (float)this.offsetX) {
                        this.scrollX = (float)this.offsetX;
                    }
                }

                if (this.scrollY < (float)this.offsetY) {
                    this.scrollY += delta * (float)this.deltaY / this.scrollTime;
                    if (this.scrollY > (float)this.offsetY) {
                        this.scrollY = (float)this.offsetY;
                    }
                } else if (this.scrollY > (float)this.offsetY) {
                    this.scrollY += delta * (float)this.deltaY / this.scrollTime;
                    if (this.scrollY < (float)this.offsetY) {
                        this.scrollY = (float)this.offsetY;
                    }
                }

            }
        }
    }

    /**
     * Draws the overlay above the map. The open dialog is centred on the clip. With no panel
     * pending, only the level preview is drawn, when one exists. Otherwise a panel shows either
     * the top pending node's name or an item's name with four stat rows.
     */
    public final void paint(Graphics g) {
        Display.drawSoftKeys(g, 0, DisplayConfig.screenHeight - 28);
        if (this.dialogOpen) {
            this.dialog.paint(g, (g.getClipWidth() - this.panelWidth) / 2, (g.getClipHeight() - this.panelHeight) / 2);
        } else if (this.pendingCount <= 0 && this.queueCount <= 0 && !this.showOptions) {
            if (this.showPreview && this.levelLogic != null) {
                this.levelLogic.drawPreview(g, this.levelPreview);
            }

        } else {
            g.setColor(6710886);
            g.fillRect(DisplayConfig.screenWidth / 2 - this.panelWidth / 2, DisplayConfig.screenHeight / 2 - this.panelHeight / 2, this.panelWidth, 20);
            if (this.queueCount <= 0 && !this.showOptions) {
                if (this.pendingCount > 0) {
                    int node = this.pendingNodes[this.pendingCount - 1];
                    DisplayConfig.mainFont.drawString(g, this.nodeNames[node], (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(this.nodeNames[node])) / 2, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 20);
                }
            } else {
                // The choice panel shows the item being chosen. Otherwise the top queued unlock is
                // shown.
                int item = this.showOptions ? this.selectedIndex : this.actionQueue[this.queueCount - 1];
                if (this.showOptions) {
                    DisplayConfig.mainFont.drawString(g, DisplayConfig.getText(125), (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(DisplayConfig.getText(125))) / 2, DisplayConfig.screenHeight / 2 - this.panelHeight / 2 + 7);
                    if (this.unlockedCount > 0) {
                        // The arrows are drawn only when at least one item is unlocked. Each is
                        // clipped to a 13-pixel square. The right one draws the image 13 pixels
                        // further left, so a different 13-pixel part of the strip shows through.
                        g.setClip((DisplayConfig.screenWidth - this.panelWidth) / 2 + 2, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 - 5 - 3, 13, 13);
                        g.drawImage(this.arrowIcon, (DisplayConfig.screenWidth - this.panelWidth) / 2 + 2, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 - 5 - 3, Graphics.TOP | Graphics.LEFT);
                        g.setClip((DisplayConfig.screenWidth + this.panelWidth) / 2 - 2 - 13, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 - 5 - 3, 13, 13);
                        g.drawImage(this.arrowIcon, (DisplayConfig.screenWidth + this.panelWidth) / 2 - 2 - 13 - 13, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 - 5 - 3, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
                    }
                }

                String name = TitleScreen.catalog.getName(item);
                DisplayConfig.mainFont.drawString(g, name, (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(name)) / 2, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 - 5);

                // Each stat draws a label and one small square for each point from the catalog.
                // The green part of the fill falls as the level rises: level 1 gives (5 << 8) / 6
                // = 213, and level 6 gives 0. The outline uses half-strength values.
                for(int stat = 0; stat < 4; ++stat) {
                    DisplayConfig.labelFont.drawString(g, DisplayConfig.getText(stat + 127), -2 + DisplayConfig.screenWidth / 2 - DisplayConfig.smallFont.stringWidth(DisplayConfig.getText(stat + 127)), DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 + 8 + stat * 8);

                    for(int level = 1; level <= TitleScreen.catalog.getStat(item, stat); ++level) {
                        g.setColor(255, (6 - level << 8) / 6, 0);
                        g.fillRect(5 + DisplayConfig.screenWidth / 2 + level * 7, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 + 8 + stat * 8 + 2, 4, 4);
                        g.setColor(127, (6 - level << 7) / 6, 0);
                        g.drawRect(5 + DisplayConfig.screenWidth / 2 + level * 7, DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 48 + 8 + stat * 8 + 2, 4, 4);
                    }
                }
            }

            g.setColor(11184810);
            g.drawRect(DisplayConfig.screenWidth / 2 - this.panelWidth / 2, DisplayConfig.screenHeight / 2 - this.panelHeight / 2, this.panelWidth, this.panelHeight);
            // The title uses text 188 when the top panel is a boss node, and 139 otherwise. It is
            // drawn only for queued items or pending nodes, not for the choice panel.
            int titleId = 139;
            if (this.queueCount == 0 && this.pendingCount > 0 && this.nodeBoss[this.pendingNodes[this.pendingCount - 1]]) {
                titleId = 188;
            }

            if (this.queueCount > 0 || this.pendingCount > 0) {
                DisplayConfig.mainFont.drawString(g, DisplayConfig.getText(titleId), (DisplayConfig.screenWidth - DisplayConfig.mainFont.stringWidth(DisplayConfig.getText(titleId))) / 2, DisplayConfig.screenHeight / 2 - this.panelHeight / 2 + 4);
            }

        }
    }

    /**
     * Draws the map, every visible node icon, the selected node's link panel and the top bar with
     * the completion percentage. When the clip is wider or taller than the map, the screen is
     * filled black and the map is centred on that axis, overriding the scroll. For example, a
     * 240-wide map on a 360-wide clip gets scrollX = -(240 - 360) / 2 = 60.
     */
    public final void drawBackground(Graphics g) {
        if (this.ready && this.screenState >= 3) {
            this.clampCamera();
            this.painting = true;
            if (g.getClipWidth() > this.mapImage.getWidth() || g.getClipHeight() > this.mapImage.getHeight()) {
                g.setColor(0);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                if (g.getClipWidth() > this.mapImage.getWidth()) {
                    this.scrollX = (float)(-(this.mapImage.getWidth() - g.getClipWidth()) / 2);
                }

                if (g.getClipHeight() > this.mapImage.getHeight()) {
                    this.scrollY = (float)(-(this.mapImage.getHeight() - g.getClipHeight()) / 2);
                }
            }

            if (this.mapImage != null) {
                g.drawImage(this.mapImage, (int)this.scrollX, (int)this.scrollY, Graphics.TOP | Graphics.LEFT);
            }

            // the selected node is drawn later, on top of its panel, once the camera has settled
            for(int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i][2] >= 0 && (this.startLevel || this.scrollX != (float)this.offsetX || this.scrollY != (float)this.offsetY || i != this.selectedNode)) {
                    if (!this.nodeBoss[i]) {
                        if (this.starIcon != null) {
                            g.setClip((int)this.scrollX + this.nodes[i][0] - 15, (int)this.scrollY + this.nodes[i][1] - 16, 29, 29);
                            // The image is a horizontal strip of 29-pixel frames clipped to one
                            // cell. Nodes with uncleared links use frames from 4 onward, and the
                            // pulse adds 0..3 for the selected node.
                            g.drawImage(this.starIcon,
                                    (int)this.scrollX + this.nodes[i][0] - 15 - (this.nodes[i][3] > 0 ? 4 : 0) * 29 - (i == this.selectedNode ? 29 * (int)this.pulseFrame : 0),
                                    (int)this.scrollY + this.nodes[i][1] - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (this.questionIcon != null) {
                        // Boss icons come from a strip of 26-pixel frames, 33 pixels tall, and use
                        // the same frame choice as the star icon.
                        g.setClip((int)this.scrollX + this.nodes[i][0] - 13, (int)this.scrollY + this.nodes[i][1] - 17, 26, 33);
                        g.drawImage(this.questionIcon,
                                (int)this.scrollX + this.nodes[i][0] - 13 - (this.nodes[i][3] > 0 ? 4 : 0) * 26 - (i == this.selectedNode ? 26 * (int)this.pulseFrame : 0),
                                (int)this.scrollY + this.nodes[i][1] - 17, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // Builds the selected node's panel. It is 80 pixels tall for a boss; otherwise 24
            // pixels per row plus a header row, with rows capped at maxVisibleLinks, so 3 links
            // give 96. The panel flips left by 115 when it would pass the right edge, and up by
            // its own height when it would pass the bottom.
            for(int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i][2] >= 0 && !this.startLevel && i == this.selectedNode) {
                    int textOffset = (24 - this.smallFont.getHeight()) / 2;
                    int panelH;
                    if (this.nodeBoss[i]) {
                        panelH = 80;
                    } else {
                        panelH = 24 * (1 + (this.nodes[i][2] < this.maxVisibleLinks ? this.nodes[i][2] : this.maxVisibleLinks));
                    }

                    int shiftX = 0;
                    int shiftY = 0;
                    if ((int)this.scrollX + this.nodes[i][0] + 115 > DisplayConfig.screenWidth) {
                        shiftX = -115;
                    }

                    if ((int)this.scrollY + this.nodes[i][1] + panelH > DisplayConfig.screenHeight) {
                        shiftY = -panelH;
                    }

                    // The clip is 3 pixels larger than the 115-pixel panel so the dark shadow,
                    // offset by 2, stays visible.
                    g.setClip((int)this.scrollX + this.nodes[i][0] + shiftX, (int)this.scrollY + this.nodes[i][1] + shiftY, 118, panelH + 3);
                    g.setColor(0);
                    g.fillRect((int)this.scrollX + this.nodes[i][0] + shiftX + 2, (int)this.scrollY + this.nodes[i][1] + shiftY + 2, 115, panelH);
                    if (this.smallFont != null) {
                        if (this.nodeBoss[i]) {
                            g.setColor(11141120);
                            g.fillRect((int)this.scrollX + this.nodes[i][0] + shiftX, (int)this.scrollY + this.nodes[i][1] + shiftY, 115, 24);
                            DisplayConfig.labelFont.drawString(g, DisplayConfig.getText(192),
                                    (int)this.scrollX + this.nodes[i][0] + 115 - this.smallFont.stringWidth(DisplayConfig.getText(192)) - 5 + shiftX + (shiftY == 0 ? shiftX / 10 : shiftX / 20) - 1,
                                    (int)this.scrollY + this.nodes[i][1] + 1 + shiftY - 1 + textOffset);
                        } else {
                            g.setColor(8947848);
                            g.fillRect((int)this.scrollX + this.nodes[i][0] + shiftX, (int)this.scrollY + this.nodes[i][1] + shiftY, 115, 24);
                            this.smallFont.drawString(g, this.nodeNames[i],
                                    (int)this.scrollX + this.nodes[i][0] + 115 - this.smallFont.stringWidth(this.nodeNames[i]) - 2 + shiftX + (shiftY == 0 ? shiftX / 10 : shiftX / 20) - 1,
                                    (int)this.scrollY + this.nodes[i][1] + 1 + shiftY - 1 + textOffset);
                        }
                    }

                    g.setColor(14540253);
                    g.fillRect((int)this.scrollX + this.nodes[i][0] + shiftX, (int)this.scrollY + this.nodes[i][1] + shiftY + 24, 115, panelH - 24);
                    if (this.nodeBoss[i]) {
                        byte[] label = DisplayConfig.getText(194);
                        this.smallFont.drawString(g, label, (int)this.scrollX + this.nodes[i][0] + 10 + shiftX - 1,
                                (int)this.scrollY + this.nodes[i][1] + 24 + 2 + shiftY + textOffset);
                        // Turns a negative reward into an item index with the same mapping as
                        // loadProgress and unlockReward: 1 becomes 0, 5 becomes 1, 7 becomes 5,
                        // and other values stay. For example, a reward of -5 names item 1. Only
                        // the node's first listed link is used.
                        int reward = -this.links[this.nodeLinks[i][0]][3] == 1 ? 0 : -this.links[this.nodeLinks[i][0]][3];
                        if (reward == 5) {
                            reward = 1;
                        }

                        if (reward == 7) {
                            reward = 5;
                        }

                        String title = this.itemName(reward);
                        int width = this.smallFont.stringWidth(title);
                        this.smallFont.drawString(g, title, (int)this.scrollX + this.nodes[i][0] + 115 - width - 7 + shiftX - 1,
                                (int)this.scrollY + this.nodes[i][1] + 48 + 1 + shiftY + textOffset);
                    } else {
                        // One row per eligible link, with the selected row highlighted. Cleared
                        // links are drawn in the bold font. Rows beyond the capped height fall
                        // outside the clip.
                        for(int row = 0; row < this.nodes[i][2]; ++row) {
                            if (row == this.selectedOption) {
                                g.setColor(11184810);
                                g.fillRect((int)this.scrollX + this.nodes[i][0] + shiftX + 1, (int)this.scrollY + this.nodes[i][1] + shiftY + 24 * (row + 1) + 1, 113, 22);
                            }

                            byte[] label = this.levelTypeLabel(this.links[this.nodeLinks[i][row]][0]);
                            if (this.smallFont != null && this.boldFont != null) {
                                int width = this.smallFont.stringWidth(label);
                                Font2 font = !this.linkCleared[this.nodeLinks[i][row]] ? this.smallFont : this.boldFont;
                                font.drawString(g, label, (int)this.scrollX + this.nodes[i][0] + 115 - width - 2 + shiftX - 1,
                                        (int)this.scrollY + this.nodes[i][1] + 24 * (row + 1) + 1 + shiftY - 1 + textOffset);
                            }
                        }
                    }

                    if (!this.nodeBoss[i]) {
                        if (this.starIcon != null) {
                            g.setClip((int)this.scrollX + this.nodes[i][0] - 15, (int)this.scrollY + this.nodes[i][1] - 16, 29, 29);
                            g.drawImage(this.starIcon,
                                    (int)this.scrollX + this.nodes[i][0] - 15 - (this.nodes[i][3] > 0 ? 4 : 0) * 29 - (i == this.selectedNode ? 29 * (int)this.pulseFrame : 0),
                                    (int)this.scrollY + this.nodes[i][1] - 15, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (this.questionIcon != null) {
                        g.setClip((int)this.scrollX + this.nodes[i][0] - 13, (int)this.scrollY + this.nodes[i][1] - 17, 26, 33);
                        g.drawImage(this.questionIcon,
                                (int)this.scrollX + this.nodes[i][0] - 13 - (this.nodes[i][3] > 0 ? 4 : 0) * 26 - (i == this.selectedNode ? 26 * (int)this.pulseFrame : 0),
                                (int)this.scrollY + this.nodes[i][1] - 17, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

            // The clip is reset to the full screen before the top bar, after the per-node clipping
            // above. The bar's height is the main font height plus 6, and the percentage is
            // centred in a box three bar-heights wide at the right.
            g.setClip(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
            int barHeight = DisplayConfig.mainFont.getHeight() + 6;
            DisplayConfig.fillGradient(g, 0, 0, g.getClipWidth(), barHeight, 10066329, 6710886, true);
            g.setColor(10066329);
            g.drawLine(0, barHeight, g.getClipWidth(), barHeight);
            DisplayConfig.mainFont.drawString(g, DisplayConfig.getText(70), 5, (barHeight - DisplayConfig.mainFont.getHeight()) / 2);
            DisplayConfig.fillGradient(g, g.getClipWidth() - barHeight * 3, 0, barHeight * 3, barHeight, 14540253, 10066329, true);
            String percent = this.completionPercent + "%";
            DisplayConfig.numberFont.drawString(g, percent, g.getClipWidth() - (barHeight * 3 + DisplayConfig.numberFont.stringWidth(percent)) / 2, (barHeight - DisplayConfig.numberFont.getHeight()) / 2);
            this.painting = false;
        }
    }

    protected String itemName(int item) {
        return TitleScreen.catalog.getName(item);
    }

    /**
     * Level type n uses text id n + 202.
     */
    protected byte[] levelTypeLabel(int levelType) {
        return DisplayConfig.getText(levelType + 202);
    }

    /**
     * Cycles forward through itemCount entries, wrapping to 0. At least one entry must be
     * unlocked, otherwise the loop never ends.
     */
    private void nextUnlocked() {
        int item = this.selectedIndex;

        do {
            item = (item + 1) % this.itemCount;
        } while(!this.isUnlocked(item));

        this.selectedIndex = item;
    }

    public void goBack() {
        this.view.showTitleScreen();
    }

    /**
     * Routes a key by state, in priority order: the unlock prompt, the open dialog, dismissing a
     * queued panel, the item choice, the preview, and finally map navigation. While an overlay is
     * pending, any key removes one panel, items before nodes.
     */
    protected final void keyPressed(int key) {
        if (this.ready) {
            int found;
            if (this.confirmExit) {
                // Back (-11) dismisses the prompt. Select, the left soft key or FIRE quits the
                // game.
                if (GameMenu.keyToCommand(key) == -11) {
                    CommandQueue.setEnabled(false);
                    this.confirmExit = false;
                } else if (DisplayConfig.mapKey(key) == -5 || DisplayConfig.mapKey(key) == -6 || DisplayConfig.getGameAction(key) == Canvas.FIRE) {
                    CommandQueue.setEnabled(false);
                    GameView.quit();
                    this.confirmExit = false;
                }

            } else if (this.dialogOpen) {
                this.pendingKey = key;
            } else {
                if (this.queueCount > 0) {
                    --this.queueCount;
                } else if (this.pendingCount > 0) {
                    --this.pendingCount;
                    // Dropping the scene makes renderPreview build the next pending node's model.
                    this.levelScene = null;
                } else {
                    int bestX;
                    if (this.showOptions) {
                        if (GameMenu.keyToCommand(key) == -3) {
                            found = this.selectedIndex;

                            // Steps backward with wrap over TierTable.entries.length entries,
                            // skipping locked ones. The forward step in nextUnlocked wraps over
                            // itemCount.
                            do {
                                found = (found - 1 + TierTable.entries.length) % TierTable.entries.length;
                            } while(!this.isUnlocked(found));

                            this.selectedIndex = found;
                        } else if (GameMenu.keyToCommand(key) == -4) {
                            this.nextUnlocked();
                        } else if (GameMenu.keyToCommand(key) == -11) {
                            this.showOptions = false;
                        } else if (GameMenu.keyToCommand(key) == -5) {
                            this.startLevel = true;
                            this.showOptions = false;
                            this.showPreview = false;
                        }
                    } else if (this.showPreview) {
                        if (GameMenu.keyToCommand(key) == -11) {
                            this.showPreview = false;
                        } else if (GameMenu.keyToCommand(key) == -5) {
                            // On a non-boss node whose link type is not 6, select first opens the
                            // item choice. Boss nodes and type 6 start the level directly. The
                            // pointer handler follows the same rule.
                            if (!this.nodeBoss[this.selectedNode] && this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][0] != 6 && !this.isLocked()) {
                                this.showOptions = true;
                            } else {
                                this.startLevel = true;
                                this.showPreview = false;
                            }
                        }
                    } else if (GameMenu.keyToCommand(key) == -3) {
                        // Moves to the visible node with the largest x that is still left of the
                        // current node. For example, from x 200 with nodes at 50, 150 and 250, it
                        // picks 150. Because bestX starts at 0, only nodes with x above 0 qualify.
                        found = -1;
                        bestX = 0;

                        for(int i = 0; i < this.nodes.length; ++i) {
                            if (i != this.selectedNode && this.nodes[i][2] >= 0 && this.nodes[i][0] > bestX && this.nodes[i][0] < this.nodes[this.selectedNode][0]) {
                                found = i;
                                bestX = this.nodes[i][0];
                            }
                        }

                        if (found >= 0) {
                            this.selectedNode = found;
                            this.pulseFrame = 0.0F;
                            this.selectedOption = 0;
                            this.centerCamera(this.nodes[this.selectedNode][0], this.nodes[this.selectedNode][1]);
                        }
                    } else if (GameMenu.keyToCommand(key) == -4) {
                        // Mirror of the left search: the smallest x to the right of the current
                        // node. Only nodes with x below 1000 qualify.
                        found = -1;
                        bestX = 1000;

                        for(int i = 0; i < this.nodes.length; ++i) {
                            if (i != this.selectedNode && this.nodes[i][2] >= 0 && this.nodes[i][0] < bestX && this.nodes[i][0] > this.nodes[this.selectedNode][0]) {
                                found = i;
                                bestX = this.nodes[i][0];
                            }
                        }

                        if (found >= 0) {
                            this.selectedNode = found;
                            this.pulseFrame = 0.0F;
                            this.selectedOption = 0;
                            this.centerCamera(this.nodes[this.selectedNode][0], this.nodes[this.selectedNode][1]);
                        }
                    } else if (GameMenu.keyToCommand(key) == -1) {
                        // Wraps within the node's visible link count. For example, with 3 links,
                        // pressing up on row 0 moves to row 2.
                        this.selectedOption = (this.selectedOption - 1 + this.nodes[this.selectedNode][2]) % this.nodes[this.selectedNode][2];
                    } else if (GameMenu.keyToCommand(key) == -2) {
                        this.selectedOption = (this.selectedOption + 1) % this.nodes[this.selectedNode][2];
                    } else if (GameMenu.keyToCommand(key) == -11) {
                        this.goBack();
                    } else if (GameMenu.keyToCommand(key) == -5 && !this.showPreview) {
                        this.openLevel();
                    }

                }
            }
        }
    }

    /**
     * Writes the selection to LevelLogic, creates the screen object matching the link's level
     * type, loads its images, then reads back LevelLogic.selectedItem as the starting choice. On a
     * non-boss node, a locked item is advanced to the next unlocked one. Level types outside 0 to
     * 6 keep the previous levelLogic. Finally it loads a preview image of the level and shows it.
     */
    private void openLevel() {
        this.selectedIndex = -10;
        this.prepareLevel();

        try {
            if (LevelLogic.levelType == 0) {
                this.levelLogic = new IntroScreen();
            } else if (LevelLogic.levelType == 1) {
                this.levelLogic = new LevelLogic();
            } else if (LevelLogic.levelType == 2) {
                this.levelLogic = new OptionScreen();
            } else if (LevelLogic.levelType == 3) {
                this.levelLogic = new ShopScreen();
            } else if (LevelLogic.levelType == 4) {
                this.levelLogic = new ArenaScreen();
            } else if (LevelLogic.levelType == 5) {
                this.levelLogic = new BattleScreen();
            } else if (LevelLogic.levelType == 6) {
                this.levelLogic = new TutorialScreen();
            }

            this.levelLogic.loadImages();
            this.selectedIndex = LevelLogic.selectedItem;
            if (!this.nodeBoss[this.selectedNode] && !this.isUnlocked(this.selectedIndex) && !this.isLocked()) {
                this.nextUnlocked();
            }

            this.levelPreview = LevelLogic.loadLevelImage("/levels/" + this.levelFiles[this.selectedNode], "/images/ts.png", false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.showPreview = true;
    }

    protected boolean isLocked() {
        return false;
    }

    /**
     * Copies the current node and row into the static LevelLogic fields that the level reads:
     * item, file, type, parameter, data path and the link's saved score and bonus. nodeLinks must
     * be current for the selected node.
     */
    final void prepareLevel() {
        LevelLogic.selectedItem = this.selectedIndex;
        LevelLogic.levelFile = this.levelFiles[this.selectedNode];
        LevelLogic.levelType = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][0];
        LevelLogic.screenType = LevelLogic.levelType;
        LevelLogic.levelParam = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][4];
        LevelLogic.dataPath = this.basePath + ".001";
        LevelLogic.resumed = false;
        LevelLogic.savedScore = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][5];
        LevelLogic.savedBonus = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][6];
    }

    protected final void keyReleased(int key) {
        this.pendingKey = Integer.MAX_VALUE;
    }

    public final int getLevelCount() {
        return this.levelCount;
    }

    public final String getLevelFile(int node) {
        return this.levelFiles[node];
    }

    public final String getNodeName(int node) {
        return this.nodeNames[node];
    }

    public final int getNodeStars(int node) {
        return this.nodeStars[node];
    }

    /**
     * Builds the mask by shifting 1 left flag times, so flag 3 tests the value 8.
     */
    public final boolean hasFlag(int node, int flag) {
        int mask = 1;

        for(int i = 0; i < flag; ++i) {
            mask <<= 1;
        }

        return (this.nodeFlags[node] & mask) > 0;
    }

    public final boolean isVisible(int node) {
        return this.nodes[node][2] >= 0;
    }

    /**
     * Writes the star total, then five per-link arrays in a fixed order: cleared flags, scores,
     * bonuses, saved flags and slot 7. loadProgress reads them back in exactly this order, so both
     * must change together. The bytes pass through ByteEncoder and are stored as record 1. Errors
     * while writing are ignored.
     */
    private void saveProgress() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(this.recordStoreName, true, 0, false);
            out.writeInt(this.totalStars);

            for(int i = 0; i < this.linkCount; ++i) {
                out.writeBoolean(this.linkCleared[i]);
            }

            for(int i = 0; i < this.linkCount; ++i) {
                out.writeInt(this.links[i][5]);
            }

            for(int i = 0; i < this.linkCount; ++i) {
                out.writeInt(this.links[i][6]);
            }

            for(int i = 0; i < this.linkCount; ++i) {
                out.writeBoolean(this.linkSaved[i]);
            }

            for(int i = 0; i < this.linkCount; ++i) {
                out.writeInt(this.links[i][7]);
            }

            // loadProgress reverses this with ByteEncoder.decode before parsing.
            byte[] data = ByteEncoder.encode(bytes.toByteArray());

            try {
                // Record 1 is replaced when it exists. Otherwise the data is added, and in a new
                // store the first added record receives id 1.
                store.setRecord(1, data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                try {
                    store.addRecord(data, 0, data.length);
                } catch (RecordStoreException ignored) {
                }
            }
        } catch (RecordStoreException ignored) {
        } catch (IOException ignored) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }

                out.close();
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Opens the store without creating it. If the store cannot be opened or read, saveProgress
     * writes the current state, creating the store. A truncated record throws an IOException and
     * keeps whatever fields were read before it.
     */
    private void loadProgress() {
        RecordStore store = null;
        DataInputStream in = null;

        try {
            store = RecordStore.openRecordStore(this.recordStoreName, false, 0, false);
            byte[] data = ByteEncoder.decode(store.getRecord(1));
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            in = new DataInputStream(bytes);
            this.totalStars = in.readInt();

            int i;
            for(i = 0; i < this.linkCount; ++i) {
                this.linkCleared[i] = in.readBoolean();
            }

            for(i = 0; i < this.linkCount; ++i) {
                this.links[i][5] = in.readInt();
            }

            for(i = 0; i < this.linkCount; ++i) {
                this.links[i][6] = in.readInt();
            }

            for(i = 0; i < this.linkCount; ++i) {
                this.linkSaved[i] = in.readBoolean();
            }

            for(i = 0; i < this.linkCount; ++i) {
                this.links[i][7] = in.readInt();
            }

            // a negative reward on a cleared link unlocks an item
            for(i = 0; i < this.linkCount; ++i) {
                if (this.linkCleared[i] && this.links[i][3] < 0) {
                    // For example, a cleared link with reward -7 unlocks item 5, and -1 unlocks
                    // item 0.
                    int item = -this.links[i][3];
                    item = item == 1 ? 0 : item;
                    item = item == 5 ? 1 : item;
                    item = item == 7 ? 5 : item;
                    this.itemUnlocked[item] = true;
                }
            }
        } catch (RecordStoreException e) {
            this.saveProgress();
        } catch (IOException ignored) {
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }

                if (in != null) {
                    in.close();
                }
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    public final int getSavedScore() {
        return this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][5];
    }

    public final int getSavedBonus() {
        return this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][6];
    }

    /**
     * Stores the new score and bonus for the selected link, replacing the old values instead of
     * keeping the higher ones. On the first completion it adds the link's stars, or calls
     * unlockReward on a boss node, then refreshes with reveals and saves. The return value is a
     * negative code when the new total exactly matches a milestone whose item is still locked, 44
     * at 27 stars, and 0 otherwise.
     */
    public final int submitResult(int score, int bonus, boolean completed) {
        int result = 0;
        int oldScore = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][5];
        int oldBonus = this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][6];
        this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][5] = score;
        this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][6] = bonus;
        if (oldScore != this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][5] || oldBonus != this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][6]) {
            this.linkSaved[this.nodeLinks[this.selectedNode][this.selectedOption]] = false;
        }

        if (!this.linkCleared[this.nodeLinks[this.selectedNode][this.selectedOption]] && completed) {
            if (this.nodeBoss[this.selectedNode]) {
                this.unlockReward();
            } else {
                this.totalStars += this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][3];
            }

            // The link index is resolved through nodeLinks before refreshNodes rebuilds it. The
            // row is reset because the cleared link moves to the end of the list.
            this.linkCleared[this.nodeLinks[this.selectedNode][this.selectedOption]] = true;
            this.selectedOption = 0;
        }

        this.refreshNodes(true);
        this.saveProgress();
        GameSettings.saveState();
        // A completion snaps the camera to the first node with uncleared links. For example,
        // reaching exactly 9 stars with item 2 locked returns -2.
        if (completed) {
            this.cameraMoves = 0;
            this.focusFirstUnlocked();
            if (this.totalStars == 4 && !this.isUnlocked(0)) {
                result = -1;
            } else if (this.totalStars == 9 && !this.isUnlocked(2)) {
                result = -2;
            } else if (this.totalStars == 18 && !this.isUnlocked(3)) {
                result = -3;
            } else if (this.totalStars == 6 && !this.isUnlocked(5)) {
                result = -4;
            } else if (this.totalStars == 22 && !this.isUnlocked(6)) {
                result = -5;
            } else if (this.totalStars == 27 && !this.isUnlocked(4)) {
                return 44;
            }
        }

        return result;
    }

    /**
     * Maps the negative reward to an item the same way loadProgress does. Item 5 becomes item 1
     * and also adds one star. The unlock panel is queued only for items not yet unlocked, except
     * item 1, which is queued every time.
     */
    protected void unlockReward() {
        int item = -this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][3];
        item = item == 1 ? 0 : item;
        if (item == 5) {
            item = 1;
            ++this.totalStars;
        }

        item = item == 7 ? 5 : item;
        if (!this.isUnlocked(item) || item == 1) {
            this.queueAction(item);
            this.itemUnlocked[item] = true;
        }

    }

    /**
     * While a panel is pending and the dialog is closed, limits the 3D viewport to the panel area
     * and draws either the current item's spinning model or the top pending node's level model.
     * Afterwards the full viewport is restored. With no panel, only a 1x1 area is cleared, and the
     * full viewport and camera size are reset.
     */
    public final void renderPreview() {
        if (!this.dialogOpen && (this.pendingCount > 0 || this.queueCount > 0 || this.showOptions)) {
            this.view.getScene().getGraphics3D().setViewport(DisplayConfig.screenWidth / 2 - this.panelWidth / 2, DisplayConfig.screenHeight / 2 - this.panelHeight / 2, this.panelWidth, this.panelHeight);
            this.view.getScene().setCameraSize(this.panelWidth, this.panelHeight);
            TitleScreen.background.setColor(0);
            this.view.getScene().clear(TitleScreen.background);
            if (this.queueCount > 0 || this.showOptions) {
                TitleScreen.transform.setIdentity();
                TitleScreen.transform.postTranslate(0.0F, 0.2F, -2.5F);
                TitleScreen.transform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
                TitleScreen.transform.postRotate(60.0F, 1.0F, 0.0F, 0.0F);
                TitleScreen.transform.postRotate(this.spinAngle, 0.0F, 0.0F, 1.0F);
                int item = this.showOptions ? this.selectedIndex : this.actionQueue[this.queueCount - 1];
                this.view.getScene().render(TitleScreen.catalog.getModel(item, this.spinAngle).getNode(), TitleScreen.transform);
            } else if (this.pendingCount > 0) {
                if (this.levelScene == null) {
                    int node = this.pendingNodes[this.pendingCount - 1];

                    try {
                        String image = "/images/tc.png";
                        // The first set flag among 0 to 4 chooses the tile image. Flags 0 and 1
                        // keep the default.
                        for(int flag = 0; flag < 5; ++flag) {
                            if (this.hasFlag(node, flag)) {
                                if (flag == 2) {
                                    image = "/images/tsn.png";
                                } else if (flag == 3) {
                                    image = "/images/td.png";
                                } else if (flag == 4) {
                                    image = "/images/tf.png";
                                } else {
                                    image = "/images/tc.png";
                                }
                                break;
                            }
                        }

                        // Built once for the top pending node and reused on later frames until
                        // keyPressed drops it. If loading fails, levelScene stays null.
                        this.levelScene = new LevelModel(LevelLogic.loadLevelImage("/levels/" + this.levelFiles[node], image, true));
                    } catch (IOException ignored) {
                    }
                }

                TitleScreen.transform.setIdentity();
                TitleScreen.transform.postTranslate(0.0F, 1.0F, -2.5F);
                TitleScreen.transform.postRotate(-45.0F, 1.0F, 0.0F, 0.0F);
                TitleScreen.transform.postRotate(this.spinAngle, 0.0F, 0.0F, 1.0F);
                TitleScreen.transform.postScale(0.6F, 0.6F, 0.6F);
                this.levelScene.render(this.view.getScene(), TitleScreen.transform);
            }

            this.view.getScene().getGraphics3D().setViewport(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        } else {
            this.view.getScene().getGraphics3D().setViewport(0, 0, 1, 1);
            this.view.getScene().clear(TitleScreen.background);
            this.view.getScene().getGraphics3D().setViewport(0, 0, DisplayConfig.screenWidth, DisplayConfig.screenHeight);
            this.view.getScene().setCameraSize(DisplayConfig.screenWidth, DisplayConfig.screenHeight);
        }

    }

    public final float getScrollX() {
        return this.scrollX;
    }

    public final float getScrollY() {
        return this.scrollY;
    }

    public final int getMapWidth() {
        return this.mapImage.getWidth();
    }

    public final int getMapHeight() {
        return this.mapImage.getHeight();
    }

    /**
     * Clears the star total, cleared flags, scores and bonuses. Saved flags, slot 7 and unlocked
     * items are left unchanged. The refresh is silent, and the camera snaps before the reset state
     * is saved.
     */
    public final void resetProgress() {
        this.totalStars = 0;

        int i;
        for(i = 0; i < this.linkCount; ++i) {
            this.linkCleared[i] = false;
        }

        for(i = 0; i < this.linkCount; ++i) {
            this.links[i][5] = 0;
        }

        for(i = 0; i < this.linkCount; ++i) {
            this.links[i][6] = 0;
        }

        this.refreshNodes(false);
        this.cameraMoves = 0;
        this.focusFirstUnlocked();
        this.saveProgress();
    }

    /**
     * Always returns false. All pointer actions are taken when the pointer is released.
     */
    public final boolean onPointerPressed(int x, int y) {
        return false;
    }

    /**
     * A release that ends a drag only resets the drag state. Otherwise the base class gets the
     * first chance, for example at the soft keys. Next come the dialog, with coordinates relative
     * to the centred panel, then dismissing a queued panel, then the choice panel, the preview,
     * the selected node's panel and the other nodes.
     */
    public final void onPointerReleased(int x, int y) {
        if (this.dragging) {
            this.pointerX = -1;
            this.pointerY = -1;
            this.dragging = false;
        } else {
            if (super.onPointerPressed(x, y)) {
                this.pointerHeld = true;
            } else {
                if (this.dialogOpen) {
                    this.pointerHeld = this.dialog.pointerPressed(x - (DisplayConfig.screenWidth - this.panelWidth) / 2, y - (DisplayConfig.screenHeight - this.panelHeight) / 2);
                } else if (this.pendingCount > 0 || this.queueCount > 0) {
                    this.keyPressed(0);
                } else {
                    if (this.showOptions) {
                        // Hit areas for the left and right arrows, with a few pixels of slack
                        // around the 13-pixel icons drawn in paint.
                        if (x >= (DisplayConfig.screenWidth - this.panelWidth) / 2 + 2 - 3 && x <= (DisplayConfig.screenWidth - this.panelWidth) / 2 + 2 + 13 + 6 && y >= DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 56 - 3 && y <= DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 43 + 6) {
                            this.keyPressed(DisplayConfig.leftKeyCode());
                            this.pointerHeld = true;
                        } else if (x >= (DisplayConfig.screenWidth + this.panelWidth) / 2 - 2 - 13 - 3 && x <= (DisplayConfig.screenWidth + this.panelWidth) / 2 - 2 + 6 && y >= DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 56 - 3 && y <= DisplayConfig.screenHeight / 2 + this.panelHeight / 2 - 43 + 6) {
                            this.keyPressed(DisplayConfig.rightKeyCode());
                            this.pointerHeld = true;
                        } else if (x >= (DisplayConfig.screenWidth - this.panelWidth) / 2 && x <= (DisplayConfig.screenWidth + this.panelWidth) / 2 && y >= (DisplayConfig.screenHeight - this.panelHeight) / 2 && y <= (DisplayConfig.screenHeight + this.panelHeight) / 2) {
                            this.startLevel = true;
                            this.showOptions = false;
                            this.showPreview = false;
                        } else {
                            this.showOptions = false;
                        }
                    } else if (this.showPreview) {
                        // The preview box is 128 pixels wide. Its height is the preview image plus
                        // 19, with a minimum of 70, so a 40-pixel image gives 70. A tap inside
                        // acts like select, and a tap outside closes the preview.
                        int boxHeight = 14 + this.levelPreview.getHeight() + 5;
                        if (boxHeight < 70) {
                            boxHeight = 70;
                        }

                        int left = (DisplayConfig.screenWidth - 128) / 2;
                        int top = (DisplayConfig.screenHeight - boxHeight) / 2;
                        if (x >= left && x <= left + 128 && y >= top && y <= top + boxHeight) {
                            if (!this.nodeBoss[this.selectedNode] && this.links[this.nodeLinks[this.selectedNode][this.selectedOption]][0] != 6 && !this.isLocked()) {
                                this.showOptions = true;
                                return;
                            }

                            this.startLevel = true;
                        }

                        this.showPreview = false;
                    } else {
                        // Repeats the panel geometry from drawBackground, so a change to either
                        // must be made to both. A boss panel opens on any tap inside it. Otherwise
                        // each 24-pixel row below the header selects and opens that link.
                        int i;
                        for(i = 0; i < this.nodes.length; ++i) {
                            if (this.nodes[i][2] >= 0 && !this.startLevel && i == this.selectedNode) {
                                int panelH;
                                if (this.nodeBoss[i]) {
                                    panelH = 80;
                                } else {
                                    panelH = 24 * (1 + (this.nodes[i][2] < this.maxVisibleLinks ? this.nodes[i][2] : this.maxVisibleLinks));
                                }

                                int shiftX = 0;
                                int shiftY = 0;
                                if ((int)this.scrollX + this.nodes[i][0] + 115 > DisplayConfig.screenWidth) {
                                    shiftX = -115;
                                }

                                if ((int)this.scrollY + this.nodes[i][1] + panelH > DisplayConfig.screenHeight) {
                                    shiftY = -panelH;
                                }

                                if (this.nodeBoss[i] && x >= (int)this.scrollX + this.nodes[i][0] + shiftX + 2 && x <= (int)this.scrollX + this.nodes[i][0] + shiftX + 2 + 115 && y >= (int)this.scrollY + this.nodes[i][1] + shiftY + 2 && y <= (int)this.scrollY + this.nodes[i][1] + shiftY + 2 + panelH) {
                                    this.openLevel();
                                    this.pointerHeld = true;
                                    return;
                                }

                                for(int row = 0; row < this.nodes[i][2]; ++row) {
                                    if (x >= (int)this.scrollX + this.nodes[i][0] + shiftX && x <= (int)this.scrollX + this.nodes[i][0] + shiftX + 115 && y >= (int)this.scrollY + this.nodes[i][1] + shiftY + 24 * (row + 1) && y <= (int)this.scrollY + this.nodes[i][1] + shiftY + 24 * (row + 1) + 24) {
                                        this.selectedOption = row;
                                        this.openLevel();
                                        this.pointerHeld = true;
                                        return;
                                    }
                                }
                            }
                        }

                        // A tap within a 49-pixel square around another visible node selects and
                        // centres it.
                        for(i = 0; i < this.nodes.length; ++i) {
                            if (i != this.selectedNode && this.nodes[i][2] >= 0 && x >= (int)this.scrollX + this.nodes[i][0] - 25 && x <= (int)this.scrollX + this.nodes[i][0] - 25 + 49 && y >= (int)this.scrollY + this.nodes[i][1] - 26 && y <= (int)this.scrollY + this.nodes[i][1] - 26 + 49) {
                                this.selectedNode = i;
                                this.pulseFrame = 0.0F;
                                this.selectedOption = 0;
                                this.centerCamera(this.nodes[this.selectedNode][0], this.nodes[this.selectedNode][1]);
                                this.pointerHeld = true;
                                return;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Ignored while an overlay is open or in the bottom 40 pixels. Dragging over a row of the
     * selected panel selects that row. Otherwise the map pans by the movement since the last
     * event, and the first event only records the point.
     */
    public final void onPointerDragged(int x, int y) {
        if (!this.startLevel && !this.showOptions && !this.showPreview && !this.dialogOpen && y <= DisplayConfig.screenHeight - 40) {
            for(int i = 0; i < this.nodes.length; ++i) {
                if (this.nodes[i][2] >= 0 && !this.startLevel && i == this.selectedNode) {
                    int panelH;
                    if (this.nodeBoss[i]) {
                        panelH = 80;
                    } else {
                        panelH = 24 * (1 + (this.nodes[i][2] < this.maxVisibleLinks ? this.nodes[i][2] : this.maxVisibleLinks));
                    }

                    int shiftX = 0;
                    int shiftY = 0;
                    if ((int)this.scrollX + this.nodes[i][0] + 115 > DisplayConfig.screenWidth) {
                        shiftX = -115;
                    }

                    if ((int)this.scrollY + this.nodes[i][1] + panelH > DisplayConfig.screenHeight) {
                        shiftY = -panelH;
                    }

                    for(int row = 0; row < this.nodes[i][2]; ++row) {
                        if (x >= (int)this.scrollX + this.nodes[i][0] + shiftX && x <= (int)this.scrollX + this.nodes[i][0] + shiftX + 115 && y >= (int)this.scrollY + this.nodes[i][1] + shiftY + 24 * (row + 1) && y <= (int)this.scrollY + this.nodes[i][1] + shiftY + 24 * (row + 1) + 24) {
                            this.selectedOption = row;
                            return;
                        }
                    }
                }
            }

            if (this.pointerX >= 0 && this.pointerY >= 0) {
                this.offsetX += x - this.pointerX;
                this.offsetY += y - this.pointerY;
                this.clampCamera();
                // The factor of 1000 makes update's per-frame step 2000 times delta times the
                // distance when scrollTime is 0.5. The drawn offset then reaches the target at
                // once and snaps there instead of gliding.
                this.deltaX = 1000 * (this.offsetX - (int)this.scrollX);
                this.deltaY = 1000 * (this.offsetY - (int)this.scrollY);
            }

            this.pointerX = x;
            this.pointerY = y;
            this.dragging = true;
        }
    }
}
