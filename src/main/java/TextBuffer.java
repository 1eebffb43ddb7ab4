/** SKELETON: phone-key text entry. */
public final class TextBuffer extends MenuItem {
    public TextBuffer(Font2 font) {
        super(null, 0, 0, 0, font);
        setFocusable(true);
    }

    public static void clear() {
    }

    public final String getText() {
        return "";
    }

    public final int length() {
        return 0;
    }
}
