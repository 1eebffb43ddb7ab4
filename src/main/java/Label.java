/**
 * A soft-key caption.
 */
public final class Label {
    /**
     * The caption and its font; setText replaces the caption, while the font stays fixed for the
     * label's life.
     */
    private String text;
    private Font2 font;

    public Label(Display display, String text, Font2 font) {
        this.text = text;
        this.font = font;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }

    public final Font2 getFont() {
        return font;
    }
}
