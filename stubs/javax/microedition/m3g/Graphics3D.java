/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

import java.util.Hashtable;

public class Graphics3D {
    private static Graphics3D instance;
    private static Hashtable properties;
    private Object target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public static Hashtable getProperties() {
        if (properties == null) {
            properties = new Hashtable();
            properties.put("numTextureUnits", new Integer(1));
        }
        return properties;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void clear(Background background) {
    }

    /**
     * Draws nothing in this stub, unlike M3G, which renders the node into the bound target.
     */
    public void render(Node node, Transform transform) {
    }
}
