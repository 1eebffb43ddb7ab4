import javax.microedition.lcdui.Graphics;

/** SKELETON */
public final class DialogBox {
    public DialogBox(int w, int h) {
    }

    public final void addMessage(DialogMessage message) {
    }

    public final void setOpen(boolean open) {
    }

    public final void handleKey(int key) {
    }

    public final void paint(Graphics g, int x, int y) {
    }

    public final boolean pointerPressed(int x, int y) {
        return false;
    }
}
