import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * A flat square textured with an image (a track plan or a car), shown turning in a 3D panel.
 */
public final class LevelModel {
    private Node node = null;

    public LevelModel(Image image) {
        Appearance appearance = new Appearance();
        // The image goes to texture unit 0 as RGB, so any alpha it has is not used.
        appearance.setTexture(0, new Texture2D(new Image2D(Image2D.RGB, image)));
        // One triangle strip of four vertices from index 0 makes two triangles, the square.
        node = new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 4 }), appearance);
    }

    public final Node getNode() {
        return node;
    }

    /**
     * The caller's transform places and turns the square.
     */
    public final void render(SceneRenderer renderer, Transform transform) {
        renderer.render(node, transform);
    }
}
