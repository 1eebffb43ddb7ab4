/**
 * What holds a menu item: the container it is laid out in, or nothing.
 */
public interface Owner {
}
