import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A menu page: items stacked from top to bottom, one of the focusable ones focused. Up and down
 * move the focus; other keys go to the focused item.
 */
public class Container implements Owner {
    /**
     * Filled from index 0 up to count; addItem throws once capacity is reached.
     */
    protected MenuItem[] items = null;
    protected int count = 0;
    private byte[] aligns = null;
    /**
     * Stays -1 until a focusable item is added.
     */
    private int focus = -1;
    private int x = 0;
    private int y = 0;
    private int width = 0;
    private int height = 0;
    private byte layout = 0;
    private int scroll = 0;

    /** capacity is the most items the page holds; a framed page is drawn on a panel. */
    public Container(Owner owner, int x, int y, int w, int h, int capacity, boolean framed) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        items = new MenuItem[capacity];
        aligns = new byte[capacity];
    }

    /** Layout 1 centres the page on the screen; 0 starts it at the top. */
    public final void setLayout(byte layout) {
        this.layout = layout;
    }

    /** Adds an item; alignment 1 puts it at the left margin, others centre it. */
    public final void addItem(MenuItem item, byte align) {
        items[count] = item;
        aligns[count] = align;
        count++;
        // The first focusable item added takes the focus.
        if (focus < 0 && item.isFocusable()) {
            setFocusIndex(count - 1);
        }
    }

    public final MenuItem getFocusedItem() {
        return focus < 0 ? null : items[focus];
    }

    public final int getFocusIndex() {
        return focus;
    }

    /** Focuses item index; an item that cannot take the focus leaves it where it is. */
    public final void setFocusIndex(int index) {
        // For an out-of-range or unfocusable index nothing changes, and the old item stays
        // selected.
        if (index >= 0 && index < count && items[index].isFocusable()) {
            if (focus >= 0) {
                items[focus].setSelected(false);
            }
            focus = index;
            items[focus].setSelected(true);
        }
    }

    /**
     * Hands the key to the focused item; true when it acted. An item that gave the focus up (up or
     * down) passes it to the previous (up) or next focusable item.
     */
    public boolean handleKey(int key) {
        // Integer.MAX_VALUE stands for no key.
        if (key == Integer.MAX_VALUE || focus < 0) {
            return false;
        }
        if (!items[focus].handleKey(key)) {
            return false;
        }
        // An item that handled the key but cleared its own selection is giving the focus up.
        if (!items[focus].isSelected()) {
            // Adding count - 1 modulo count steps back one: with 5 items, from 0 it goes to 4.
            int step = DisplayConfig.getGameAction(key) == Canvas.UP ? count - 1 : 1;
            int next = focus;
            // Ends only on an item that is both focusable and enabled. The current item qualifies
            // once the search comes round to it.
            do {
                next = (next + step) % count;
            } while (!items[next].isFocusable() || !items[next].isEnabled());
            setFocusIndex(next);
        }
        return true;
    }

    /** Focuses the item under (x, y); true when the item took the tap. */
    public final boolean handlePointer(int x, int y) {
        // The first item in order that takes the tap wins.
        for (int i = 0; i < count; i++) {
            if (items[i].handlePointer(x, y)) {
                setFocusIndex(i);
                return true;
            }
        }
        return false;
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public boolean onPointerReleased(int x, int y) {
        return false;
    }

    public void update(float delta) {
    }

    /** Pages change at once, so a page is always finished. */
    public final boolean isFinished() {
        return true;
    }

    public final void enter() {
        onShow();
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    public final void paint(Graphics g, int x, int y) {
        drawScreen(g, 255, 255);
    }

    /**
     * Draws the page on a dark panel with the focused item highlighted; a page taller than the room
     * above the soft keys scrolls so that the focused item shows.
     */
    public void drawScreen(Graphics g, int alpha, int bgAlpha) {
        // The width is capped so the right margin equals x, the same as the left.
        int w = width < DisplayConfig.screenWidth - 2 * x ? width : DisplayConfig.screenWidth - 2 * x;
        // The bottom 28 px belong to the soft-key bar, as Display.keyAt uses it.
        int room = DisplayConfig.screenHeight - 28;
        int total = 0;
        int focusTop = 0;
        for (int i = 0; i < count; i++) {
            if (i == focus) {
                focusTop = total;
            }
            total += items[i].getHeight();
        }
        int top = y + 4;
        // The 8 is the panel's 4 px padding above and below.
        if (total + 8 > room) {
            // Scrolls only as far as needed to show the focused item whole. Example: room 292,
            // scroll 0, item top 300 and height 20 give scroll 300 + 20 - 292 + 8 = 36.
            if (focus >= 0 && focusTop < scroll) {
                scroll = focusTop;
            } else if (focus >= 0 && focusTop + items[focus].getHeight() > scroll + room - 8) {
                scroll = focusTop + items[focus].getHeight() - room + 8;
            }
            // A scrolled page is placed from the screen top, not from y.
            top = 4 - scroll;
        } else if (layout == 1 || total > height) {
            top = (room - total) / 2;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Keeps drawing off the soft-key bar; the caller's clip is restored afterwards.
        g.clipRect(0, 0, DisplayConfig.screenWidth, room);
        g.setColor(0x222233);
        g.fillRect(x, top - 4, w, total + 8);
        for (int i = 0; i < count; i++) {
            // Left-aligned items get a 4 px margin on each side.
            items[i].width = aligns[i] == 1 ? w - 8 : w;
            items[i].paint(g, x + (aligns[i] == 1 ? 4 : 0), top, i == focus);
            top += items[i].getHeight();
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
