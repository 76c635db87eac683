/*
 * Bridges Android audio focus to a PlayerController: acquireFocus requests music-stream focus and
 * pauses on refusal, onAudioFocusChange pauses on any loss and resumes on regain only if the loss
 * interrupted playback, and release abandons focus. The pausedByFocus flag is the only state
 * carried from a loss to the following gain.
 */
package video.videoplayer.hdplayer.manager;

import android.content.Context;
import android.media.AudioManager;

import video.videoplayer.hdplayer.contract.PlayerController;

/**
 * Handles {@link AudioManager.OnAudioFocusChangeListener} to pause and resume the player when audio focus changes.
 */
public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener {
    private PlayerController player;
    /**
     * True only between a focus loss that hit a playing player and the next gain; keeps a gain
     * from starting a player that was already paused when focus was lost.
     */
    private boolean pausedByFocus;

    public AudioFocusController(PlayerController player) {
        this.player = player;
    }

    /**
     * Release the instance.
     */
    public void release(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
            am.abandonAudioFocus(this);

        // Dropping the player turns any late focus callback into a no-op, because every use of
        // player is null-checked.
        player = null;
    }

    /**
     * Request audio focus; the player is paused when the request fails.
     */
    public void acquireFocus(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (am != null) {
            int result = am.requestAudioFocus(this,
                                              AudioManager.STREAM_MUSIC,
                                              AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                if (player != null) {
                    player.pause();
                }
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
            focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            if (player != null) {
                // Read before pause() so the flag reflects the state at the moment of loss.
                this.pausedByFocus = player.getState() == PlaybackController.PlaybackState.PLAY;
                player.pause();
            }

        } else if ((focusChange == AudioManager.AUDIOFOCUS_GAIN ||
                    focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) && this.pausedByFocus) {

            if (player != null) {
                player.play();
            }

            // Cleared after resuming so a repeated gain callback does not call play() again.
            this.pausedByFocus = false;
        }

    }

}
