import javax.microedition.media.Player;

/** SKELETON */
public class MediaPlayerBase {
    protected static Player player = null;
    protected static int pendingVolume = 0;
    protected long lastStartTime = 0;
    protected String lastName = "";
    protected String pendingName = null;
    protected int playVolume = 0;
    protected boolean looping = false;

    protected Player createPlayer(String name) {
        return null;
    }

    protected int state() {
        return 0;
    }

    protected void stopPlaying() {
    }
}
