/*
 * Hands playback to PopupPlayerService once the activity's surface is destroyed. It fills the
 * player's metadata with the subtitle path and start position, starts the service with the stored
 * and activity settings, and then finishes the activity.
 */
package video.videoplayer.hdplayer.activity;

import android.view.SurfaceHolder;

import java.util.ArrayList;

import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.service.PopupPlayerService;

class PopupHandoffSurfaceCallback implements SurfaceHolder.Callback {
    final PlayerActivity activity;
    /**
     * These values are captured when the callback is built and used only when the surface is
     * destroyed.
     */
    final String subtitlePath;
    final boolean startFromBeginning;
    final float ratio;
    final DecoderType decoderType;
    final int audioTrack;

    PopupHandoffSurfaceCallback(PlayerActivity activity, String subtitlePath,
                                boolean startFromBeginning, float ratio, DecoderType decoderType,
                                int audioTrack) {
        this.activity = activity;
        this.subtitlePath = subtitlePath;
        this.startFromBeginning = startFromBeginning;
        this.ratio = ratio;
        this.decoderType = decoderType;
        this.audioTrack = audioTrack;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // no-op
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // no-op
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        VideoMetadata metadata = activity.player.getMetadata();
        metadata.defaultSubPath = subtitlePath;
        // The resume position is 0 when startFromBeginning is set and otherwise the current seek
        // bar progress.
        metadata.realmSet$_playedTimeSec(
                startFromBeginning ? 0L : activity.sbSeek.getProgress());
        // An empty list replaces any network subtitle paths, so the popup starts without them.
        metadata.networkSubPathList = new ArrayList<>();
        PopupPlayerService.start(activity, metadata, activity.videoList,
                ratio, activity.sequenceMode, activity.shuffleMode, decoderType, activity.autoNext, audioTrack);
        // Removed before finish so that a later surface event on this holder does not start the
        // service a second time.
        holder.removeCallback(this);

        activity.finish();
    }
}
