/** The stage's scene, the owner of the sprites that its SpriteCache makes. */
public final class SceneRoot {
}
