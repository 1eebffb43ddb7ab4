/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
    /**
     * Arguments unchecked; M3G throws on empty strips or lengths below 3.
     */
    public TriangleStripArray(int firstIndex, int[] stripLengths) {
    }
}
