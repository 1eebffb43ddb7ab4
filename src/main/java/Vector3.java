/**
 * A mutable 3D float vector with per-component setters; the constructor goes through set. length
 * computes the Euclidean norm in double and narrows it to float. scale multiplies every component
 * in place, so (3, 4, 0) scaled by 2 becomes (6, 8, 0) and its length goes from 5 to 10.
 */
public final class Vector3 {
    private float x;
    private float y;
    private float z;

    public Vector3(float x, float y, float z) {
        set(x, y, z);
    }

    public final void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void setZ(float z) {
        this.z = z;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final float getZ() {
        return z;
    }

    public final float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public final void scale(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }
}
