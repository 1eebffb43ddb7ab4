import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/** SKELETON */
public final class LevelModel {
    private Node node = new Node();

    public LevelModel(Image image) {
    }

    public final Node getNode() {
        return node;
    }

    public final void render(SceneRenderer renderer, Transform transform) {
        renderer.render(node, transform);
    }
}
