import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * The music's player: one MMAPI player at a time, made from a MIDI resource. A track that ends is
 * closed and frees the player.
 */
public class MediaPlayerBase implements PlayerListener {
    /**
     * One shared player object serves every playTrack call.
     */
    private static MusicPlayer music = new MusicPlayer();
    protected static Player player = null;
    protected static int pendingVolume = 0;
    // the player that played before the one in player was started
    private static Player previous = null;
    protected long lastStartTime = 0;
    protected String lastName = "";
    protected String pendingName = null;
    protected int playVolume = 0;
    protected boolean looping = false;

    /**
     * Starts track while music is on, after stopping any other track; with music off, stops the
     * music. Screens call it every frame, so a start that play refuses is tried again.
     */
    public static void playTrack(String track) {
        if (!GameSettings.musicOn) {
            music.stop();
        } else if (track.compareTo(music.lastName) != 0) {
            music.stop();
            music.play(track, 100);
        }
    }

    /** Opens the track as a resource stream: a locator of MicroEmulator gives no player. */
    protected Player createPlayer(String name) {
        InputStream stream = getClass().getResourceAsStream(name);
        if (stream == null) {
            return null;
        }
        try {
            Player created = Manager.createPlayer(stream, "audio/midi");
            created.addPlayerListener(this);
            return created;
        } catch (Exception e) {
            return null;
        }
    }

    /** The player's state in hundreds: 4 while started, 0 with none or closed. */
    protected int state() {
        // MMAPI states run from CLOSED 0 to STARTED 400 in steps of 100, so this gives 0 to 4.
        return player == null ? 0 : player.getState() / 100;
    }

    /** Closes the player that played before the new one, which takes its place. */
    protected void stopPlaying() {
        // The current player is never closed here; it becomes previous.
        if (previous != null && previous != player) {
            previous.close();
        }
        previous = player;
    }

    /** Closes every player; the next play starts afresh. */
    public final void stop() {
        if (player != null) {
            player.close();
        }
        // player is closed above; this closes the earlier one unless it is the same object.
        stopPlaying();
        player = null;
        previous = null;
        lastName = "";
        pendingName = null;
    }

    public void playerUpdate(Player source, String event, Object data) {
        // Only the current player's end is handled; an event from an earlier player is ignored.
        if (event == PlayerListener.END_OF_MEDIA && source == player) {
            source.close();
            player = null;
        }
    }
}
