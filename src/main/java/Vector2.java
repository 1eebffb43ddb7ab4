/**
 * A mutable 2D float vector: set replaces both components, add offsets them in place, and length
 * returns the Euclidean norm, computed in double and narrowed to float.
 */
public final class Vector2 {
    private float x;
    private float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void add(float dx, float dy) {
        x += dx;
        y += dy;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y);
    }
}
