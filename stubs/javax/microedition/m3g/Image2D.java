/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;
    public static final int RGBA = 100;

    /**
     * Arguments go unchecked; M3G throws on a bad format or image.
     */
    public Image2D(int format, Object image) {
    }
}
