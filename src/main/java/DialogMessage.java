/** SKELETON */
public final class DialogMessage {
    public DialogMessage(String path, int width, Font2 font) {
    }
}
