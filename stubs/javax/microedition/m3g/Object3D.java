/*
 * Stand-in for the JSR-184 (M3G) renderer, which no registry serves: only the members that the
 * game calls, drawing nothing.
 */
package javax.microedition.m3g;

/**
 * Concrete here; M3G's Object3D is abstract.
 */
public class Object3D {
}
