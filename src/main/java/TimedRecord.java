/*
 * Reads and writes one record with two different layouts. Reading takes four ints, a byte-string
 * label and two flag bytes, turning the third int, a lifetime in seconds, into an absolute expiry
 * in epoch seconds. Writing stores that expiry as a long, the label through writeUTF and the flags
 * as booleans, so written data is not in the layout readFrom expects.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public final class TimedRecord
{
	private int kind = -1;
	private int level = -1;
	private long expiresAt = 0;
	private int count = 0;
	private String label = null;
	private boolean visible = true;
	private boolean pinned = false;

	public final void readFrom(DataInputStream inputStream) throws IOException
	{
		kind = inputStream.readInt();
		level = inputStream.readInt();

		int lifetimeSeconds = inputStream.readInt();
		// Expiry is now plus the lifetime, in seconds; e.g. a clock at 1000000 s and a lifetime of
		// 60 give 1000060.
		expiresAt = ((new Date()).getTime() / 1000) + lifetimeSeconds;
		count = inputStream.readInt();

		label = GameSettings.readByteString(inputStream);
		// Any nonzero byte reads as true.
		visible = inputStream.readByte() != 0;
		pinned = inputStream.readByte() != 0;
	}

	public final void writeTo(DataOutputStream outputStream) throws IOException
	{
		outputStream.writeInt(kind);
		outputStream.writeInt(level);
		outputStream.writeLong(expiresAt);
		outputStream.writeInt(count);
		outputStream.writeUTF(label);
		outputStream.writeBoolean(visible);
		outputStream.writeBoolean(pinned);
	}

	public final String toString()
	{
		return kind + " " + label;
	}
}
