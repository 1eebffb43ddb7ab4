/** A sprite that always faces the camera, as the sky behind the course does. */
public final class BillboardSprite extends Sprite3D {
    public BillboardSprite(SceneRoot root, String key, String skinPath, int filter, boolean loop) {
        // Passes true as the last Sprite3D argument; the other arguments go through unchanged.
        super(root, key, skinPath, filter, loop, true);
    }
}
