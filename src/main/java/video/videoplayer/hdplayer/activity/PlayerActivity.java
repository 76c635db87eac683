package video.videoplayer.hdplayer.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import io.realm.Realm;
import rx.subscriptions.CompositeSubscription;
import tv.renlera.medialibrary.FFSurfaceView;

import video.videoplayer.hdplayer.AppPreferences;
import video.videoplayer.hdplayer.HomeActivity;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;
import video.videoplayer.hdplayer.adapter.PlayerMovListAdapter;
import video.videoplayer.hdplayer.contract.DecoderType;
import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.contract.PlayerView;
import video.videoplayer.hdplayer.contract.SubtitleListener;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;
import video.videoplayer.hdplayer.manager.AudioFocusController;
import video.videoplayer.hdplayer.manager.PlaybackController;
import video.videoplayer.hdplayer.manager.PlaylistShuffler;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.SettingConst;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.playback.VideoPlayerController;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.DeviceUtils;
import video.videoplayer.hdplayer.util.FormatUtils;
import video.videoplayer.hdplayer.util.InternalSource;
import video.videoplayer.hdplayer.view.DoubleTapSeekView;
import video.videoplayer.hdplayer.view.EditableSubtitleView;
import video.videoplayer.hdplayer.view.GestureController;
import video.videoplayer.hdplayer.view.widget.VideoTextureView;

/**
 * The full-screen player. It makes the surface the current decoder needs, hands itself to the
 * player as its view, and runs the controls, the gestures, the playlist and the subtitles. The
 * played position and percent are saved when playback stops.
 */
