/*
 * Checks the music player and its shared static player. The first test calls play directly and
 * resets lastStartTime and MediaPlayerBase.player by hand to reach each refusal in turn. The
 * second toggles the music setting at the title and waits for the player to appear and then go.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In name order: play's rules are tried while the intro messages hold the title, whose updates stop the music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicTest {
    @Test
    public void playRefusesARepeatAStartTooSoonAndKeepsARequestPending() throws Exception {
        GameHarness.start();
        // With music off the title starts no track of its own, as the second test shows, so the
        // player asserted below is the one play starts.
        GameSettings.setMusicOn(false);
        MusicPlayer music = new MusicPlayer();
        music.stop();
        assertTrue(music.play("/music/title.mid", 50));
        assertNotNull(MediaPlayerBase.player);
        assertFalse("too soon", music.play("/music/race.mid", 60));
        assertNull(music.pendingName);
        // Zeroing the start time makes the next call no longer too soon, so the active player is
        // the refusal left, and the request is kept pending with its volume, 60.
        music.lastStartTime = 0;
        assertFalse("a player is active", music.play("/music/race.mid", 60));
        assertEquals("/music/race.mid", music.pendingName);
        assertEquals(60, MediaPlayerBase.pendingVolume);
        // With no player left, what refuses this call is only the name equal to the last started
        // track.
        MediaPlayerBase.player = null;
        assertFalse("the last track again", music.play("/music/title.mid", 50));
        music.stop();
    }

    @Test
    public void theTitleStartsItsTrackOnlyWhileMusicIsOn() throws Exception {
        GameHarness.start();
        GameHarness.dismissMessages();
        GameSettings.setMusicOn(false);
        // The short wait gives the title's updates a chance to start a track, which must not
        // happen while music is off.
        Thread.sleep(100);
        assertNull(MediaPlayerBase.player);
        GameSettings.setMusicOn(true);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return MediaPlayerBase.player != null;
            }
        }, 3000);
        GameSettings.setMusicOn(false);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return MediaPlayerBase.player == null;
            }
        }, 3000);
    }
}
