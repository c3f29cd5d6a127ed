/*
 * Wraps one MMAPI Player for a resource, which is built and prefetched once, then started,
 * re-levelled, rewound or released. Any step that throws is handed to GameCanvas2.logError and
 * swallowed.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One music track or sound effect. When the device cannot play it, every call does nothing and
 * the game goes on silent.
 */
public final class SoundPlayer {
    Player player;

    public SoundPlayer(final String resource, final String type) {
        try {
            // Any type but "midi" is opened as WAV. If createPlayer throws, player stays null, so
            // each later call throws inside its own try and is only logged.
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "midi".equals(type) ? "audio/midi" : "audio/x-wav");
            this.player.realize();
            // Realizing and prefetching here keeps the loading out of the first start.
            this.player.prefetch();
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
        }
    }

    public final void play(final boolean loop) {
        try {
            if (GameCanvas2.volume > 10) {
                // A loop count of -1 repeats without end, and 1 plays once.
                this.player.setLoopCount(loop ? -1 : 1);
                this.player.start();
            }
            // This runs even when nothing was started, so a volume of 10 or below also stops a
            // player that is still running.
            this.applyVolume();
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
        }
    }

    /**
     * Sets the level to GameCanvas2.volume; at 10 or below the player stops.
     */
    public final void applyVolume() {
        try {
            final VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(GameCanvas2.volume);
            }
            if (GameCanvas2.volume <= 10) {
                this.player.stop();
            }
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
        }
    }

    public final void stopAndRewind() {
        try {
            this.player.stop();
            // Rewinding to 0 makes the next play start the sound from its beginning.
            this.player.setMediaTime(0L);
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
        }
    }

    public final void deallocatePlayer() {
        try {
            this.player.deallocate();
            // After close the player cannot be started again, so this object is spent.
            this.player.close();
        }
        catch (Exception ex) {
            GameCanvas2.logError(ex);
        }
    }
}
