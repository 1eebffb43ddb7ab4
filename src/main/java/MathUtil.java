public final class MathUtil {
    /** -1, 0 or 1 after the sign of value. */
    public static int sign(float value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }

    /** The angle of (x, y) from the x axis in radians, -pi to pi, within about 0.005 (CLDC has no atan2). */
    public static float atan2(float y, float x) {
        float ax = Math.abs(x);
        float ay = Math.abs(y);
        if (ax == 0 && ay == 0) {
            return 0;
        }
        // z is the smaller over the larger, 0 to 1, so the curve only has to cover 0 to pi/4.
        float z = ax > ay ? ay / ax : ax / ay;
        // For example, z = 0.5 gives 0.461 (true atan 0.464), and z = 1 gives 0.785, pi/4.
        float angle = 0.7853982F * z + 0.273F * z * (1 - z);
        if (ay > ax) {
            angle = 1.5707964F - angle;
        }
        if (x < 0) {
            angle = 3.1415927F - angle;
        }
        return y < 0 ? -angle : angle;
    }
}
