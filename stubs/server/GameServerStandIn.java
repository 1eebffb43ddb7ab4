import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's server (game-server.example), which cannot be had: the unlock-code
 * login (POST /m.php?a=a), the ad request (/m.php?a=ca) with the ad's image (/ad.png) and the
 * order (POST /o.php5). It reads the requests as the game writes them and answers in the layouts
 * the game reads, encoded with the game's own ByteEncoder. It is a licence and billing stand-in:
 * the login refuses every code and every order is unpaid. Not MIDP code: it runs beside the game
 * or inside the tests, on this machine's loopback address; the game reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8088), so the game's URLs stay as written.
 * Start: java -cp target/classes:target/test-classes GameServerStandIn [port] (8088 by default).
 */
public final class GameServerStandIn implements HttpHandler {
    /** The login status that the game reads as a refused code (22 asks it to wait). */
    private static final int REFUSED = 0;
    private final HttpServer server;
    private int adsServed = 0;

    private GameServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static GameServerStandIn start(int port) throws IOException {
        return new GameServerStandIn(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("game server stand-in on " + (args.length > 0 ? args[0] : "8088"));
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] request = readAll(exchange.getRequestBody());
        byte[] answer = null;
        String type = "application/octet-stream";
        if (path.equals("/m.php") && "a=a".equals(query)) {
            answer = ByteEncoder.encode(login(request));
        } else if (path.equals("/m.php") && "a=ca".equals(query)) {
            answer = ad(host).getBytes("UTF-8");
            type = "text/xml";
        } else if (path.equals("/ad.png")) {
            answer = blankImage();
            type = "image/png";
        } else if (path.equals("/o.php5")) {
            answer = ByteEncoder.encode(order(request));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    /** Request: byte 111, UTF code, int seed. Answer: "OK" and a refusal, or "ERR" for a bad request. */
    private static byte[] login(byte[] request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ByteEncoder.decode(request)));
            if (in.readByte() != 111) {
                throw new IOException("not a login");
            }
            in.readUTF();
            in.readInt();
            writeByteString(out, "OK");
            out.writeByte(REFUSED);
        } catch (IOException e) {
            writeByteString(out, "ERR");
        }
        return bytes.toByteArray();
    }

    /**
     * Request: byte 111, UTF product id, UTF SMS centre. Answer: "OK", an int-length message, an
     * empty server message and two empty strings; no payment is ever recorded here, so the
     * message says the order is unpaid. "ERR" for a bad request.
     */
    private static byte[] order(byte[] request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(ByteEncoder.decode(request)));
            if (in.readByte() != 111) {
                throw new IOException("not an order");
            }
            String product = in.readUTF();
            in.readUTF();
            byte[] message = ("No payment for " + product).getBytes("UTF-8");
            writeByteString(out, "OK");
            out.writeInt(message.length);
            out.write(message);
            writeByteString(out, "");
            writeByteString(out, "");
            writeByteString(out, "");
        } catch (IOException e) {
            writeByteString(out, "ERR");
        }
        return bytes.toByteArray();
    }

    /** An ad in the tags the game reads, its image and link on the host the game asked. */
    private synchronized String ad(String host) {
        adsServed++;
        return "<?xml version=\"1.0\"?><tns:Ad xmlns:tns=\"urn:ads\"><tns:Client Id=\"" + adsServed
                + "\"/><tns:Text>Race again tomorrow</tns:Text><tns:URL>http://" + host + "/ad?c=" + adsServed
                + "&amp;s=game</tns:URL><tns:Image>http://" + host + "/ad.png</tns:Image></tns:Ad>";
    }

    /** A blank placeholder picture: one colour. */
    private static byte[] blankImage() throws IOException {
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 120; x++) {
                image.setRGB(x, y, 0x3366CC);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void writeByteString(DataOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        out.writeByte(bytes.length);
        out.write(bytes);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
