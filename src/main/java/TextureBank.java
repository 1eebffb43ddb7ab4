import javax.microedition.m3g.Texture2D;

/** SKELETON */
public final class TextureBank {
    public static TextureBank textures = new TextureBank();

    public final Texture2D load(String path, boolean loop) {
        return null;
    }
}
