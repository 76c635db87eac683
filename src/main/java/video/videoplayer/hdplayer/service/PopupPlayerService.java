/*
 * Runs a foreground service that plays a video in a floating overlay window. start packs the
 * video, its list and the player's choices into an Intent. onStartCommand unpacks them, shows or
 * resizes the window and starts a VideoPlayerController from the saved position. The controller
 * reports back through PlayerView and SubtitleListener, and those callbacks resize the window,
 * update the controls, resume after a prepare and pick the next video. A main-looper handler posts
 * size changes and toasts and times both the controls' auto-hide and the retried seek. close
 * writes the position and subtitle back into metadata before releasing, and may reopen
 * PlayerActivity.
 */
package video.videoplayer.hdplayer.service;

import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

import butterknife.Unbinder;

import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.activity.PlayerActivity;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.contract.PlayerView;
import video.videoplayer.hdplayer.contract.SubtitleListener;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.playback.VideoPlayerController;
import video.videoplayer.hdplayer.util.FormatUtils;
import video.videoplayer.hdplayer.view.EditableSubtitleView;

/**
 * The popup player: plays the video handed over by the full-screen player in a small window over
 * other apps, with a seek bar, the current time, play/pause, close, and a way back to the
 * full-screen player at the same position. The window is dragged with a finger; a tap shows the
 * controls, which hide again after a while. Its place (popup_pos) and width (popup_w) come from
 * the popup settings.
 */
public class PopupPlayerService extends Service implements PlayerView, SubtitleListener {
    /**
     * Intent keys shared by start and onStartCommand. Each value must be written and read under
     * the same key with the same type, as those two methods pair them.
     */
    private static final String EXTRA_METADATA = "metadata";
    private static final String EXTRA_VIDEO_LIST = "video_list";
    private static final String EXTRA_RATIO = "ratio";
    private static final String EXTRA_PLAY_MODE = "play_mode";
    private static final String EXTRA_LOOP_MODE = "loop_mode";
    private static final String EXTRA_DECODER = "decoder";
    private static final String EXTRA_AUDIO_MODE = "audio_mode";
    private static final String EXTRA_POSITION = "position";

    /**
     * The channel is created only on Android O and later. NOTIFICATION_ID is the id
     * startForeground shows the notification under.
     */
    private static final String CHANNEL_ID = "popup_player";
    private static final int NOTIFICATION_ID = 7;
    /**
     * The controls hide 3000 ms after a fade-in ends, and each fade lasts 200 ms.
     */
    private static final long CONTROLLER_HIDE_MS = 3000L;
    private static final long CONTROLLER_FADE_MS = 200L;
    /**
     * With these values a seek after prepare is tried once at once and then up to 30 more times
     * 100 ms apart, about 3 s in all.
     */
    private static final long SEEK_RETRY_MS = 100L;
    private static final int SEEK_RETRIES = 30;
    /** Width over height when the video's is not known yet. */
    private static final float DEFAULT_RATIO = 16f / 9f;
    /** A FRAME-wide popup takes this part of the screen's shorter side. */
    private static final float FRAME_WIDTH = 0.6f;

    /**
     * Set by startPlayback and nulled by releasePlayer, which is why onClick, close and most
     * callbacks check it first.
     */
    PlayerController player;
    /**
     * Views found in root by the binder made in showWindow. Unbinding in removeWindow clears them,
     * which is why hideController and the callbacks check them.
     */
    TextView tvCurrent;
    TextView tvTotal;
    ViewGroup groupSurface;
    SeekBar sbSeek;
    TextView tvPlay;
    View groupController;
    EditableSubtitleView editableSubtitleView;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so removeCallbacks cancels exactly the auto-hide that was posted.
     */
    private final Runnable hideController = this::hideController;
    private WindowManager windowManager;
    private View root;
    private WindowManager.LayoutParams layoutParams;
    private Unbinder unbinder;
    private SurfaceView surfaceView;
    private PopupSurfaceCallback surfaceCallback;
    private ObjectAnimator controllerAnimator;
    /**
     * True while a finger holds the seek bar. It blocks auto-hide and progress updates so the
     * thumb is not pulled away.
     */
    private boolean tracking = false;

