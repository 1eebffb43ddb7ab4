/*
 * Loads a text resource as UTF-8 and breaks it into lines once, in the constructor; getHeight and
 * paint then only read those lines. Words are packed greedily, and a word wider than the width
 * still gets a line of its own.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text of the campaign read from a /ui/ file (UTF-8) and broken into lines of at most the
 * given width in its font; a line break in the file starts a new line.
 */
public final class DialogMessage {
    private Font2 font = null;
    private Vector lines = new Vector();

    public DialogMessage(String path, int width, Font2 font) {
        this.font = font;
        String text = "";
        try {
            InputStream in = ResourceLoader.getStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            text = new String(bytes.toByteArray(), "UTF-8").trim();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String line = "";
        int start = 0;
        // The bound is <= so the text after the last separator is still read. On empty text, as
        // after a failed read, one empty word passes, no line is kept, and getHeight is 0.
        while (start <= text.length()) {
            int space = text.indexOf(' ', start);
            int end = text.indexOf('\n', start);
            // end is the nearer of the next space and the next line break. For "ab cd\nef" the
            // words are "ab", then "cd", which ends at the break so "ab cd" is pushed, then "ef".
            if (end < 0 || space >= 0 && space < end) {
                end = space;
            }
            if (end < 0) {
                end = text.length();
            }
            // trim also drops a carriage return left before a line break.
            String word = text.substring(start, end).trim();
            String longer = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(longer) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
            if (end < text.length() && text.charAt(end) == '\n') {
                lines.addElement(line);
                line = "";
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
    }

    public final int getHeight() {
        return lines.size() * font.getHeight();
    }

    public final void paint(Graphics g, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            font.drawString(g, (String) lines.elementAt(i), x, y + i * font.getHeight());
        }
    }
}
