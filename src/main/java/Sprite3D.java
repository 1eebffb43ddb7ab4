import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A textured quad of the stage's scene: one mesh that the stage renders at each place its key
 * stands (SpriteCache shares one sprite per key).
 */
public class Sprite3D {
    protected Mesh mesh = null;

    public Sprite3D(SceneRoot root, String key, String skinPath, int filter, boolean loop, boolean single) {
        // key is used as the name when none is given.
        this(root, key, skinPath, filter, loop, single, key);
    }

    public Sprite3D(SceneRoot root, String key, String skinPath, int filter, boolean loop, boolean single, String name) {
        Appearance appearance = new Appearance();
        // Sprites with the same skin path share one texture from the bank; a missing image gives
        // null.
        appearance.setTexture(0, TextureBank.textures.load(skinPath, loop));
        mesh = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 4 }), appearance);
    }

    public final Mesh getMesh() {
        return mesh;
    }

    /** Drops the mesh and its texture; the sprite is not drawn again. */
    public void dispose() {
        // Only this sprite lets go of the texture; the bank keeps it for the others. getMesh gives
        // null after this.
        mesh.getAppearance(0).setTexture(0, null);
        mesh = null;
    }
}