    private VideoMetadata metadata;
    private ArrayList<VideoMetadata> videoList;
    /**
     * Width over height; 0 or less means unknown, and DEFAULT_RATIO is used then.
     */
    private float ratio;
    private boolean sequenceMode;
    private boolean shuffleMode;
    private DecoderType decoderType;
    private boolean autoNext;
    private int audioTrack;
    /** Where to start the current video, in microseconds; used once, at the first prepare. */
    private long startUs;

    /**
     * Hands the video over to the popup. ratio is the video's width over height (-1 unknown);
     * sequenceMode, shuffleMode and autoNext are the player's list order and auto-next choices;
     * audioTrack is handed back to the full-screen player unchanged.
     */
    public static void start(Context context, VideoMetadata metadata, ArrayList<VideoMetadata> videoList,
                             float ratio, boolean sequenceMode, boolean shuffleMode, DecoderType decoderType,
                             boolean autoNext, int audioTrack) {
        Intent intent = new Intent(context, PopupPlayerService.class);
        intent.putExtra(EXTRA_METADATA, metadata);
        // The list is copied into a new ArrayList, and null becomes an empty list, so
        // onStartCommand always gets a list.
        intent.putExtra(EXTRA_VIDEO_LIST, videoList != null ? new ArrayList<>(videoList) : new ArrayList<VideoMetadata>());
        intent.putExtra(EXTRA_RATIO, ratio);
        intent.putExtra(EXTRA_PLAY_MODE, sequenceMode);
        intent.putExtra(EXTRA_LOOP_MODE, shuffleMode);
        intent.putExtra(EXTRA_DECODER, decoderType);
        intent.putExtra(EXTRA_AUDIO_MODE, autoNext);
        intent.putExtra(EXTRA_POSITION, audioTrack);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without metadata, including a system restart with a null Intent, just stops the
        // service.
        if (intent == null || intent.getSerializableExtra(EXTRA_METADATA) == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        this.metadata = (VideoMetadata) intent.getSerializableExtra(EXTRA_METADATA);
        this.videoList = (ArrayList<VideoMetadata>) intent.getSerializableExtra(EXTRA_VIDEO_LIST);
        if (this.videoList == null) {
            this.videoList = new ArrayList<>();
        }
        this.ratio = intent.getFloatExtra(EXTRA_RATIO, -1f);
        this.sequenceMode = intent.getBooleanExtra(EXTRA_PLAY_MODE, false);
        this.shuffleMode = intent.getBooleanExtra(EXTRA_LOOP_MODE, false);
        this.decoderType = (DecoderType) intent.getSerializableExtra(EXTRA_DECODER);
        this.autoNext = intent.getBooleanExtra(EXTRA_AUDIO_MODE, false);
        this.audioTrack = intent.getIntExtra(EXTRA_POSITION, 0);

        // The service becomes foreground on every start, before the window and playback are set
        // up.
        startForegroundNotification();
        // A second start reuses the open window and only adjusts its height to the new ratio.
        if (this.root == null) {
            showWindow();
        } else {
            updateWindowSize();
        }
        // Saved seconds are turned into microseconds: 90 s gives 90,000,000 µs.
        startPlayback(this.metadata.realmGet$_playedTimeSec() * 1000L * 1000L);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending auto-hide and seek retries are removed first, so none runs against the released
        // player or the removed window.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
        removeWindow();
        super.onDestroy();
    }

    private void startForegroundNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(this.metadata.realmGet$_displayFileName())
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }

    // ---------------------------------------------------------------- the window

