/*
 * Plays one media item through one of three decoder modes. In HW mode an HwPlayerEngine is bound
 * to the view's surface. In SW and HWP modes a video decoder and an audio decoder are built on io
 * threads once the surface exists. setMetadata picks the first mode, setView creates a fresh
 * PlaybackController and Clock and registers this object for surface callbacks, and surfaceCreated
 * then prepares the engine or starts the decoders. On failure, the switch methods save the
 * position, release everything but subtitles and post onDecoderChanged to the old view. Playback
 * state lives in the PlaybackController, and software decoders are woken by notify on their own
 * monitors.
 */
package video.videoplayer.hdplayer.playback;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.contract.PlayerView;
import video.videoplayer.hdplayer.contract.SubtitleListener;
import video.videoplayer.hdplayer.decoder.AudioDecoder;
import video.videoplayer.hdplayer.decoder.FfAudioDecoder;
import video.videoplayer.hdplayer.decoder.FfVideoDecoder;
import video.videoplayer.hdplayer.decoder.HwAudioDecoder;
import video.videoplayer.hdplayer.decoder.HwVideoDecoder;
import video.videoplayer.hdplayer.decoder.SilentAudioDecoder;
import video.videoplayer.hdplayer.decoder.VideoDecoder;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.manager.SubtitleManager;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.view.widget.VideoTextureView;

/**
 * Acts as both the player contract and the surface callback. The object it registers with in
 * setView depends on decoderMode at that moment.
 */
public class VideoPlayerController implements PlayerController, SurfaceHolder.Callback {

    /**
     * Assigned only in surfaceCreated after both decoders exist, and nulled by releaseResources.
     * It stays null in HW mode, so software-path methods test it first.
     */
    private VideoDecoder videoDecoder;
    private AudioDecoder audioDecoder;
    private VideoMetadata metadata;
    private boolean looping = false;
    private boolean paused = false;
    /**
     * True when the last audio decoder to fail still reported audio through hasAudio(), so the
     * stream has sound that a SilentAudioDecoder replaced.
     */
    private boolean undecodableAudio = false;
    private PlaybackController playbackManager;
    private Clock clock;
    private SubtitleManager subtitleManager;
    /**
     * The mode in use. setMetadata sets it, and only switchToExo, switchToFFmpeg and
     * switchToMediaCodec change it afterwards.
     */
    private DecoderType decoderMode = null;
    /**
     * One-shot override from the constructor, consumed by the first setMetadata call.
     */
    private DecoderType requestedMode = null;
    /**
     * Set in the zipped setup when the chosen audio decoder is a SilentAudioDecoder. After a
     * successful start it triggers view.onSilentAudio on the main thread.
     */
    private boolean silentAudio = false;
    private PlayerView view;
    private HwPlayerEngine hwEngine = null;
    /**
     * Bound to the main looper. It carries view callbacks and the delayed retry in seekFromUser.
     */
    private Handler mainHandler;
    /**
     * Resume point for the next decoder mode. The switch methods overwrite it only while it is 0,
     * so the first position saved survives a chain of switches.
     */
    private long startPosition;
    /**
     * Copied from the metadata's local flag in setMetadata. switchToExo only posts
     * onDecoderChanged when this is true.
     */
    private boolean exoAllowed;
    /**
     * Set once by release(). A SubtitleManager that arrives asynchronously afterwards is released
     * instead of kept.
     */
    private boolean released = false;

    /**
     * The handler and requestedMode must both exist before setMetadata runs, because setMetadata
     * reads requestedMode to choose the first decoderMode.
     */
    public VideoPlayerController(VideoMetadata metadata, final DecoderType mode) {
        this.exoAllowed = true;
        this.startPosition = 0L;
        this.mainHandler = new Handler(Looper.getMainLooper());
        requestedMode = mode;
        setMetadata(metadata);
    }


