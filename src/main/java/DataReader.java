import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the big-endian values of the game's data files; a string is a short length followed by
 * UTF-8 bytes, as DataOutputStream.writeUTF writes it.
 */
public final class DataReader {
    public static int readInt(InputStream in) throws IOException {
        // A wrapper is made per call. It reads straight from in, so successive values can be read
        // from the same stream. Throws EOFException if in ends early.
        return new DataInputStream(in).readInt();
    }

    public static short readShort(InputStream in) throws IOException {
        return new DataInputStream(in).readShort();
    }

    public static byte readByte(InputStream in) throws IOException {
        return new DataInputStream(in).readByte();
    }

    public static int readUnsignedByte(InputStream in) throws IOException {
        return new DataInputStream(in).readUnsignedByte();
    }

    public static float readFloat(InputStream in) throws IOException {
        return new DataInputStream(in).readFloat();
    }

    public static String readString(InputStream in) throws IOException {
        // Expects a two-byte length first, so a string holds at most 65535 bytes.
        return new DataInputStream(in).readUTF();
    }
}