    private void showWindow() {
        this.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // A Service has no activity theme, so the layout is inflated through a wrapper carrying
        // AppTheme.
        this.root = LayoutInflater.from(new ContextThemeWrapper(this, R.style.AppTheme))
                .inflate(R.layout.layout_popup_player, null);
        this.unbinder = new PopupPlayerService_ViewBinding(this, this.root);
        this.sbSeek.setOnSeekBarChangeListener(new PopupSeekBarListener(this));
        this.root.setOnTouchListener(new View.OnTouchListener() {
            private final int touchSlop = ViewConfiguration.get(PopupPlayerService.this).getScaledTouchSlop();
            private float downX;
            private float downY;
            private int startX;
            private int startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the window itself moves.
                        // Coordinates relative to the view would shift under the finger during the
                        // drag.
                        this.downX = event.getRawX();
                        this.downY = event.getRawY();
                        this.startX = layoutParams.x;
                        this.startY = layoutParams.y;
                        this.dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - this.downX;
                        float dy = event.getRawY() - this.downY;
                        // Movement must pass the system touch slop before it counts as a drag. For
                        // example, with a slop of 24 px, a 10 px wobble still ends as a tap.
                        if (!this.dragging && Math.hypot(dx, dy) > this.touchSlop) {
                            this.dragging = true;
                        }
                        if (this.dragging) {
                            // The window follows the finger by the offset from where it went down,
                            // added to the window's position at that moment.
                            layoutParams.x = this.startX + Math.round(dx);
                            layoutParams.y = this.startY + Math.round(dy);
                            windowManager.updateViewLayout(root, layoutParams);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A touch that never became a drag toggles the controls.
                        if (!this.dragging) {
                            toggleController();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older versions use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        this.layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START, layoutParams.x and y are offsets from the screen's top-left corner, the
        // form both placeWindow and the drag use.
        this.layoutParams.gravity = Gravity.TOP | Gravity.START;
        // Size and place are set before addView, so the window appears at its final spot.
        placeWindow();
        this.windowManager.addView(this.root, this.layoutParams);
        showController();
    }

    /**
     * Width from popup_w (FRAME: a part of the screen, SCREEN: the screen's width), height from
     * the video's ratio, and the place from popup_pos (top, centre or bottom of the screen).
     */
    private void placeWindow() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SettingConst.Width width = AppPreferences.getEnum(AppPreferences.popupWidthKey, SettingConst.Width.FRAME);
        SettingConst.Position pos = AppPreferences.getEnum(AppPreferences.popupPosKey, SettingConst.Position.CENTER);
        int w = width == SettingConst.Width.SCREEN ? metrics.widthPixels
                : Math.round(Math.min(metrics.widthPixels, metrics.heightPixels) * FRAME_WIDTH);
        float r = this.ratio > 0 ? this.ratio : DEFAULT_RATIO;
        // The height is capped at the screen height for very tall videos.
        int h = Math.min(Math.round(w / r), metrics.heightPixels);
        this.layoutParams.width = w;
        this.layoutParams.height = h;
        this.layoutParams.x = (metrics.widthPixels - w) / 2;
        if (pos == SettingConst.Position.TOP) {
            this.layoutParams.y = 0;
        } else if (pos == SettingConst.Position.CENTER) {
            this.layoutParams.y = (metrics.heightPixels - h) / 2;
        } else {
            this.layoutParams.y = metrics.heightPixels - h;
        }
    }

    /**
     * Keeps the width and the window's centre line, the height follows the ratio.
     */
    private void updateWindowSize() {
        if (this.root == null || this.layoutParams == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float r = this.ratio > 0 ? this.ratio : DEFAULT_RATIO;
        int h = Math.min(Math.round(this.layoutParams.width / r), metrics.heightPixels);
        // An unchanged height skips the layout update.
        if (h == this.layoutParams.height) {
            return;
        }
        // y moves by half the change, so the centre stays put. Going from 405 to 540 moves y by
        // (405 − 540) / 2 = −67.
        this.layoutParams.y += (this.layoutParams.height - h) / 2;
        this.layoutParams.height = h;
        this.windowManager.updateViewLayout(this.root, this.layoutParams);
    }

    private void removeWindow() {
        if (this.root != null) {
            if (this.controllerAnimator != null) {
                // The fade is cancelled before the view it animates is removed.
                this.controllerAnimator.cancel();
            }
            this.windowManager.removeView(this.root);
            this.root = null;
            if (this.unbinder != null) {
                this.unbinder.unbind();
                this.unbinder = null;
            }
            // Nulled so the next createSurface does not try to detach it from the old layout.
            this.surfaceView = null;
        }
    }

    // ---------------------------------------------------------------- the controls

    private void toggleController() {
        // Controls that are visible with any alpha above 0 count as shown, including mid-fade, and
        // a tap then hides them.
        if (this.groupController.getVisibility() == View.VISIBLE && this.groupController.getAlpha() > 0f) {
            hideController();
        } else {
            showController();
        }
    }

    private void showController() {
        this.groupController.setVisibility(View.VISIBLE);
        animateController(1f);
    }

    private void hideController() {
        // Nothing is hidden while the seek bar is held or before the views are bound.
        if (this.tracking || this.groupController == null) {
            return;
        }
        animateController(0f);
    }

    private void animateController(float alpha) {
        // Any pending auto-hide and any running fade are stopped, so only the newest fade drives
        // the alpha.
        handler.removeCallbacks(this.hideController);
        if (this.controllerAnimator != null) {
            this.controllerAnimator.cancel();
        }
        this.controllerAnimator = ObjectAnimator.ofFloat(this.groupController, View.ALPHA, alpha);
        this.controllerAnimator.setDuration(CONTROLLER_FADE_MS);
        this.controllerAnimator.addListener(new PopupAnimatorEndListener(this));
        this.controllerAnimator.start();
    }

    void onAnimationFinished() {
        // The controls are set to GONE only when fully faded, so a fade cut short by a new one
        // leaves them visible.
        if (this.groupController != null && this.groupController.getAlpha() == 0f) {
            this.groupController.setVisibility(View.GONE);
        }
    }

    void afterAnimationFinished() {
        handler.removeCallbacks(this.hideController);
        if (this.groupController != null && this.groupController.getVisibility() == View.VISIBLE && !this.tracking) {
            // The 3 s auto-hide is re-armed only while the controls are visible and no seek drag
            // is going on.
            handler.postDelayed(this.hideController, CONTROLLER_HIDE_MS);
        }
    }

    void onTrackingTouchStarted() {
        this.tracking = true;
        handler.removeCallbacks(this.hideController);
    }

    void onTrackingTouchStopped() {
        this.tracking = false;
        handler.removeCallbacks(this.hideController);
        // Letting go of the seek bar restarts the full 3 s before the controls hide.
        handler.postDelayed(this.hideController, CONTROLLER_HIDE_MS);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_play) {
            if (this.player == null) {
                return;
            }
            if (this.player.getState() == PlaybackController.PlaybackState.PLAY) {
                this.player.pause();
            } else {
                this.player.play();
            }
            // Showing the controls again restarts their hide timer after each play or pause.
            showController();
        } else if (id == R.id.tv_close) {
            close(false);
        } else if (id == R.id.tv_fullscreen) {
            close(true);
        }
    }

    /**
     * Stops the popup; back to the full-screen player at the popup's position if asked.
     */
    private void close(boolean fullScreen) {
        // The player's decoder type is preferred over the one handed in, because it may have
        // switched during playback.
        DecoderType type = this.player != null ? this.player.getDecoderType() : this.decoderType;
        if (this.player != null) {
            // Microseconds to whole seconds, truncated: 90,500,000 µs is saved as 90 s.
            this.metadata.realmSet$_playedTimeSec(this.player.getPosition() / 1000L / 1000L);
            this.metadata.defaultSubPath = this.player.getSubtitlePath();
        }
        releasePlayer();
        removeWindow();
        if (fullScreen) {
            // The full-screen player gets the popup's ratio, decoder type and the audioTrack value
            // handed in at start.
            PlayerActivity.start(this, this.metadata, null, this.ratio, type, false,
                    FFSurfaceView.RenderMode.NORMAL, this.audioTrack, true);
        }
        stopForeground(true);
        stopSelf();
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays metadata from startUs (microseconds) in the window, with its subtitles.
     */
    private void startPlayback(long startUs) {
        // Any old player and its pending seek retries go first. A replay after onComplete
        // therefore starts clean.
        releasePlayer();
        this.startUs = startUs;
        this.sbSeek.setProgress(0);
        this.player = new VideoPlayerController(this.metadata, this.decoderType);
        // The surface is made after the player because createSurface chooses its kind from the
        // player's decoder type.
        createSurface();
        this.player.setView(this);
        this.player.openSubtitles(this.metadata.customSubPath, this.metadata.networkSubPathList, this.metadata.defaultSubPath,
                SettingsManager.getInstance().getBoolean(getString(R.string.setting_show_subtitle)), this);
    }

    private void releasePlayer() {
        handler.removeCallbacks(this.seekRetry);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * A surface of the kind the decoder draws on: FFSurfaceView for FFmpeg, a plain SurfaceView
     * for the others.
     */
    private void createSurface() {
        if (this.surfaceView != null) {
            // Taken away on purpose: not a lost surface.
            this.surfaceView.getHolder().removeCallback(this.surfaceCallback);
            this.groupSurface.removeView(this.surfaceView);
        }
        // The SW decoder draws on an FFSurfaceView; every other type uses a plain SurfaceView.
        this.surfaceView = this.player.getDecoderType() == DecoderType.SW
                ? new FFSurfaceView(this) : new SurfaceView(this);
        this.surfaceCallback = new PopupSurfaceCallback(this);
        this.surfaceView.getHolder().addCallback(this.surfaceCallback);
        // Added at index 0, so the video sits behind the controls and subtitles in groupSurface.
        this.groupSurface.addView(this.surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The window's surface went away while playing: the decoders are let go, a new surface is
     * made, and playback goes on from here once it is back.
     */
    void onSurfaceDestroyed() {
        // The current position becomes the start position, so onPrepared resumes there on the new
        // surface.
        this.player.setStartPosition(this.player.getPosition());
        this.player.releaseDecoders(false);
        onDecoderChanged();
    }

    /**
     * The full seek, which also works while paused.
     */
    void seekTo(long positionUs) {
        if (this.player != null) {
            this.player.seekFromUser(positionUs);
        }
    }

    private long pendingSeekUs = 0L;
    private int seekRetries = 0;
    /**
     * The first try comes from seekWhenReady. The chain stops on a successful seek, when the
     * retries run out, or when the player is gone.
     */
    private final Runnable seekRetry = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            // Refused while the decoders are still busy: tried again a little later.
            if (!player.seekTo(pendingSeekUs) && seekRetries-- > 0) {
                handler.postDelayed(this, SEEK_RETRY_MS);
            }
        }
    };

    private void seekWhenReady(long positionUs) {
        // A new request replaces any pending one and resets the retry count.
        handler.removeCallbacks(this.seekRetry);
        this.pendingSeekUs = positionUs;
        this.seekRetries = SEEK_RETRIES;
        this.seekRetry.run();
    }

    // ---------------------------------------------------------------- PlayerView

    @Override
    public void showMessage(final String message) {
        // Posted to the main-looper handler, so the toast is shown on the main thread whichever
        // thread calls.
        handler.post(() -> Toast.makeText(PopupPlayerService.this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void setVideoSize(int width, int height, int rotation, boolean rotated) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Rotation by 90 or 270 swaps the sides: 1920x1080 rotated gives 1080 / 1920 = 0.5625.
        final float videoRatio = (rotated || rotation == 90 || rotation == 270)
                ? (float) height / width : (float) width / height;
        handler.post(() -> {
            this.ratio = videoRatio;
            updateWindowSize();
        });
    }

    /**
     * After a decoder switch: a new surface for the new decoder, and the player attached again.
     */
    @Override
    public void onDecoderChanged() {
        // Without a player or a window there is nothing to attach a surface to.
        if (this.player == null || this.root == null) {
            return;
        }
        createSurface();
        this.player.setView(this);
    }

    /**
     * Prepared: playback goes on where it was (after a decoder switch) or where it was handed
     * over.
     */
    @Override
    public void onPrepared() {
        if (this.player == null) {
            return;
        }
        // A start position set by onSurfaceDestroyed wins over the handed-over startUs. Both are
        // then cleared, so a later prepare does not jump back.
        long resumeUs = this.player.getStartPosition();
        if (resumeUs <= 0) {
            resumeUs = this.startUs;
        }
        this.startUs = 0L;
        this.player.setStartPosition(0L);
        // A resume point of 0 means play from the start, so no seek is made.
        if (resumeUs > 0) {
            seekWhenReady(resumeUs);
        }
    }

    /**
     * The audio can't be decoded: the video plays on without sound.
     */
    @Override
    public void onSilentAudio() {
        Toast.makeText(this, R.string.popup_no_audio_msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    @Override
    public void onStateChanged(PlaybackController.PlaybackState playbackState) {
        if (this.tvPlay != null) {
            // The button shows the action a tap will do: pause while playing, play otherwise.
            this.tvPlay.setText(playbackState == PlaybackController.PlaybackState.PLAY
                    ? R.string.popup_pause : R.string.popup_play);
        }
    }

    /**
     * The end: the next video of the list when auto-next is on (a random one when shuffling, the
     * first again after the last when in sequence), otherwise the popup waits at the end.
     */
    @Override
    public void onComplete() {
        // The finished video's saved position is reset, so it starts from the beginning next time.
        this.metadata.realmSet$_playedTimeSec(0L);
        VideoMetadata next = nextVideo();
        if (next != null) {
            this.metadata = next;
            // The subtitle chosen for the last video is not carried over to the next.
            this.metadata.defaultSubPath = null;
            startPlayback(0L);
        } else {
            showController();
        }
    }

    private VideoMetadata nextVideo() {
        // Without auto-next, or with fewer than two videos, playback stops at the end.
        if (!this.autoNext || this.videoList.size() < 2) {
            return null;
        }
        int index = this.videoList.indexOf(this.metadata);
        if (this.shuffleMode) {
            // A draw from size − 1 values, shifted past the current index, never repeats the
            // current video. With 5 videos and index 2, draws 0 to 3 give 0, 1, 3 or 4. When
            // metadata is not in the list (index −1), the draw is used as it is.
            int next = new Random().nextInt(this.videoList.size() - 1);
            return this.videoList.get(next >= index && index >= 0 ? next + 1 : next);
        }
        if (index + 1 < this.videoList.size()) {
            return this.videoList.get(index + 1);
        }
        // At the end of the list, sequence mode wraps to the first video; otherwise playback
        // stops.
        return this.sequenceMode ? this.videoList.get(0) : null;
    }

    @Override
    public void onProgress(long positionMs, long durationMs) {
        if (this.sbSeek == null || this.tracking) {
            return;
        }
        // The seek bar counts whole seconds: 125,400 ms gives a max of 125. A negative duration
        // gives 0.
        this.sbSeek.setMax((int) Math.max(0L, durationMs / 1000L));
        // The seek bar listener shows the time for this progress.
        this.sbSeek.setProgress((int) (positionMs / 1000L));
        this.tvCurrent.setText(FormatUtils.formatDuration(positionMs));
        this.tvTotal.setText(FormatUtils.formatDuration(durationMs));
    }

    // ---------------------------------------------------------------- SubtitleListener

    @Override
    public EditableSubtitleView getRenderView() {
        return this.editableSubtitleView;
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.editableSubtitleView != null) {
            this.editableSubtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
