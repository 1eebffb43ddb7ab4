/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

/**
 * Every call is dropped and no matrix is kept, unlike M3G.
 */
public class Transform {
    public void setIdentity() {
    }

    public void postTranslate(float tx, float ty, float tz) {
    }

    public void postRotate(float angle, float ax, float ay, float az) {
    }

    public void postScale(float sx, float sy, float sz) {
    }
}