    /**
     * Deferred, so decoderMode is read when the observable is subscribed on the io thread, not
     * when this method is called. HWP tries HwAudioDecoder then FfAudioDecoder, and other modes
     * try only FfAudioDecoder. When every attempt fails a SilentAudioDecoder is emitted, so the
     * result is never null.
     */
    private Observable<AudioDecoder> createAudioDecoder() {
        return Observable.defer(() -> {
            Logger.debug("initAudioDecoder");
            AudioDecoder decoder;
            if (decoderMode == DecoderType.HWP) {
                decoder = new HwAudioDecoder(this);
            } else {
                decoder = new FfAudioDecoder(this);
            }

            if (!decoder.init()) {
                Logger.warn("initAudioDecoder fail : " + decoder.getClass().getSimpleName());
                if (decoderMode == DecoderType.HWP) {
                    decoder = new FfAudioDecoder(this);
                    if (!decoder.init()) {
                        Logger.warn("initAudioDecoder fail : " + FfAudioDecoder.class.getSimpleName());
                        // hasAudio is asked of the failed decoder before it is replaced. For
                        // example, in HWP with both inits failing on a file that has sound,
                        // undecodableAudio becomes true.
                        undecodableAudio = decoder.hasAudio();
                        decoder = new SilentAudioDecoder(this);
                    }
                } else {
                    undecodableAudio = decoder.hasAudio();
                    decoder = new SilentAudioDecoder(this);
                }
            }

            Logger.warn("initAudioDecoder : " + decoder.getClass().getSimpleName());
            return Observable.just(decoder);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Unlike audio, there is no fallback here: a failed init emits null, and surfaceCreated turns
     * that null into a mode switch. view.getSurfaceView() is read on the io thread, so view must
     * still be set when this runs.
     */
    private Observable<VideoDecoder> createVideoDecoder() {
        return Observable.defer(() -> {
            Logger.debug("initVideoDecoder");
            VideoDecoder decoder;
            if (decoderMode == DecoderType.HWP) {
                decoder = new HwVideoDecoder(this);
            } else {
                decoder = new FfVideoDecoder(this);
            }
            if (!decoder.init(view.getSurfaceView())) {
                Logger.warn("initVideoDecoder fail : " + decoder.getClass().getSimpleName());
                decoder = null;
            }
            return Observable.just(decoder);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns 0 when there is no audio decoder, as in HW mode or after any release.
     */
    @Override
    public int getSampleRate() {
        if (audioDecoder != null) {
            return audioDecoder.getSampleRate();
        }
        return 0;
    }

    @Override
    public long getSeekTarget() {
        if (playbackManager != null) {
            return playbackManager.getSeekTarget();
        }
        return 0L;
    }

    @Override
    public boolean hasUndecodableAudio() {
        return undecodableAudio;
    }

    /**
     * The negation of the same local flag that makes setMetadata choose SW and that sets
     * exoAllowed.
     */
    @Override
    public boolean isRemote() {
        return !this.metadata.realmGet$_fromLocal();
    }

    /**
     * Returns false when uninitialized or already in HW. Otherwise it returns true, even when the
     * HW mode is not allowed and the view only receives an error message.
     */
    @Override
    public boolean switchToExo() {
        Logger.warn("switchToExo");

        if (!isInitialized()) {
            return false;
        }

        if (decoderMode == DecoderType.HW) {
            return false;
        }

        decoderMode = DecoderType.HW;

        // The view is captured before releaseResources(false) clears the field, so the message and
        // the decoder change still reach it.
        PlayerView tempView = view;
        if (tempView != null) {
            if (!isExoAllowed()) {
                // In this branch onDecoderChanged is not posted, so playback stops at the error
                // message.
                releaseResources(false);
                tempView.showMessage(MyApplication.getInstance().getString(R.string.err_all_codec));
            } else {
                // The position must be read before releaseResources nulls playbackManager, after
                // which getPosition returns 0.
                if (startPosition == 0) {
                    setStartPosition(getPosition());
                }
                releaseResources(false);
                mainHandler.post(tempView::onDecoderChanged);
            }
        }

        return true;
    }

    @Override
    public void setLooping(boolean looping) {
        paused = looping;
    }

    @Override
    public void setSubtitleVisible(boolean subtitleVisible) {
        looping = subtitleVisible;
    }

    @Override
    public boolean isPlaying() {
        return paused;
    }

    @Override
    public void setDuration(long duration) {
        if (playbackManager != null) {
            playbackManager.setDurationOverride(duration);
        }
    }

    /**
     * Moves the reference time forward by step. Because getElapsed subtracts it, an elapsed value
     * of 2,000,000 with a step of 500,000 becomes 1,500,000. This needs setView to have created
     * the clock.
     */
    @Override
    public void shiftClock(long step) {
        clock.setTime(clock.time + step);
    }

    @Override
    public void setVideoPosition(long position) {
        if (playbackManager == null)
            return;
        playbackManager.setVideoPosition(position);
    }

    /**
     * Reports COMPLETE when there is no manager, so callers see a finished state after any
     * release.
     */
    @Override
    public PlaybackController.PlaybackState getState() {
        if (this.playbackManager != null) {
            return playbackManager.getState();
        }
        return PlaybackController.PlaybackState.COMPLETE;
    }

    @Override
    public PlayerView getView() {
        return view;
    }

    @Override
    public long getPosition() {
        if (playbackManager == null) {
            return 0L;
        }
        return playbackManager.getPosition();
    }

    /**
     * Has no null check, unlike most setters here, so it may only be called between setView and a
     * release.
     */
    @Override
    public void setSeekTarget(long target) {
        playbackManager.setSeekTarget(target);
    }

    /**
     * Depends only on view. releaseResources nulls view, so the player counts as uninitialized
     * after every release, including mode switches.
     */
    @Override
    public boolean isInitialized() {
        return view != null;
    }

    @Override
    public long getStartPosition() {
        return startPosition;
    }

    /**
     * Acts only when the current audio decoder is an HwAudioDecoder, which happens in HWP mode.
     * The replacement is built on the main thread. If FfAudioDecoder fails to init the whole
     * player moves to SW. On success, seeking to the current position lines the new audio up with
     * the video.
     */
    @Override
    public boolean switchToFFmpegAudio() {
        Logger.warn("switchToAudio");

        if (!isInitialized()) {
            return false;
        }

        if (audioDecoder instanceof HwAudioDecoder) {
        } else {
            return false;
        }

        // view is checked again inside the posted task, because a release may run between posting
        // and running.
        mainHandler.post(() -> {
            if (view != null) {
                audioDecoder = new FfAudioDecoder(this);
                if (!audioDecoder.init()) {
                    switchToFFmpeg();
                } else {
                    Logger.debug("switchToAudio");

                    audioDecoder.start();

                    seekTo(getPosition());
                }
            }
        });
        return true;
    }

    @Override
    public boolean isExoAllowed() {
        return exoAllowed;
    }


    @Override
    public int getChannelCount() {
        if (audioDecoder != null) {
            return audioDecoder.getChannelCount();
        }
        return 0;
    }

    @Override
    public ArrayList<String> getSubtitles() {
        return subtitleManager != null ? subtitleManager.getSubtitles() : new ArrayList<>();
    }

    @Override
    public float getSpeed() {
        if (playbackManager != null) {
            return playbackManager.getSpeed();
        }
        return 1f;
    }

    /**
     * The state change reaches the manager in every mode. Only the HW engine gets a direct call;
     * software decoders are not touched here.
     */
    @Override
    public void pause() {
        setState(PlaybackController.PlaybackState.PAUSE);

        if (decoderMode == DecoderType.HW && hwEngine != null) {
            hwEngine.pause();
        }
    }

    /**
     * Returns early if already PLAY. Calling notify requires owning the object's monitor, which is
     * why each decoder is wrapped in synchronized; it wakes a thread waiting on that decoder.
     */
    @Override
    public void play() {
        if (getState() == PlaybackController.PlaybackState.PLAY) {
            return;
        }

        setState(PlaybackController.PlaybackState.PLAY);

        if (decoderMode == DecoderType.HW && hwEngine != null) {
            hwEngine.play();
        } else {
            if (videoDecoder != null) {
                synchronized (videoDecoder) {
                    videoDecoder.notify();
                }
            }

            if (audioDecoder != null) {
                synchronized (audioDecoder) {
                    audioDecoder.notify();
                }
            }
        }

        if (subtitleManager != null) {
            subtitleManager.resume();
        }
    }

    @Override
    public boolean isAudioSilent() {
        return silentAudio;
    }

    @Override
    public void resetClock() {
        // Marks now, in microseconds, as the reference point for getClockElapsed().
        clock.setTime(System.currentTimeMillis() * 1000L);
    }

    /**
     * released is set first, so a SubtitleManager still being built is released when it arrives.
     * The full release also drops the current subtitle manager.
     */
    @Override
    public void release() {
        Logger.debug("release()");
        released = true;
        releaseResources(true);
    }

    /**
     * Needs view and its surface to be set. The surface is resumed according to its concrete type,
     * then play() restarts playback.
     */
    @Override
    public void resume() {
        if (view.getSurfaceView() instanceof FFSurfaceView) {
            ((FFSurfaceView) view.getSurfaceView()).onResume();
        } else if (view.getSurfaceView() instanceof VideoTextureView) {
            ((VideoTextureView) view.getSurfaceView()).onResume();
        }

        play();
    }

    @Override
    public long getDuration() {
        if (playbackManager == null) {
            return Long.MAX_VALUE;
        }

        return playbackManager.getDuration();
    }

    /**
     * In HW mode this returns true whenever the engine exists. In software modes only the
     * pre-checks return false; a seek skipped by the state test below still returns true. This
     * path leaves the state unchanged, unlike seekFromUser.
     */
    @Override
    public boolean seekTo(long position) {
        if (decoderMode == DecoderType.HW) {
            if (hwEngine == null) {
                return false;
            }
            hwEngine.seekTo(position);

            if (subtitleManager != null) {
                subtitleManager.seek(position);
            }
        } else {
            // Seeking is refused while a decoder is missing or audio is flushing, while the video
            // decoder seeks, or when isCompleted() holds, which includes having no playbackManager.
            if (audioDecoder == null
                    || videoDecoder == null
                    || audioDecoder.isFlushing()
                    || videoDecoder.isSeeking()
                    || isCompleted()) {
                return false;
            }

            // Locks the same monitor that play and releaseResources use for notify on this
            // decoder.
            synchronized (videoDecoder) {
                if (videoDecoder != null &&
                        getState() != PlaybackController.PlaybackState.SEEK &&
                        getState() != PlaybackController.PlaybackState.SYNC &&
                        getState() != PlaybackController.PlaybackState.SEEK_WAIT) {
                    videoDecoder.seek(position);
                    setSubtitleVisible(true);

                    if (getState() == PlaybackController.PlaybackState.PLAY) {
                        // Only a playing decoder is interrupted. A paused decoder keeps the new
                        // seek without being woken here.
                        videoDecoder.interrupt();
                    }

                    if (subtitleManager != null) {
                        subtitleManager.seek(position);
                    }
                }
            }
        }
        return true;
    }


    /**
     * Only logs. Decoders are not rebuilt when the surface changes size.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.warn("surfaceChanged");
    }

    /**
     * Ignored once view is null, which covers any release that happens before the surface arrives.
     * In HW mode the engine is reused if it already exists, and is prepared on every new surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.warn("surfaceCreated");

        if (view == null) {
            Logger.warn("view already destroyed.");
            return;
        }

        if (decoderMode == DecoderType.HW) {
            if (hwEngine == null) {
                hwEngine = new HwPlayerEngine(this);
            }

            if (view.getSurfaceView() instanceof VideoTextureView) {
                // A VideoTextureView exposes a SurfaceTexture, which is wrapped in a new Surface.
                // Other views give the Surface from their holder.
                hwEngine.prepare(new Surface(((VideoTextureView) view.getSurfaceView()).getSurfaceTexture()));
            } else {
                hwEngine.prepare(view.getSurfaceView().getHolder().getSurface());
            }
        } else {
            // Snapshot of the manager at the start of setup. setView replaces it and
            // releaseResources nulls it, so a later mismatch shows the setup is stale.
            PlaybackController manager = playbackManager;
            // zip waits for both decoders, each built on an io thread, and runs this function on
            // the thread of whichever emits last. Only the returned Runnable is moved to the main
            // thread.
            Observable.zip(createVideoDecoder(), createAudioDecoder(), (videoDecoder, audioDecoder) -> {
                        Runnable onPlayStarted = null;
                        boolean fail = videoDecoder == null;

                        // Set before the failure checks, so it reflects the chosen audio decoder
                        // even when setup falls back to another mode.
                        silentAudio = audioDecoder instanceof SilentAudioDecoder;

                        if (fail) {
                            // Without a video decoder, software mode falls back to the HW engine, other modes to software
                            if (decoderMode == DecoderType.SW) {
                                audioDecoder.stop();
                                switchToExo();
                            } else {
                                if (videoDecoder != null) {
                                    videoDecoder.stop();
                                }
                                if (audioDecoder != null) {
                                    audioDecoder.stop();
                                }
                                switchToFFmpeg();
                            }
                        } else if (playbackManager != manager) {
                            // Released while the decoders were being made: they are stopped, not
                            // assigned or started.
                            videoDecoder.stop();
                            audioDecoder.stop();
                        } else {
                            MyApplication.getInstance().noopString(decoderMode.name());
                            this.videoDecoder = videoDecoder;
                            this.audioDecoder = audioDecoder;

                            if (videoDecoder != null) {
                                videoDecoder.start();
                            }

                            if (audioDecoder != null) {
                                audioDecoder.start();
                            }

                            // Called from the background thread of the zip. It sets PLAY and
                            // notifies both new decoders.
                            play();

                            // Only the success branch builds a Runnable. Failed and stale setups
                            // emit null, which the subscriber skips.
                            onPlayStarted = () -> {
                                if (silentAudio) {
                                    view.onSilentAudio();
                                }
                            };
                        }

                        Logger.debug("decoderType = " + decoderMode);
                        // Records decoderMode after any switch above, so a failed setup logs the
                        // mode it moved to.
                        PlaybackStats.putStat("decoderType", decoderMode.name());
                        return onPlayStarted;
                    }
            ).observeOn(AndroidSchedulers.mainThread()).subscribe(onPlayStarted -> {
                if (onPlayStarted != null) {
                    onPlayStarted.run();
                }
            }, Logger::logException);
        }
    }

    /**
     * Only unregisters this callback. The decoders and engine are left as they are.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.warn("surfaceDestroyed");

        if (holder != null) {
            holder.removeCallback(this);
        }
    }

    @Override
    public DecoderType getDecoderType() {
        return decoderMode;
    }

    /**
     * Always false in HW mode, where there is no video decoder.
     */
    @Override
    public boolean isSeeking() {
        return videoDecoder != null && videoDecoder.isSeeking();
    }

    @Override
    public long getVideoPosition() {
        if (playbackManager == null) {
            return 0L;
        }
        return playbackManager.getVideoPosition();
    }

    @Override
    public boolean switchToFFmpeg() {
        // Switches to DecoderType.SW, using the same save-position, release and decoder-change steps as
        // the HW switch. It returns false if already SW, so the chain of fallbacks ends here.
        Logger.warn("switchToFFmpeg");

        if (!isInitialized()) {
            return false;
        }

        if (decoderMode == DecoderType.SW) {
            return false;
        }

        decoderMode = DecoderType.SW;

        if (view != null) {
            if (startPosition == 0) {
                setStartPosition(getPosition());
            }
            PlayerView tempView = view;
            releaseResources(false);
            mainHandler.post(tempView::onDecoderChanged);
        }

        return true;
    }

    /**
     * Microseconds since the clock's reference time. This needs setView to have created the clock.
     */
    @Override
    public long getClockElapsed() {
        return clock.getElapsed();
    }

    @Override
    public boolean hasAudio() {
        return looping;
    }

    @Override
    public VideoMetadata getMetadata() {
        return metadata;
    }

    /**
     * Stored as the manager's fallback duration, which getVideoDuration reads back.
     */
    @Override
    public void setVideoDuration(long position) {
        if (playbackManager == null)
            return;

        playbackManager.setFallbackDuration(position);
    }

    @Override
    public void setSyncedPosition(long position) {
        playbackManager.setSyncedPosition(position);
    }

    @Override
    public void setPosition(long position) {
        if (playbackManager == null)
            return;

        playbackManager.setPosition(position);
    }

    @Override
    public boolean isCompleted() {
        // Long.MAX_VALUE is the value getDuration returns when there is no playbackManager. A
        // released player therefore reports completed, and seeks are refused.
        return getDuration() == Long.MAX_VALUE;
    }

    @Override
    public void updateProgress() {
        play();
    }

    /**
     * Moves only from HW to HWP. Together with the other switches, SW goes to HW through
     * switchToExo, HW and HWP go to SW through switchToFFmpeg, and HW goes to HWP here.
     */
    @Override
    public boolean switchToMediaCodec() {
        Logger.warn("switchToFX");

        if (!isInitialized()) {
            return false;
        }

        if (decoderMode != DecoderType.HW) {
            return false;
        }

        decoderMode = DecoderType.HWP;

        if (view != null) {
            if (startPosition == 0) {
                setStartPosition(getPosition());
            }
            PlayerView tempView = view;
            releaseResources(false);
            mainHandler.post(tempView::onDecoderChanged);
        }

        return true;
    }

    /**
     * Has no null check, so it needs a live playbackManager.
     */
    @Override
    public long getVideoDuration() {
        return playbackManager.getFallbackDuration();
    }

    @Override
    public int getAudioTrackCount() {
        return playbackManager.getAudioTrackCount();
    }

    @Override
    public void setStartPosition(long position) {
        startPosition = position;
    }

    /**
     * True only in SYNC while the seek target is still ahead of the synced position. A target of
     * 10,000 with a synced position of 9,500 gives 500 > 0, so it is pending; a synced position of
     * 10,000 gives 0, so it is not. Without a manager getState is COMPLETE and && stops before the
     * manager is used.
     */
    @Override
    public boolean isAudioSyncPending() {
        return getState() == PlaybackController.PlaybackState.SYNC &&
                ((playbackManager.getSeekTarget() - playbackManager.getSyncedPosition()) > 0L);
    }

    @Override
    public void setSubtitleTrack(final int index) {
        if (subtitleManager == null) {
            return;
        }
        subtitleManager.selectTrack(index);
        // After a manual track choice, the metadata's defaultSubPath is cleared.
        metadata.defaultSubPath = null;
    }

    /**
     * With fullRelease false the subtitle manager is kept, as in the mode switches.
     */
    @Override
    public void releaseDecoders(boolean fullRelease) {
        releaseResources(fullRelease);
    }

    @Override
    public void setAudioTrack(int index) {
        if (audioDecoder != null) {
            audioDecoder.setTrack(index);
        }
    }

    /**
     * Each call discards the previous PlaybackController and clock, so playback state starts over.
     * When the view or its surface is null it returns after creating them: getters work, but no
     * surface callback is registered. SW casts the surface to FFSurfaceView. HW and HWP use
     * VideoTextureView's callback or the SurfaceHolder. Nothing is prepared until surfaceCreated
     * arrives.
     */
    @Override
    public void setView(PlayerView view) {
        Logger.debug("init()");

        this.view = view;
        if (playbackManager != null) {
            playbackManager.release();
        }
        playbackManager = new PlaybackController(mainHandler);
        clock = new Clock();

        if (this.view == null || this.view.getSurfaceView() == null) {
            return;
        }

        playbackManager.setListener(this.view);

        if (decoderMode == DecoderType.SW) {
            ((FFSurfaceView) this.view.getSurfaceView()).addCallback(this);
        } else if (decoderMode == DecoderType.HWP || decoderMode == DecoderType.HW) {
            if (this.view.getSurfaceView() instanceof VideoTextureView) {
                ((VideoTextureView) this.view.getSurfaceView()).setSurfaceCallback(this);
            } else {
                this.view.getSurfaceView().getHolder().addCallback(this);
            }
        }
    }

    /**
     * Uses the same pre-checks as seekTo. While playing it moves the state to SEEKING without
     * interrupting the decoder. While paused it enters SEEKING_PAUSE, wakes both decoders despite
     * the pause, and repeats the seek 250 ms later.
     */
    @Override
    public boolean seekFromUser(long position) {
        if (decoderMode == DecoderType.HW) {
            if (hwEngine == null) {
                return false;
            }
            hwEngine.seekTo(position);

            if (subtitleManager != null) {
                subtitleManager.seek(position);
            }
        } else {
            if (audioDecoder == null
                    || videoDecoder == null
                    || audioDecoder.isFlushing()
                    || videoDecoder.isSeeking()
                    || isCompleted()) {
                return false;
            }

            synchronized (videoDecoder) {
                if (getState() != PlaybackController.PlaybackState.SEEK &&
                        getState() != PlaybackController.PlaybackState.SYNC &&
                        getState() != PlaybackController.PlaybackState.SEEK_WAIT) {
                    videoDecoder.seek(position);
                    setSubtitleVisible(false);
                    if (getState() == PlaybackController.PlaybackState.PAUSE) {
                        setState(PlaybackController.PlaybackState.SEEKING_PAUSE);
                        if (subtitleManager != null) {
                            subtitleManager.seek(position);
                        }
                        // Java monitors are reentrant, so this nested lock on the already-held
                        // videoDecoder succeeds at once.
                        synchronized (videoDecoder) {
                            videoDecoder.notify();
                        }
                        synchronized (audioDecoder) {
                            audioDecoder.notify();
                        }
                        // The delayed retry calls seekTo rather than seekFromUser, so it does not
                        // re-enter the paused branch.
                        mainHandler.postDelayed(() -> seekTo(position), 250L);
                    } else if (getState() != PlaybackController.PlaybackState.SEEKING && getState() != PlaybackController.PlaybackState.SEEKING_PAUSE) {
                        setState(PlaybackController.PlaybackState.SEEKING);
                    }
                }

            }
        }
        return true;
    }

    @Override
    public String getSubtitlePath() {
        if (this.subtitleManager != null) {
            return this.subtitleManager.getPath();
        }
        return null;
    }

    @Override
    public void setAudioTrackCount(int count) {
        if (playbackManager != null) {
            playbackManager.setAudioTrackCount(count);
        }
    }

    @Override
    public void setFrameRate(double frameRate) {
        if (playbackManager != null) {
            PlaybackStats.putStat("frameRate", String.valueOf(frameRate));
            playbackManager.setFrameRate(frameRate);
        }
    }

    /**
     * Does nothing after a release, because playbackManager is null then.
     */
    @Override
    public void setState(PlaybackController.PlaybackState state) {
        if (playbackManager != null) {
            playbackManager.setState(state);
        }
    }

    /**
     * Forwarded only while a view is attached. After a switch, view stays null until setView is
     * called again.
     */
    @Override
    public void setVideoSize(int width, int height, int rotation, boolean rotated) {
        if (view != null) {
            view.setVideoSize(width, height, rotation, rotated);
        }
    }

    /**
     * A requestedMode from the constructor is used exactly once, then cleared. Later calls pick SW
     * when the decoder setting is software or for non-local media, and HWP otherwise.
     */
    @Override
    public void setMetadata(VideoMetadata metadata) {
        // exoAllowed and the show counter are updated even when requestedMode returns early below.
        Logger.verbose("setVideoMetadata [" + metadata + "]");
        setExoAllowed(metadata.realmGet$_fromLocal());
        this.metadata = metadata;
        AppPreferences.incrementVersionCount(AppPreferences.showMovieCountKey);

        SettingConst.DevDecoderType decoderValue = AppPreferences.getEnum(AppPreferences.decoderTypeKey, SettingConst.DevDecoderType.DEVAUTO);

        if (requestedMode != null) {
            decoderMode = requestedMode;
            requestedMode = null;
            return;
        }

        if (decoderValue == SettingConst.DevDecoderType.DEVSW ||
                !metadata.realmGet$_fromLocal()) {
            decoderMode = DecoderType.SW;
            return;
        }
        decoderMode = DecoderType.HWP;
    }

    @Override
    public void openSubtitles(String subtitlePath, ArrayList<String> tracks, String currentTrack, boolean forced, SubtitleListener listener) {
        Logger.debug("initSubtitleManager()");

        // The old manager is released and dropped at once; the new one is made on an io thread and
        // kept on the main thread, unless the player was released meanwhile.
        if (this.subtitleManager != null) {
            this.subtitleManager.release();
            this.subtitleManager = null;
        }
        Single.fromCallable(() -> new SubtitleManager(this, listener, metadata, subtitlePath, tracks, currentTrack, forced))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(created -> {
                    if (released) {
                        created.release();
                    } else {
                        this.subtitleManager = created;
                    }
                }, Logger::logException);
    }

    /**
     * Has no effect in HW mode or before the software decoders start.
     */
    @Override
    public void setRenderMode(FFSurfaceView.RenderMode renderMode) {
        if (videoDecoder != null) {
            videoDecoder.setRenderMode(renderMode);
        }
    }

    /**
     * The speed is stored in the manager in every mode, and the HW engine is also told directly.
     * It does nothing before setView or after a release.
     */
    @Override
    public void setSpeed(float speed) {
        if (playbackManager != null) {
            playbackManager.setSpeed(speed);

            if (decoderMode == DecoderType.HW && hwEngine != null) {
                hwEngine.setPlaybackSpeed(speed);
            }
        }
    }

    @Override
    public void setExoAllowed(boolean allowed) {
        exoAllowed = allowed;
    }

    /**
     * The order matters: PAUSE is set while the manager still exists, the view is detached, each
     * decoder is released and then notified, subtitles are dropped only on a full release, and the
     * manager goes last. Afterwards getDuration returns Long.MAX_VALUE and isInitialized is false.
     */
    private void releaseResources(boolean fullRelease) {
        Logger.debug("release()");

        // Must come before playbackManager is nulled at the end, since setState does nothing
        // without a manager.
        setState(PlaybackController.PlaybackState.PAUSE);

        if (hwEngine != null) {
            hwEngine.release();
            hwEngine = null;
        }

        if (view != null) {
            // setView creates playbackManager along with view, and this method nulls view first,
            // so the manager is always set here.
            playbackManager.setListener(null);
            view = null;
        }

        if (videoDecoder != null) {
            videoDecoder.release();
            // Notifying after release wakes a thread waiting on this decoder's monitor so it can
            // see the release.
            synchronized (videoDecoder) {
                videoDecoder.notify();
            }
            videoDecoder = null;
        }

        if (audioDecoder != null) {
            audioDecoder.release();
            synchronized (audioDecoder) {
                audioDecoder.notify();
            }
            audioDecoder = null;
        }

        if (fullRelease) {
            if (subtitleManager != null) {
                subtitleManager.release();
            }
            this.subtitleManager = null;
        }

        if (this.playbackManager != null) {
            this.playbackManager.release();
            this.playbackManager = null;
        }
    }

    /**
     * view is checked before posting and again on the main thread, since a release can clear it in
     * between.
     */
    @Override
    public void onPrepared() {
        if (this.view != null) {
            mainHandler.post(() -> {
                if (this.view != null) {
                    this.view.onPrepared();
                }
            });
        }
    }

    /**
     * Holds a reference time in microseconds for getElapsed. shiftClock and resetClock set it.
     */
    private class Clock {

        private long time = 0;

        private void setTime(long time) {
            this.time = time;
        }

        /**
         * Microseconds since the last setTime. For example, if resetClock() ran 1500 ms ago, this
         * returns 1,500,000. Before any resetClock() call, time is 0, so the result is the whole epoch
         * time in microseconds.
         */
        private long getElapsed() {
            return System.currentTimeMillis() * 1000L - time;
        }
    }
}
