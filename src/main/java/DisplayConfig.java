import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen size, fonts, the tables of labels and of messages, and the key mapping of the canvas.
 */
public final class DisplayConfig {
    /**
     * These values hold until setSize is called.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int currentHeight = 320;
    public static int baseHeight = 320;
    public static int padding = 4;
    public static int textureUnits = 1;
    public static Font2 font = null;
    public static Font2 mainFont = null;
    public static Font2 smallFont = null;
    public static Font2 labelFont = null;
    public static Font2 numberFont = null;
    public static Font2 boldFont = null;
    private static GameView canvas = null;
    private static byte[][] texts = new byte[0][];
    /**
     * Empty until init, so every lookup before then gives the id's digits.
     */
    private static byte[][] messages = new byte[0][];

    public static void init(GameView view) {
        canvas = view;
        Font plain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        font = new Font2(plain, 0xFFFFFF);
        mainFont = new Font2(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
        smallFont = new Font2(small, 0x000000);
        labelFont = new Font2(bold, 0xFFFFFF);
        numberFont = new Font2(bold, 0x000000);
        boldFont = new Font2(bold, 0x444444);
        texts = loadTexts("/text.txt");
        messages = loadTexts("/messages.txt");
    }

    /** Reads a table of texts: one line a text, the line number being its id. */
    private static byte[][] loadTexts(String path) {
        byte[][] table = new byte[0][];
        try {
            InputStream in = ResourceLoader.getStream(path);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                all.write(b);
            }
            in.close();
            byte[] data = all.toByteArray();
            // There is one more text than there are line breaks, so a file that ends in a break
            // gets an empty last text.
            int lines = 1;
            for (int i = 0; i < data.length; i++) {
                if (data[i] == '\n') {
                    lines++;
                }
            }
            table = new byte[lines][];
            int start = 0;
            int id = 0;
            // The <= stores the text after the last break too, and the whole file when it has no
            // break.
            for (int i = 0; i <= data.length; i++) {
                if (i == data.length || data[i] == '\n') {
                    // Bytes are copied as they are, so a \r before a \n stays at the end of the
                    // text.
                    table[id] = new byte[i - start];
                    System.arraycopy(data, start, table[id], 0, i - start);
                    id++;
                    start = i + 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }

    public static void setSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // currentHeight follows the new height, while baseHeight keeps its value.
        currentHeight = h;
    }

    /** A label: a menu item, a slider option, a key name, a word of the race's display. */
    public static byte[] getText(int id) {
        return lookUp(texts, id);
    }

    /** A message: the texts queued on CommandQueue and the loading box's text. */
    public static byte[] getMessage(int id) {
        return lookUp(messages, id);
    }

    private static byte[] lookUp(byte[][] table, int id) {
        if (id < 0 || id >= table.length) {
            // An id outside the table shows as its digits: 412 gives "412".
            return String.valueOf(id).getBytes();
        }
        return table[id];
    }

    /**
     * Maps a raw key to the menu codes: -5 select, -6 left soft key, -7 right soft key, -11 back
     * (clear key); the taps on the soft keys (-202, -203) and on an item (-195) count as those
     * keys. Any other key is returned as it is.
     */
    public static int mapKey(int key) {
        switch (key) {
            case -5:
            case -195:
                return -5;
            case -6:
            case -202:
                return -6;
            case -7:
            case -203:
                return -7;
            // -8 counts as back as well.
            case -8:
            case -11:
                return -11;
            default:
                return key;
        }
    }

    /** The game action of a key, or 0 where the key has none. */
    public static int getGameAction(int key) {
        try {
            // A null canvas before init, or an invalid key code, throws here; both give 0.
            return canvas.getGameAction(key);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int leftKeyCode() {
        return canvas.getKeyCode(Canvas.LEFT);
    }

    public static int rightKeyCode() {
        return canvas.getKeyCode(Canvas.RIGHT);
    }

    /**
     * How a control table value shows in a slot: values below 32 are game actions, others the
     * character of a phone key; Integer.MAX_VALUE is no key.
     */
    public static String toSlotValue(int value) {
        if (value == Integer.MAX_VALUE) {
            return "-";
        }
        // Canvas.UP (1), for example, shows as the device's name for the key bound to it.
        if (value < 32) {
            return canvas.getKeyName(canvas.getKeyCode(value));
        }
        // 35, for example, shows as '#'.
        return String.valueOf((char) value);
    }

    /** Fills a box with a gradient from top to bottom (vertical) or from left to right. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom, boolean vertical) {
        // A zero or negative size draws nothing.
        int steps = vertical ? h : w;
        for (int i = 0; i < steps; i++) {
            // Each channel is blended in a straight line. i / steps never reaches 1, so the last
            // line stops one step short of bottom: 4 steps from 0 to 100 give 0, 25, 50, 75.
            int r = ((top >> 16) & 0xFF) + (((bottom >> 16) & 0xFF) - ((top >> 16) & 0xFF)) * i / steps;
            int gr = ((top >> 8) & 0xFF) + (((bottom >> 8) & 0xFF) - ((top >> 8) & 0xFF)) * i / steps;
            int b = (top & 0xFF) + ((bottom & 0xFF) - (top & 0xFF)) * i / steps;
            g.setColor(r, gr, b);
            if (vertical) {
                g.drawLine(x, y + i, x + w - 1, y + i);
            } else {
                g.drawLine(x + i, y, x + i, y + h - 1);
            }
        }
    }
}
