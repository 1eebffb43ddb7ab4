import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * The textures of the stage's sprites, each image read once and shared by every sprite skinned
 * with it.
 */
public final class TextureBank {
    public static TextureBank textures = new TextureBank();
    private Hashtable loaded = new Hashtable();

    /**
     * The texture of the image at path, or null when there is no such image. The stand-in M3G has
     * no wrapping modes, so loop (a repeating texture) changes nothing here.
     */
    public final Texture2D load(String path, boolean loop) {
        Texture2D texture = (Texture2D) loaded.get(path);
        if (texture == null) {
            try {
                texture = new Texture2D(new Image2D(Image2D.RGB, Image.createImage(ResourceLoader.getStream(path))));
                // Only a loaded texture is cached, so a failing path is tried again on every call.
                loaded.put(path, texture);
            } catch (IOException e) {
                // A missing or unreadable image leaves the texture null, and null is returned.
                e.printStackTrace();
            }
        }
        return texture;
    }
}
