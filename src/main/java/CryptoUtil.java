import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The game server's transport: one HTTP POST of an encoded body.
 */
public final class CryptoUtil {
    /**
     * Posts body to url and returns the answer, decoded with ByteEncoder when decodeReply is set,
     * or null when the server cannot be reached or answers with an error.
     */
    public static byte[] post(String url, boolean decodeReply, byte[] body) {
        HttpConnection connection = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.openOutputStream();
            out.write(body);
            // The body must be written and closed before the response code is asked for.
            out.close();
            // Only 200 counts as success; any other code, redirects included, gives null.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int count;
            while ((count = in.read(buffer)) != -1) {
                reply.write(buffer, 0, count);
            }
            in.close();
            return decodeReply ? ByteEncoder.decode(reply.toByteArray()) : reply.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Closes the connection on every path, the early returns included. A failing close is
            // ignored.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
