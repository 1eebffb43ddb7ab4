/*
 * Wraps the M3G Graphics3D singleton with one camera at an identity transform. Each frame calls
 * beginFrame before clear or render, and endFrame after. resize sets the viewport and the
 * perspective, and later setCameraSize calls reuse its field of view.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Transform;

/**
 * The 3D pass: binds M3G to the frame's graphics and renders nodes through one camera.
 */
public final class SceneRenderer {
    private Graphics3D graphics3D = Graphics3D.getInstance();
    private Camera camera = new Camera();
    private Transform cameraTransform = new Transform();
    private float fov = 90.0F;
    /**
     * Set while a target is bound, so endFrame releases it only once.
     */
    private boolean bound = false;

    public final void beginFrame(Graphics g) {
        graphics3D.bindTarget(g);
        bound = true;
        graphics3D.setCamera(camera, cameraTransform);
    }

    public final void endFrame() {
        if (bound) {
            graphics3D.releaseTarget();
            bound = false;
        }
    }

    public final void resize(int w, int h, float fov) {
        this.fov = fov;
        graphics3D.setViewport(0, 0, w, h);
        setCameraSize(w, h);
    }

    /** Sets the camera's aspect for a viewport of w by h. */
    public final void setCameraSize(int w, int h) {
        // The aspect is w/h, with a zero or negative height taken as 1. For example, 240 by 320
        // gives 0.75.
        camera.setPerspective(fov, (float) w / (float) (h > 0 ? h : 1), 0.1F, 100.0F);
        graphics3D.setCamera(camera, cameraTransform);
    }

    public final Graphics3D getGraphics3D() {
        return graphics3D;
    }

    public final void clear(Background background) {
        graphics3D.clear(background);
    }

    public final void render(Node node, Transform transform) {
        graphics3D.render(node, transform);
    }
}
