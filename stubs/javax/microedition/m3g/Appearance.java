/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

public class Appearance extends Object3D {
    private Texture2D[] textures = new Texture2D[2];

    public void setTexture(int index, Texture2D texture) {
        textures[index] = texture;
    }

    /**
     * Index 1 passes here; M3G throws past numTextureUnits.
     */
    public Texture2D getTexture(int index) {
        return textures[index];
    }
}
