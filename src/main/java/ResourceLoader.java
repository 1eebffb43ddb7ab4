/*
 * Opens jar resources relative to this class. open returns null for a missing path, while
 * getStream turns that into an IOException naming the path.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources of the jar.
 */
public final class ResourceLoader {
    public static InputStream open(String path) {
        return ResourceLoader.class.getResourceAsStream(path);
    }

    public static InputStream getStream(String path) throws IOException {
        InputStream stream = open(path);
        if (stream == null) {
            throw new IOException("missing resource " + path);
        }
        return stream;
    }
}