public class PlayerActivity extends AppCompatActivity implements PlayerView, SubtitleListener,
        View.OnClickListener, View.OnTouchListener, GestureDetector.OnDoubleTapListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Extra keys. start writes them and onCreate reads them, so both must use the same names and
     * types.
     */
    private static final String EXTRA_METADATA = "metadata";
    private static final String EXTRA_CONFIG = "config";
    private static final String EXTRA_RATIO = "ratio";
    private static final String EXTRA_DECODER = "decoder";
    private static final String EXTRA_BEGIN_FROM_ZERO = "begin_from_zero";
    private static final String EXTRA_RENDER_MODE = "render_mode";
    private static final String EXTRA_AUDIO_TRACK = "audio_track";
    private static final String EXTRA_FROM_POPUP = "from_popup";

    /**
     * Delay before the controls, the lock icon and the codec notice hide.
     */
    private static final long HIDE_DELAY_MS = 3000L;
    /**
     * Delay before the gesture indicators and the double-tap overlay hide.
     */
    private static final long INDICATOR_DELAY_MS = 800L;
    /**
     * Upper limit for the pinch zoom. The lower limit is 1x.
     */
    private static final float MAX_ZOOM = 3f;
    /**
     * Zoom factor applied on each move event of a zoom gesture.
     */
    private static final float ZOOM_STEP = 1.04f;
    /**
     * Speed change on each move event of a speed gesture.
     */
    private static final float SPEED_STEP = 0.1f;

    View root;
    SeekBar sbSeek;
    SeekBar sbSeekSimple;
    SeekBar sbBright;
    SeekBar sbVolume;
    TextView tvCurrent;
    TextView tvTotal;
    TextView tvCurrentSimple;
    TextView tvTotalSimple;
    TextView tvCenterValue;
    TextView tvCenterCurrent;
    TextView tvCenterOffset;
    TextView tvCenterCodec;
    TextView tvSpeed;
    TextView tvDebugType;
    EditableSubtitleView editableSubtitleView;
    ImageView ivPlay;
    ImageView ivFit;
    ImageView ivOpenList;
    ImageView ivPrev;
    ImageView ivNext;
    ImageView ivLockOn;
    ImageView ivAudioTrack;
    ImageView ivAudioCodecNotify;
    ImageView ivAudioCodecSetting;
    ImageView ivSubtitle;
    ImageView ivRotation;
    ImageView ivReverse;
    ImageView ivDecodeMode;
    Toolbar toolbar;
    RecyclerView rvList;
    RelativeLayout groupList;
    RelativeLayout groupSurface;
    RelativeLayout groupLoading;
    ViewGroup groupControllerTop;
    ViewGroup groupControllerBottom;
    ViewGroup groupPlayback;
    ViewGroup groupLockOn;
    ViewGroup groupSeekbarSimple;
    ViewGroup groupSideAudioCodec;
    ViewGroup groupDoubleTap;
    LinearLayout groupCenterTime;
    SwitchCompat swAuto;
    CheckBox cbSequence;
    CheckBox cbShuffle;
    DoubleTapSeekView doubleTapRW;
    DoubleTapSeekView doubleTapFF;

    PlayerController player;
    /** The screen orientation the controls are laid out for. */
    int layoutOrientation;
    /** The view pinch zoom scales and a drag pans. */
    View zoomView;
    /**
     * Pan bounds for zoomView. updateZoomBounds recomputes them whenever the scale or the layout
     * changes.
     */
    final PointF maxTranslation = new PointF();
    final PointF minTranslation = new PointF();
    boolean gestureSeeking = false;
    int seekStartProgress = 0;

    /** The videos of the playing video's folder, in their stored order. */
    ArrayList<VideoMetadata> videoList = new ArrayList<>();
    /** The list plays in its order, and auto-next starts it over after the last video. */
    boolean sequenceMode = true;
    /** The list plays shuffled. */
    boolean shuffleMode = false;
    /** Play the next video when one ends. */
    boolean autoNext = true;

    private Unbinder unbinder;
    private VideoMetadata metadata;
    private NetworkConfig networkConfig;
    private float ratio;
    private DecoderType requestedDecoder;
    private boolean beginFromZero;
    private FFSurfaceView.RenderMode renderMode = FFSurfaceView.RenderMode.NORMAL;
    private int audioTrack;
    private boolean fromPopup;

    private SurfaceView surfaceView;
    private final PlayerSurfaceCallback surfaceCallback = new PlayerSurfaceCallback(this);
    private GestureController gestureController;
    private GestureDetector gestureDetector;
    private AudioFocusController audioFocus;
    private AudioManager audioManager;
    private PlayerMovListAdapter adapter;
    private PlaylistShuffler shuffler;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = this::hideController;
    private final Runnable hideIndicatorsRunnable = this::hideIndicators;
    private final Runnable hideLockIconRunnable = () -> ivLockOn.setVisibility(View.INVISIBLE);
    private final Runnable hideDoubleTapRunnable = () -> groupDoubleTap.setVisibility(View.GONE);

    private SettingConst.FitType fitType = SettingConst.FitType.FULL;
    private SettingConst.Direction direction = SettingConst.Direction.AUTO;
    private boolean controllerShown = true;
    private boolean locked = false;
    private boolean trackingSeek = false;
    private boolean playingBeforeSeek = false;
    private boolean resumed = false;
    private boolean playOnResume = false;
    /**
     * Set by onResume after a lost surface, so the rebuilt player pauses once prepared unless it
     * had been playing.
     */
    private boolean pauseWhenPrepared = false;
    /**
     * The surface was lost while the activity was not resumed. onResume rebuilds it.
     */
    private boolean surfaceLost = false;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private float speed = 1f;
    private boolean autoHide = true;
    /**
     * Seconds shown on the double-tap overlay. The value adds up over taps on the same side.
     */
    private int doubleTapSeconds = 0;
    /**
     * Counts the attempts to seek to the start position for one start. The count is capped at 30.
     */
    private int seekRetries = 0;
    /**
     * Holds -1 until a duration is known, so the first valid duration always sets the bars.
     */
    private long durationSec = -1L;

    /**
     * Opens the player. The config is null for a local file; a ratio of -1 means the video's
     * aspect is not known yet; a null decoder lets the player choose (MediaCodec for local files,
     * FFmpeg for network files). The audio track and the popup flag come back from the popup
     * player.
     */
    public static void start(Context context, VideoMetadata metadata, NetworkConfig config, float ratio,
                             DecoderType decoderType, boolean beginFromZero, FFSurfaceView.RenderMode renderMode,
                             int audioTrack, boolean fromPopup) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(EXTRA_METADATA, metadata);
        intent.putExtra(EXTRA_CONFIG, config);
        intent.putExtra(EXTRA_RATIO, ratio);
        intent.putExtra(EXTRA_DECODER, decoderType);
        intent.putExtra(EXTRA_BEGIN_FROM_ZERO, beginFromZero);
        intent.putExtra(EXTRA_RENDER_MODE, renderMode);
        intent.putExtra(EXTRA_AUDIO_TRACK, audioTrack);
        intent.putExtra(EXTRA_FROM_POPUP, fromPopup);
        // A context that is not an activity has no task, so the activity needs a new one.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_player);
        unbinder = ButterKnife.bind(this);

        Intent intent = getIntent();
        metadata = (VideoMetadata) intent.getSerializableExtra(EXTRA_METADATA);
        // Without a video there is nothing to play.
        if (metadata == null) {
            finish();
            return;
        }
        networkConfig = (NetworkConfig) intent.getSerializableExtra(EXTRA_CONFIG);
        // Defaults to -1 when missing, which applyVideoLayout treats as an unknown aspect.
        ratio = intent.getFloatExtra(EXTRA_RATIO, -1f);
        requestedDecoder = (DecoderType) intent.getSerializableExtra(EXTRA_DECODER);
        beginFromZero = intent.getBooleanExtra(EXTRA_BEGIN_FROM_ZERO, false);
        FFSurfaceView.RenderMode mode = (FFSurfaceView.RenderMode) intent.getSerializableExtra(EXTRA_RENDER_MODE);
        // A missing render mode means no mirroring.
        renderMode = mode != null ? mode : FFSurfaceView.RenderMode.NORMAL;
        audioTrack = intent.getIntExtra(EXTRA_AUDIO_TRACK, 0);
        fromPopup = intent.getBooleanExtra(EXTRA_FROM_POPUP, false);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        gestureController = new GestureController();
        gestureDetector = new GestureDetector(this, new PlayerGestureListener(this));
        gestureDetector.setOnDoubleTapListener(this);
        root.setOnTouchListener(this);
        // Zoom and pan move the container, so the surface inside it follows.
        zoomView = groupSurface;

        // Both bars share one listener and are always set to the same progress.
        PlayerSeekBarListener seekBarListener = new PlayerSeekBarListener(this);
        sbSeek.setOnSeekBarChangeListener(seekBarListener);
        sbSeekSimple.setOnSeekBarChangeListener(seekBarListener);
        // Taps on the bars and the codec notice are theirs, not the screen's.
        PlayerEmptyClickListener swallow = new PlayerEmptyClickListener(this);
        groupControllerTop.setOnClickListener(swallow);
        groupControllerBottom.setOnClickListener(swallow);
        groupSideAudioCodec.setOnClickListener(swallow);

        // The volume bar counts in the stream's own steps, not in percent.
        sbVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        sbBright.setMax(100);
        float brightness = getWindow().getAttributes().screenBrightness;
        // A negative window brightness means the system level applies, and the bar then shows the
        // midpoint. A brightness of 0.7 shows as 70.
        sbBright.setProgress(brightness < 0 ? 50 : (int) (brightness * 100));

        // The fit type defaults to FRAME here, whatever the field starts with.
        fitType = AppPreferences.getEnum(AppPreferences.fitTypeKey, SettingConst.FitType.FRAME);
        direction = AppPreferences.getEnum(AppPreferences.scrDirKey, SettingConst.Direction.AUTO);
        applyDirection();
        // If a read fails, that field and every field read after it keep their initial values.
        try {
            autoNext = AppPreferences.getBoolean(AppPreferences.autoNextKey, true);
            autoHide = AppPreferences.getBoolean(AppPreferences.autoHideControllerKey, true);
            speed = AppPreferences.getFloat(AppPreferences.speedKey, SettingConst.PLAY_SPEED_NORMAL);
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
        // The saved values are set before the listeners are attached, so they are neither written
        // back nor handled as a user change.
        swAuto.setChecked(autoNext);
        swAuto.setOnCheckedChangeListener(this);
        cbSequence.setChecked(sequenceMode);
        cbShuffle.setChecked(shuffleMode);
        cbSequence.setOnCheckedChangeListener(this);
        cbShuffle.setOnCheckedChangeListener(this);

        editableSubtitleView.getEditModeLiveData().observe(this, new SubtitleEditModeObserver(this));

        layoutOrientation = getResources().getConfiguration().orientation;
        // The controls are placed, and the video laid out, once the views have a size.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new PlaybackLayoutListener(this));

        loadPlaylist();
        startPlayback(metadata, requestedDecoder, beginFromZero);
    }

    private void loadPlaylist() {
        videoList = new ArrayList<>();
        String dirPath = metadata.realmGet$_dirPath();
        if (dirPath != null) {
            Realm realm = AppSettings.getRealm();
            try {
                // copyFromRealm gives detached copies, which stay readable after the realm is
                // closed below.
                videoList.addAll(realm.copyFromRealm(AppSettings.findByDirectory(realm, dirPath)));
            } catch (RuntimeException e) {
                Logger.logException(e);
            } finally {
                realm.close();
            }
        }
        // The passed object replaces its equal entry, so edits to it show in the list. A video
        // that is not found (no folder, or not stored) goes first.
        int index = videoList.indexOf(metadata);
        if (index >= 0) {
            videoList.set(index, metadata);
        } else {
            videoList.add(0, metadata);
        }
        // The adapter gets its own copy of the list. The next and previous buttons follow the
        // adapter's order, not videoList's.
        adapter = new PlayerMovListAdapter(metadata, new ArrayList<>(videoList), subscriptions, this);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(adapter);
        shuffler = new PlaylistShuffler(adapter);
    }

    /** Plays the given video from its saved position (or from the start). */
    private void startPlayback(VideoMetadata md, DecoderType decoderType, boolean fromZero) {
        metadata = md;
        PlaybackStats.resetStats();
        PlaybackStats.putStat("from", md.realmGet$_fromLocal() ? "local" : "network");
        player = new VideoPlayerController(md, decoderType);
        // Only a started, unfinished video resumes. The start position is in microseconds: 90
        // saved seconds become 90_000_000.
        if (!fromZero && md.realmGet$_playedTimeSec() > 0 && md.realmGet$_playedPercent() < 100) {
            player.setStartPosition(md.realmGet$_playedTimeSec() * 1_000_000L);
        }
        audioFocus = new AudioFocusController(player);
        setTitle(md.realmGet$_displayFileName());
        // The size, the retries and the duration belong to the previous video. They are cleared
        // before the new surface is laid out.
        videoWidth = 0;
        videoHeight = 0;
        seekRetries = 0;
        durationSec = -1L;
        sbSeek.setProgress(0);
        sbSeekSimple.setProgress(0);
        groupSideAudioCodec.setVisibility(View.GONE);
        groupLoading.setVisibility(View.VISIBLE);
        // The surface is built first, so getSurfaceView already returns the new view when the
        // player gets this activity.
        buildSurface();
        player.setView(this);
        adapter.setPlayingItem(md);
        openSubtitles();
        audioFocus.acquireFocus(this);
        updateDebugType();
        updatePlayButton();
    }

    /** Puts the surface the current decoder draws on into group_surface. */
    private void buildSurface() {
        // The old view's callback is removed first, so its teardown does not reach the shared
        // callback.
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
            groupSurface.removeView(surfaceView);
        }
        // FFmpeg draws on its own GL view; MediaCodec and ExoPlayer draw into a texture that the
        // VideoTextureView shows, mirrored when asked.
        if (player.getDecoderType() == DecoderType.SW) {
            surfaceView = new FFSurfaceView(this);
        } else {
            surfaceView = new VideoTextureView(this);
        }
        surfaceView.getHolder().addCallback(surfaceCallback);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        groupSurface.addView(surfaceView, params);
        applyVideoLayout();
    }

    private void openSubtitles() {
        if (networkConfig != null && !fromPopup && !metadata.realmGet$_fromLocal()
                && metadata.networkSubExtentionList != null && !metadata.networkSubExtentionList.isEmpty()) {
            NetworkClient client = MyApplication.getInstance().getNetworkClient(networkConfig.realmGet$_type());
            if (client != null) {
                // The subtitles beside a network video are fetched into local files first.
                final PlayerController current = player;
                final VideoMetadata md = metadata;
                client.downloadFiles(networkConfig, md.realmGet$_displayFileName(), paths -> runOnUiThread(() -> {
                    // A download result that arrives after a switch to another video is dropped.
                    if (player != current) {
                        return;
                    }
                    // Null paths keep the current list of subtitle paths.
                    if (paths != null) {
                        md.networkSubPathList = paths;
                    }
                    openSubtitleManager();
                }));
                return;
            }
        }
        openSubtitleManager();
    }

    private void openSubtitleManager() {
        boolean show = SettingsManager.getInstance().getBoolean(getString(R.string.setting_show_subtitle));
        // A subtitle the user picked wins over the default one.
        String path = metadata.customSubPath != null ? metadata.customSubPath : metadata.defaultSubPath;
        player.openSubtitles(path, metadata.networkSubPathList, metadata.defaultSubPath, show, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (player == null) {
            return;
        }
        // The surface was lost while paused. It is rebuilt now, and the player stays paused once
        // prepared unless it was playing at onPause.
        if (surfaceLost) {
            surfaceLost = false;
            pauseWhenPrepared = !playOnResume;
            onDecoderChanged();
        } else if (player.isInitialized() && playOnResume) {
            player.resume();
        }
        playOnResume = false;
        audioFocus.acquireFocus(this);
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (player != null && player.isInitialized()) {
            // Whether the video was playing is recorded before the pause, so onResume restarts
            // only what had been playing.
            playOnResume = player.getState() == PlaybackController.PlaybackState.PLAY;
            player.pause();
        }
        // A GL surface's render thread pauses with the activity.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The position is saved on every stop, before onDestroy releases the player it is read
        // from.
        savePlayedPosition();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        subscriptions.unsubscribe();
        handler.removeCallbacksAndMessages(null);
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layoutOrientation = newConfig.orientation;
        root.getViewTreeObserver().addOnGlobalLayoutListener(new PlaybackLayoutListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes the list first, then the quick settings. While the screen is locked it does
        // nothing.
        if (groupList.getVisibility() == View.VISIBLE) {
            groupList.setVisibility(View.GONE);
        } else if (findViewById(R.id.group_quick_setting).getVisibility() == View.VISIBLE) {
            findViewById(R.id.group_quick_setting).setVisibility(View.GONE);
        } else if (!locked) {
            super.onBackPressed();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (audioFocus != null) {
            audioFocus.release(this);
            audioFocus = null;
        }
    }

    /** Stores where the playing video stands, so the lists show it and the next play resumes there. */
    private void savePlayedPosition() {
        if (player == null || metadata == null) {
            return;
        }
        long duration = player.getDuration();
        // An unknown or open-ended duration gives no percent, so nothing is stored.
        if (duration == Long.MAX_VALUE || duration <= 0) {
            return;
        }
        // A finished video counts as played to its end. Positions are in microseconds: 90_500_000
        // of 181_000_000 stores 90 s and 50%. A position past the end stores 100%.
        long position = player.getState() == PlaybackController.PlaybackState.COMPLETE
                ? duration : player.getPosition();
        metadata.realmSet$_playedTimeSec(position / 1_000_000L);
        metadata.realmSet$_playedPercent((int) Math.min(100L, position * 100L / duration));
        try {
            AppSettings.saveAll(Collections.singletonList(metadata));
        } catch (RuntimeException e) {
            Logger.logException(e);
        }
        adapter.updateItem(metadata, true);
    }

    private void switchTo(VideoMetadata item) {
        // The position is saved before the release, because both the position and the duration
        // come from the player.
        savePlayedPosition();
        releasePlayer();
        groupList.setVisibility(View.GONE);
        startPlayback(item, null, false);
    }

    private void playNext(boolean auto) {
        List<VideoMetadata> items = adapter.getItems();
        int index = items.indexOf(metadata);
        // If the playing video is missing from the list, the index is -1 and the first item plays.
        // At the end a tap only shows a message. Auto-next starts over in sequence mode when there
        // is more than one video; otherwise it shows the controls.
        if (index + 1 < items.size()) {
            switchTo(items.get(index + 1));
        } else if (!auto) {
            Toast.makeText(this, R.string.playlist_last, Toast.LENGTH_SHORT).show();
        } else if (sequenceMode && items.size() > 1) {
            switchTo(items.get(0));
        } else {
            showController();
        }
    }

    private void playPrevious() {
        List<VideoMetadata> items = adapter.getItems();
        int index = items.indexOf(metadata);
        if (index > 0) {
            switchTo(items.get(index - 1));
        } else {
            Toast.makeText(this, R.string.playlist_first, Toast.LENGTH_SHORT).show();
        }
    }

    // ---- PlayerView --------------------------------------------------------------------------

    @Override
    public void showMessage(String message) {
        // Player callbacks are moved onto the UI thread before they touch views.
        runOnUiThread(() -> {
            groupLoading.setVisibility(View.GONE);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
    }

    @Override
    public void setVideoSize(int width, int height, int rotation, boolean rotated) {
        runOnUiThread(() -> {
            // A quarter turn the decoder applies to the picture swaps its sides on the screen.
            boolean swap = (rotation == 90 || rotation == 270) && !rotated;
            // Example: 1920x1080 with a 90-degree rotation that is not yet applied is laid out as
            // 1080x1920.
            videoWidth = swap ? height : width;
            videoHeight = swap ? width : height;
            applyVideoLayout();
        });
    }

    /** After a decoder switch: a new surface for the new decoder, then the player starts over on it. */
    @Override
    public void onDecoderChanged() {
        if (player == null || isFinishing()) {
            return;
        }
        groupLoading.setVisibility(View.VISIBLE);
        // A new decoder gets the full number of seek retries.
        seekRetries = 0;
        buildSurface();
        player.setView(this);
        updateDebugType();
    }

    /** The player is prepared: the duration is known and the saved position can be sought. */
    @Override
    public void onPrepared() {
        if (player == null) {
            return;
        }
        groupLoading.setVisibility(View.GONE);
        updateDuration(player.getDuration());
        seekToStartPosition();
        applyRenderMode();
        // Track 0 is left to the player. Only a later track is set.
        if (audioTrack > 0) {
            player.setAudioTrack(audioTrack);
        }
        if (speed != 1f) {
            player.setSpeed(speed);
        }
        // Set by onResume after a lost surface: the rebuilt player prepares, then pauses as it
        // was.
        if (pauseWhenPrepared) {
            pauseWhenPrepared = false;
            player.pause();
        }
        updateDebugType();
        updatePlayButton();
        showController();
    }

    /**
     * The video plays without sound. When it has audio that cannot be decoded (not just no audio
     * at all), the notice says so and offers the codec setting.
     */
    @Override
    public void onSilentAudio() {
        if (player != null && player.hasUndecodableAudio()) {
            groupSideAudioCodec.setVisibility(View.VISIBLE);
            showCodecNotice();
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void onStateChanged(PlaybackController.PlaybackState playbackState) {
        updatePlayButton();
    }

    @Override
    public void onComplete() {
        savePlayedPosition();
        updatePlayButton();
        if (autoNext) {
            playNext(true);
        } else {
            showController();
        }
    }

    @Override
    public void onProgress(long position, long duration) {
        // Here the position and the duration arrive in milliseconds, while the seek bars count
        // whole seconds. 95_400 ms shows as 95.
        updateDuration(duration * 1000L);
        // While the user drags a bar or seeks by gesture, progress updates leave the thumb where
        // it is.
        if (!trackingSeek && !gestureSeeking) {
            int progress = (int) (position / 1000L);
            sbSeek.setProgress(progress);
            sbSeekSimple.setProgress(progress);
        }
    }

    // ---- SubtitleListener --------------------------------------------------------------------

    @Override
    public EditableSubtitleView getRenderView() {
        return editableSubtitleView;
    }

    /** Shows or hides the subtitle view (not the window, as Activity.setVisible would). */
    @Override
    public void setVisible(boolean visible) {
        runOnUiThread(() -> {
            if (editableSubtitleView != null) {
                editableSubtitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    void onSubtitleEditStarted() {
        hideController();
        editableSubtitleView.setVisibility(View.VISIBLE);
    }

    // ---- Clicks ------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        if (player == null) {
            return;
        }
        int id = view.getId();
        // Taps on the lock overlay do not restart the controller's hide timer.
        if (id != R.id.group_lock_on && id != R.id.iv_lock_on) {
            scheduleHide();
        }
        if (id == R.id.iv_play) {
            togglePlay();
        } else if (id == R.id.iv_fit) {
            // Steps to the next fit type in declaration order and wraps after the last one.
            fitType = SettingConst.FitType.values()[(fitType.ordinal() + 1) % SettingConst.FitType.values().length];
            applyVideoLayout();
            Toast.makeText(this, fitTypeName(), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.iv_open_list) {
            hideController();
            groupList.setVisibility(View.VISIBLE);
            // An index of -1 (video not listed) is clamped to the top.
            rvList.scrollToPosition(Math.max(0, adapter.getItems().indexOf(metadata)));
        } else if (id == R.id.group_list) {
            groupList.setVisibility(View.GONE);
        } else if (id == R.id.group_thumb) {
            VideoMetadata item = (VideoMetadata) view.getTag();
            // Tapping the playing item only closes the list.
            if (item != null && !item.equals(metadata)) {
                switchTo(item);
            }
            groupList.setVisibility(View.GONE);
        } else if (id == R.id.iv_prev) {
            playPrevious();
        } else if (id == R.id.iv_next) {
            playNext(false);
        } else if (id == R.id.group_lock_on) {
            showLockIcon();
        } else if (id == R.id.iv_lock_on) {
            unlock();
        } else if (id == R.id.iv_lock) {
            lock();
        } else if (id == R.id.iv_audio_track) {
            chooseAudioTrack();
        } else if (id == R.id.iv_audio_codec_notify) {
            showCodecNotice();
        } else if (id == R.id.iv_audio_codec_setting) {
            HomeActivity.start(this, getString(R.string.setting_codec_select));
            finish();
        } else if (id == R.id.iv_subtitle) {
            chooseSubtitle();
        } else if (id == R.id.iv_rotation) {
            direction = SettingConst.Direction.values()[(direction.ordinal() + 1) % SettingConst.Direction.values().length];
            applyDirection();
            Toast.makeText(this, directionName(), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.iv_reverse) {
            renderMode = renderMode.next();
            applyRenderMode();
            Toast.makeText(this, renderModeName(), Toast.LENGTH_SHORT).show();
        } else if (id == R.id.iv_decode_mode) {
            switchDecoder();
        } else if (id == R.id.iv_popup) {
            openPopup();
        } else if (id == R.id.tv_quick_setting_close) {
            findViewById(R.id.group_quick_setting).setVisibility(View.GONE);
        }
    }

    /** A long press on the play button opens the quick settings. */
    boolean onLongClick(View view) {
        if (view.getId() == R.id.iv_play) {
            hideController();
            findViewById(R.id.group_quick_setting).setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    private void togglePlay() {
        PlaybackController.PlaybackState state = player.getState();
        if (state == PlaybackController.PlaybackState.PLAY) {
            player.pause();
        } else if (state == PlaybackController.PlaybackState.COMPLETE) {
            // From the end: back to the start first, so the clock does not end it again at once.
            player.setState(PlaybackController.PlaybackState.PAUSE);
            player.setPosition(0L);
            player.seekTo(0L);
            player.play();
        } else {
            player.play();
        }
        updatePlayButton();
    }

    /** FFmpeg's surface mirrors what it draws; for ExoPlayer and MediaCodec the texture view does. */
    private void applyRenderMode() {
        player.setRenderMode(renderMode);
        if (surfaceView instanceof VideoTextureView) {
            ((VideoTextureView) surfaceView).setMirrorMode(renderMode);
        }
    }

    private void switchDecoder() {
        if (!metadata.realmGet$_fromLocal()) {
            Toast.makeText(this, R.string.decoder_network_only_sw, Toast.LENGTH_SHORT).show();
            return;
        }
        // Exo, then MediaCodec, then FFmpeg, then Exo again.
        DecoderType type = player.getDecoderType();
        if (type == DecoderType.SW) {
            player.switchToExo();
        } else if (type == DecoderType.HW) {
            player.switchToMediaCodec();
        } else {
            player.switchToFFmpeg();
        }
    }

    private void chooseAudioTrack() {
        // The audio decoder stores the number of audio tracks it found.
        int count = player.getAudioTrackCount();
        // With one track or none there is nothing to choose.
        if (count <= 1) {
            Toast.makeText(this, R.string.audio_track_none, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = getString(R.string.audio_track_item, i + 1);
        }
        // The saved track is preselected. It is clamped to the last track when it is beyond the
        // count.
        new AlertDialog.Builder(this)
                .setTitle(R.string.audio_track)
                .setSingleChoiceItems(names, Math.min(audioTrack, count - 1), (dialog, which) -> {
                    audioTrack = which;
                    player.setAudioTrack(which);
                    dialog.dismiss();
                })
                .show();
    }

    private void chooseSubtitle() {
        ArrayList subtitles = player.getSubtitles();
        if (subtitles == null || subtitles.isEmpty()) {
            Toast.makeText(this, R.string.subtitle_none, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[subtitles.size()];
        for (int i = 0; i < names.length; i++) {
            String path = String.valueOf(subtitles.get(i));
            // Tracks inside the file are named by their language tag, and external files by their
            // file name.
            names[i] = InternalSource.INSTANCE.isInternal(path) ? InternalSource.INSTANCE.getLanguageTag(path) : new File(path).getName();
        }
        // If the current path is not in the list, indexOf gives -1 and no item is preselected.
        new AlertDialog.Builder(this)
                .setTitle(R.string.subtitle)
                .setSingleChoiceItems(names, subtitles.indexOf(player.getSubtitlePath()), (dialog, which) -> {
                    player.setSubtitleTrack(which);
                    dialog.dismiss();
                })
                .show();
    }

    private void openPopup() {
        // Without the overlay permission the user is sent to grant it. The popup then opens only
        // on a later tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this, R.string.popup_permission, Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        if (surfaceView == null) {
            return;
        }
        // The popup uses the measured aspect, or else the ratio this player was started with.
        float popupRatio = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : ratio;
        // Once this surface is gone the popup takes over from the position the seek bar shows.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        surfaceView.getHolder().addCallback(new PopupHandoffSurfaceCallback(this, player.getSubtitlePath(), false,
                popupRatio, player.getDecoderType(), audioTrack));
        savePlayedPosition();
        player.pause();
        // Removing the view destroys its surface, which fires the handoff callback attached above.
        groupSurface.removeView(surfaceView);
    }

    /** The system took the surface away (the screen went off, another app came up). */
    void handleSurfaceDestroyed() {
        if (player == null || isFinishing() || !player.isInitialized()) {
            return;
        }
        // A start position that is still waiting to be sought is kept, not replaced by the current
        // position.
        if (player.getStartPosition() == 0) {
            player.setStartPosition(player.getPosition());
        }
        // The decoders lose their surface; they start again on a new one, from the start position.
        player.releaseDecoders(false);
        // In the background the rebuild waits for onResume.
        if (resumed) {
            onDecoderChanged();
        } else {
            surfaceLost = true;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (button == swAuto) {
            autoNext = checked;
            AppPreferences.putBoolean(AppPreferences.autoNextKey, checked);
            return;
        }
        if (!checked) {
            // One of the two orders is always chosen.
            if (!cbSequence.isChecked() && !cbShuffle.isChecked()) {
                // Re-checking calls this method again with checked true, which applies that order
                // once more.
                button.setChecked(true);
            }
            return;
        }
        if (button == cbShuffle) {
            shuffleMode = true;
            sequenceMode = false;
            // Unchecking the other box calls back here with false. Since this box is checked, that
            // call changes nothing.
            cbSequence.setChecked(false);
            shuffler.shuffleAround(metadata);
        } else {
            sequenceMode = true;
            shuffleMode = false;
            cbShuffle.setChecked(false);
            shuffler.applyToAdapter();
        }
        rvList.scrollToPosition(Math.max(0, adapter.getItems().indexOf(metadata)));
    }

    // ---- Controls ----------------------------------------------------------------------------

    private void updatePlayButton() {
        boolean playing = player != null && player.getState() == PlaybackController.PlaybackState.PLAY;
        ivPlay.setImageResource(playing ? R.drawable.player_pause : R.drawable.player_play);
    }

    private void updateDuration(long durationUs) {
        if (durationUs <= 0 || durationUs == Long.MAX_VALUE) {
            return;
        }
        // Microseconds are cut to whole seconds: 125_900_000 gives 125. The views change only when
        // that value changes.
        int max = (int) (durationUs / 1_000_000L);
        if (durationSec != max) {
            durationSec = max;
            sbSeek.setMax(max);
            sbSeekSimple.setMax(max);
            String total = FormatUtils.formatDuration(durationUs / 1000L);
            tvTotal.setText(total);
            tvTotalSimple.setText(total);
        }
    }

    private void updateDebugType() {
        if (player == null || player.getDecoderType() == null) {
            return;
        }
        switch (player.getDecoderType()) {
            case HW:
                tvDebugType.setText(R.string.decoder_exo);
                break;
            case HWP:
                tvDebugType.setText(R.string.decoder_mediacodec);
                break;
            default:
                tvDebugType.setText(R.string.decoder_ffmpeg);
                break;
        }
    }

    /** Seeks to the position kept for this start (resume, or where a decoder switch left off). */
    private void seekToStartPosition() {
        if (player == null) {
            return;
        }
        long startPosition = player.getStartPosition();
        if (startPosition <= 0) {
            return;
        }
        // seekTo returns false while the player cannot seek yet. The seek is retried every 100 ms,
        // at most 30 times (about 3 s), and the start position is cleared only once a seek is
        // accepted.
        if (player.seekTo(startPosition)) {
            player.setStartPosition(0L);
        } else if (seekRetries++ < 30) {
            handler.postDelayed(this::seekToStartPosition, 100L);
        }
    }

    void showController() {
        if (locked) {
            return;
        }
        // A fade that is still running is cancelled, and the alpha it left behind is restored.
        groupControllerTop.animate().cancel();
        groupControllerBottom.animate().cancel();
        groupControllerTop.setAlpha(1f);
        groupControllerBottom.setAlpha(1f);
        groupControllerTop.setVisibility(View.VISIBLE);
        groupControllerBottom.setVisibility(View.VISIBLE);
        groupSeekbarSimple.setVisibility(View.GONE);
        controllerShown = true;
        scheduleHide();
    }

    void hideController() {
        handler.removeCallbacks(hideRunnable);
        if (!controllerShown) {
            return;
        }
        controllerShown = false;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(groupControllerTop, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(groupControllerBottom, "alpha", 1f, 0f));
        set.setDuration(250L);
        set.addListener(new PlayerHideAnimatorListener(this));
        set.start();
    }

    void onControlsHidden() {
        // If the controls were shown again during the fade, the end of the fade does not hide
        // them.
        if (!controllerShown && groupControllerTop != null) {
            groupControllerTop.setVisibility(View.GONE);
            groupControllerBottom.setVisibility(View.GONE);
        }
    }

    private void scheduleHide() {
        handler.removeCallbacks(hideRunnable);
        // There is no auto-hide while a bar is dragged or when the setting turns it off.
        if (!trackingSeek && autoHide) {
            handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }

    private void toggleController() {
        if (controllerShown) {
            hideController();
        } else {
            showController();
        }
    }

    private void lock() {
        locked = true;
        hideController();
        groupLockOn.setVisibility(View.VISIBLE);
        showLockIcon();
    }

    private void unlock() {
        locked = false;
        handler.removeCallbacks(hideLockIconRunnable);
        groupLockOn.setVisibility(View.GONE);
        showController();
    }

    private void showLockIcon() {
        ivLockOn.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideLockIconRunnable);
        handler.postDelayed(hideLockIconRunnable, HIDE_DELAY_MS);
    }

    private void showCodecNotice() {
        tvCenterCodec.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideIndicatorsRunnable);
        handler.postDelayed(hideIndicatorsRunnable, HIDE_DELAY_MS);
    }

    private void hideIndicators() {
        // The time overlay stays up while a seek is in progress.
        if (!trackingSeek && !gestureSeeking) {
            groupCenterTime.setVisibility(View.GONE);
            if (!controllerShown) {
                groupSeekbarSimple.setVisibility(View.GONE);
            }
        }
        tvCenterValue.setVisibility(View.GONE);
        tvCenterCodec.setVisibility(View.GONE);
        tvSpeed.setVisibility(View.GONE);
        sbBright.setVisibility(View.GONE);
        sbVolume.setVisibility(View.GONE);
    }

    /** The playing video's controller, for the quick-settings panel. */
    public PlayerController getPlayer() {
        return player;
    }

    public void setFitType(SettingConst.FitType fitType) {
        this.fitType = fitType;
        applyVideoLayout();
    }

    public void setDirection(SettingConst.Direction direction) {
        this.direction = direction;
        applyDirection();
    }

    private void applyDirection() {
        switch (direction) {
            case LAND:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case PORT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /** Sizes the surface in group_surface for the video's aspect and the fit type. */
    private void applyVideoLayout() {
        if (surfaceView == null) {
            return;
        }
        int containerWidth = groupSurface.getWidth();
        int containerHeight = groupSurface.getHeight();
        // The measured size is used first and, before it is known, the start ratio. With neither
        // (ratio -1), or with an unmeasured container, the surface fills the container.
        float aspect = videoWidth > 0 && videoHeight > 0 ? (float) videoWidth / videoHeight : ratio;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (aspect > 0 && containerWidth > 0 && containerHeight > 0) {
            boolean wider = (float) containerWidth / containerHeight > aspect;
            // Example in 1920x1080 with a 4:3 video: FULL gives 1440x1080, the whole picture; CROP
            // gives 1920x1440, filling the screen with the edges cut off.
            switch (fitType) {
                case FULL:
                    width = wider ? Math.round(containerHeight * aspect) : containerWidth;
                    height = wider ? containerHeight : Math.round(containerWidth / aspect);
                    break;
                case CROP:
                    width = wider ? containerWidth : Math.round(containerHeight * aspect);
                    height = wider ? Math.round(containerWidth / aspect) : containerHeight;
                    break;
                // FRAME keeps the video's own pixels and only shrinks a video that is too big:
                // 640x480 stays 640x480, while 3840x2160 becomes 1920x1080.
                case FRAME:
                    float scale = videoWidth > 0
                            ? Math.min(1f, Math.min((float) containerWidth / videoWidth, (float) containerHeight / videoHeight))
                            : 1f;
                    width = videoWidth > 0 ? Math.round(videoWidth * scale) : containerWidth;
                    height = videoHeight > 0 ? Math.round(videoHeight * scale) : containerHeight;
                    break;
                // Other fit types keep MATCH_PARENT and stretch the video to the container.
                default:
                    break;
            }
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // setLayoutParams asks for a new layout, so it is called only when the size changes.
        if (params != null && (params.width != width || params.height != height)) {
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
        }
    }

    void invalidateControlsPosition(int orientation) {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int navigationBar = windowManager != null && DeviceUtils.hasNavigationBar(windowManager)
                ? DeviceUtils.getNavigationBarHeight(windowManager) : 0;
        int side = getResources().getDimensionPixelSize(R.dimen.player_controller_padding);
        // The controls stay clear of the navigation bar: at the side in landscape, below otherwise.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            groupControllerTop.setPadding(0, 0, navigationBar, 0);
            groupControllerBottom.setPadding(side, 0, side + navigationBar, 0);
        } else {
            groupControllerTop.setPadding(0, 0, 0, 0);
            groupControllerBottom.setPadding(side, 0, side, navigationBar);
        }
    }

    void onPlaybackLayoutReady() {
        applyVideoLayout();
        updateZoomBounds();
    }

    private String fitTypeName() {
        switch (fitType) {
            case FORCE:
                return getString(R.string.fit_force);
            case FRAME:
                return getString(R.string.fit_frame);
            case CROP:
                return getString(R.string.fit_crop);
            default:
                return getString(R.string.fit_full);
        }
    }

    private String directionName() {
        switch (direction) {
            case LAND:
                return getString(R.string.direction_land);
            case PORT:
                return getString(R.string.direction_port);
            default:
                return getString(R.string.direction_auto);
        }
    }

    private String renderModeName() {
        switch (renderMode) {
            case MIRROR_H:
                return getString(R.string.render_mirror_h);
            case MIRROR_V:
                return getString(R.string.render_mirror_v);
            case MIRROR_HV:
                return getString(R.string.render_mirror_hv);
            default:
                return getString(R.string.render_normal);
        }
    }

    // ---- Seeking -----------------------------------------------------------------------------

    void showSeekDelta(int seconds) {
        groupCenterTime.setVisibility(View.VISIBLE);
        String sign = seconds < 0 ? "-" : "+";
        tvCenterOffset.setText(sign + FormatUtils.formatDuration(Math.abs(seconds) * 1000L));
    }

    void beginSeekTracking() {
        trackingSeek = true;
        PlaybackController.PlaybackState state = player != null ? player.getState() : null;
        // A seek already in progress counts as playing, so playback resumes after the drag.
        playingBeforeSeek = state == PlaybackController.PlaybackState.PLAY
                || state == PlaybackController.PlaybackState.SEEKING;
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(hideIndicatorsRunnable);
        groupCenterTime.setVisibility(View.VISIBLE);
    }

    void finishSeek(long us) {
        if (player != null) {
            player.seekFromUser(us);
        }
    }

    void resumeAfterSeek() {
        trackingSeek = false;
        if (playingBeforeSeek) {
            playWhenSought(0);
        }
        handler.removeCallbacks(hideIndicatorsRunnable);
        handler.postDelayed(hideIndicatorsRunnable, INDICATOR_DELAY_MS);
    }

    /** Plays again once the decoders have done the seek (they keep their own states till then). */
    private void playWhenSought(int tries) {
        if (player == null) {
            return;
        }
        PlaybackController.PlaybackState state = player.getState();
        // While the decoders are still seeking, the state is checked again every 50 ms. After 60
        // tries (about 3 s) play is called whatever the state.
        if ((state == PlaybackController.PlaybackState.SEEK
                || state == PlaybackController.PlaybackState.SYNC
                || state == PlaybackController.PlaybackState.SEEK_WAIT) && tries < 60) {
            handler.postDelayed(() -> playWhenSought(tries + 1), 50L);
        } else if (state != PlaybackController.PlaybackState.PLAY) {
            player.play();
            updatePlayButton();
        }
    }

    void updateControls() {
        updatePlayButton();
        if (controllerShown) {
            scheduleHide();
        }
    }

    // ---- Gestures ----------------------------------------------------------------------------

    boolean isZoomed() {
        return zoomView != null && zoomView.getScaleX() > 1f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (locked || player == null) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // While zoomed, one-finger moves skip the gesture controller, so they cannot seek or
        // change the brightness, volume, speed or zoom.
        if (!(isZoomed() && event.getPointerCount() == 1)) {
            gestureController.onTouch(view, event);
            if (action == MotionEvent.ACTION_MOVE) {
                applyGesture();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endGesture();
        }
        // Every touch is consumed while the screen is unlocked and a player exists.
        return true;
    }

    private void applyGesture() {
        GestureController.GestureDirection gestureDirection = gestureController.getDirection();
        if (gestureDirection == GestureController.GestureDirection.NONE) {
            return;
        }
        // Each move event is one step: +1 when moving up, -1 for any other direction.
        int sign = gestureDirection == GestureController.GestureDirection.UP ? 1 : -1;
        // The indicators stay up while the gesture lasts. endGesture schedules their hiding.
        handler.removeCallbacks(hideIndicatorsRunnable);
        switch (gestureController.getAction()) {
            case SEEK:
                if (!gestureSeeking) {
                    gestureSeeking = true;
                    beginSeekTracking();
                    seekStartProgress = sbSeek.getProgress();
                    if (!controllerShown) {
                        groupSeekbarSimple.setVisibility(View.VISIBLE);
                    }
                }
                // One second per step, clamped to the bar. The player seeks only when the gesture
                // ends.
                int progress = Math.max(0, Math.min(sbSeek.getMax(), sbSeek.getProgress() + sign));
                sbSeek.setProgress(progress);
                sbSeekSimple.setProgress(progress);
                break;
            case BRIGHT:
                // 2% per step, kept within 1..100. The window brightness is that value over 100,
                // so 40 gives 0.4.
                int bright = Math.max(1, Math.min(100, sbBright.getProgress() + sign * 2));
                sbBright.setProgress(bright);
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.screenBrightness = bright / 100f;
                getWindow().setAttributes(attributes);
                sbBright.setVisibility(View.VISIBLE);
                tvCenterValue.setText(getString(R.string.brightness_value, bright));
                tvCenterValue.setVisibility(View.VISIBLE);
                break;
            case VOLUME:
                int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int volume = Math.max(0, Math.min(max, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + sign));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                sbVolume.setMax(max);
                sbVolume.setProgress(volume);
                sbVolume.setVisibility(View.VISIBLE);
                // Shown as a percent of the stream's maximum: 9 of 15 shows 60.
                tvCenterValue.setText(getString(R.string.volume_value, max > 0 ? volume * 100 / max : 0));
                tvCenterValue.setVisibility(View.VISIBLE);
                break;
            case ZOOM:
                float scale = zoomView.getScaleX() * (sign > 0 ? ZOOM_STEP : 1f / ZOOM_STEP);
                // Each step multiplies the scale by 1.04, kept within 1x..3x. Starting from 1x,
                // about 28 upward steps reach the cap.
                scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
                zoomView.setScaleX(scale);
                zoomView.setScaleY(scale);
                updateZoomBounds();
                break;
            case SPEED:
                // Each step changes the speed by 0.1, up to 2x. The result is rounded to one
                // decimal so repeated steps do not drift: 1.0 + 0.1 stays 1.1.
                speed = Math.round(Math.max(SettingConst.PLAY_SPEED_MIN,
                        Math.min(2f, speed + sign * SPEED_STEP)) * 10f) / 10f;
                player.setSpeed(speed);
                tvSpeed.setText(getString(R.string.speed_value, speed));
                tvSpeed.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void endGesture() {
        if (gestureSeeking) {
            // Bar seconds are turned into microseconds: 95 becomes 95_000_000.
            finishSeek(sbSeek.getProgress() * 1000L * 1000L);
            resumeAfterSeek();
            updateControls();
            gestureSeeking = false;
            seekStartProgress = 0;
        }
        handler.removeCallbacks(hideIndicatorsRunnable);
        handler.postDelayed(hideIndicatorsRunnable, INDICATOR_DELAY_MS);
    }

    /** A zoomed view may move as far as its grown part reaches, and no further. */
    private void updateZoomBounds() {
        float scale = zoomView.getScaleX();
        // The view scales about its center, so each side can move by half the added size: a view
        // 1000 px wide at 1.5x pans 250 px either way. The current offset is clamped into the new
        // bounds, so zooming out pulls it back.
        maxTranslation.set((scale - 1f) * zoomView.getWidth() / 2f, (scale - 1f) * zoomView.getHeight() / 2f);
        minTranslation.set(-maxTranslation.x, -maxTranslation.y);
        zoomView.setTranslationX(Math.max(minTranslation.x, Math.min(maxTranslation.x, zoomView.getTranslationX())));
        zoomView.setTranslationY(Math.max(minTranslation.y, Math.min(maxTranslation.y, zoomView.getTranslationY())));
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (groupList.getVisibility() == View.VISIBLE) {
            groupList.setVisibility(View.GONE);
        } else if (findViewById(R.id.group_quick_setting).getVisibility() == View.VISIBLE) {
            findViewById(R.id.group_quick_setting).setVisibility(View.GONE);
        } else {
            toggleController();
        }
        return true;
    }

    /** Left third: back by the seek interval; right third: forward; the middle: play or pause. */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        float third = root.getWidth() / 3f;
        // On a view 1080 px wide the middle third runs from 360 to 720. An x of exactly 360 counts
        // as the left third.
        if (event.getX() > third && event.getX() < third * 2) {
            togglePlay();
            return true;
        }
        int interval = AppPreferences.getEnum(AppPreferences.seekIntervalKey, SettingConst.SeekInterval.SEC10).toNumber();
        int seconds = event.getX() <= third ? -interval : interval;
        // Taps on the same side while the overlay shows add up on the label: 10 + 10 shows 20.
        // Each tap still seeks only by its own interval.
        boolean sameSide = groupDoubleTap.getVisibility() == View.VISIBLE && Integer.signum(doubleTapSeconds) == Integer.signum(seconds);
        doubleTapSeconds = sameSide ? doubleTapSeconds + seconds : seconds;
        long duration = player.getDuration();
        // The target is kept at 0 or above and, when the duration is known, at the duration or
        // below.
        long target = Math.max(0L, player.getPosition() + seconds * 1_000_000L);
        if (duration > 0 && duration != Long.MAX_VALUE) {
            target = Math.min(target, duration);
        }
        player.seekTo(target);
        groupDoubleTap.setVisibility(View.VISIBLE);
        (seconds < 0 ? doubleTapRW : doubleTapFF).show(doubleTapSeconds);
        (seconds < 0 ? doubleTapFF : doubleTapRW).setVisibility(View.INVISIBLE);
        handler.removeCallbacks(hideDoubleTapRunnable);
        handler.postDelayed(hideDoubleTapRunnable, INDICATOR_DELAY_MS);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }
}
