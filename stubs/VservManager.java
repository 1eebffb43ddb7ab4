import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the Vserv ad SDK, a third-party ad service that cannot be had here: it keeps the
 * settings it is given and shows no ad.
 */
public class VservManager {
    private MIDlet midlet;
    private Hashtable config;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
        this.config = config;
    }

    public void showAtEnd() {
    }
}
