/** SKELETON: the stage's scene that sprites are added to. */
public final class SceneRoot {
}
