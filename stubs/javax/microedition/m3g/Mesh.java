/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

public class Mesh extends Node {
    private Appearance appearance;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Any index gives the one appearance; M3G throws past the last submesh.
     */
    public Appearance getAppearance(int index) {
        return appearance;
    }
}
