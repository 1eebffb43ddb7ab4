/**
 * The byte encoding of saved records and of the game server's protocol: every byte is XORed with
 * a key that runs on with its position, so encoding twice gives the bytes back.
 */
public final class ByteEncoder {
    public static byte[] encode(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key byte wraps at 256. At i = 0 it is 0x5A; at i = 30 it is 0x5A + 210 = 300,
            // which is kept as 0x2C.
            out[i] = (byte) (data[i] ^ (0x5A + 7 * i));
        }
        return out;
    }

    public static byte[] decode(byte[] data) {
        // XOR with the same key undoes itself, so decoding is the same as encoding.
        return encode(data);
    }
}
