public final class MathUtil {
    /** -1, 0 or 1 after the sign of value. */
    public static int sign(float value) {
        return value > 0 ? 1 : (value < 0 ? -1 : 0);
    }
}
