package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music through MMAPI. Track n is the resource /sound/n.mid, played in a loop. A
 * missing or unplayable file is silence.
 */
public final class MusicPlayer {
    /**
     * Null when no track is loaded or loading failed; every method checks it first.
     */
    private Player player = null;
    private int track = -1;

    /**
     * Plays the track in a loop when enabled; otherwise stops the music. A track that is already
     * loaded is started again rather than reloaded.
     */
    public final synchronized void play(int track, boolean enabled) {
        if (!enabled) {
            close();
            return;
        }
        // A player is built only when none is loaded or the track changed, so asking again for the
        // same track restarts the loaded player.
        if (player == null || this.track != track) {
            close();
            this.track = track;
            try {
                InputStream is = getClass().getResourceAsStream("/sound/" + track + ".mid");
                player = Manager.createPlayer(is, "audio/midi");
                // A loop count of -1 makes MMAPI repeat the track indefinitely.
                player.setLoopCount(-1);
            } catch (Exception e) {
                // The track number stays set but the player is null, so the next play of this
                // track tries loading again.
                player = null;
                return;
            }
        }
        resumeMusic();
    }

    /**
     * Stops the music; resumeMusic starts the same track again.
     */
    public final synchronized void stopAll() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Starts the loaded player again; with none loaded it does nothing, and a failing start is
     * ignored.
     */
    public final synchronized void resumeMusic() {
        if (player != null) {
            try {
                player.start();
            } catch (Exception e) {
            }
        }
    }

    private void close() {
        if (player != null) {
            player.close();
            player = null;
        }
        track = -1;
    }
}
