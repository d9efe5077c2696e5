import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the background music: track 0 the title and field music, track 1 the battle music. Both
 * come from the placeholder MIDI file /sound/music.mid.
 */
final class SoundPlayer {

    boolean playing;
    /**
     * The track playing, or -1.
     */
    int track = -1;
    /**
     * Where the track stopped, in microseconds; play resumes from here.
     */
    long position;
    private Player player;

    /**
     * level is the volume setting, 1 to 3.
     */
    final void play(int track, int level) {
        if (playing && this.track == track) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/sound/music.mid"), "audio/midi");
            player.realize();
            player.setLoopCount(-1);
            VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(level * 33);
            }
            if (this.track == track && position > 0) {
                player.setMediaTime(position);
            }
            player.start();
            this.track = track;
            playing = true;
        } catch (Exception e) {
            playing = false;
        }
    }

    final void stop() {
        if (player != null) {
            try {
                position = player.getMediaTime();
                player.close();
            } catch (Exception e) {
            }
            player = null;
        }
        playing = false;
    }
}
