package video.videoplayer.hdplayer.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.renlera.medialibrary.FFSubtitleInfo;

import video.videoplayer.hdplayer.contract.PlayerController;
import video.videoplayer.hdplayer.contract.SubtitleListener;
import video.videoplayer.hdplayer.decoder.MediaPath;
import video.videoplayer.hdplayer.decoder.SubtitleRenderer;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.InternalSource;

/**
 * Gathers the subtitles of one video, keeps the selected one and its renderer, and follows the
 * player's seeks, resumes and release. Built on an io thread: the constructor scans the folder and
 * the embedded tracks.
 */
public class SubtitleManager {

    /**
     * Where a subtitle comes from. The declaration order is the order of the subtitle list.
     */
    public enum SubtitleKind {
        /** Chosen in the file list. */
        CUSTOM,
        /** The one the player was showing before (popup hand-off, return to full screen). */
        DEFAULT,
        /** Files beside the video named after it, with a subtitle extension. */
        EXTERNAL,
        /** Downloaded from the network folder of a network video. */
        NETWORK,
        /** Tracks inside the video file. */
        INTERNAL
    }

    /**
     * Renderers are built one at a time, so their results arrive in the order the tracks were
     * chosen and the last choice wins.
     */
    private static final Scheduler RENDER_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    private final PlayerController player;
    private final SubtitleListener listener;
    private final VideoMetadata metadata;
    private final boolean show;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> subtitles;
    /**
     * Volatile, because the render thread compares against it while the main thread changes it.
     */
    private volatile String currentPath;
    private SubtitleRenderer renderer;
    private volatile boolean released = false;

    public SubtitleManager(PlayerController player, SubtitleListener listener, VideoMetadata metadata,
                           String subtitlePath, ArrayList<String> tracks, String currentTrack,
                           boolean show) {
        this.player = player;
        this.listener = listener;
        this.metadata = metadata;
        this.show = show;

        // seen keeps each path in one kind only: the first put wins, so the order of these calls
        // decides which kind a duplicate lands in.
        HashMap<SubtitleKind, ArrayList<String>> map = new HashMap<>();
        ArrayList<String> seen = new ArrayList<>();
        // A path given to the constructor takes the place of the one stored in the metadata.
        put(map, seen, SubtitleKind.CUSTOM, subtitlePath != null ? subtitlePath
                : (metadata != null ? metadata.customSubPath : null));
        put(map, seen, SubtitleKind.DEFAULT, metadata != null ? metadata.defaultSubPath : null);
        for (String path : findExternal(metadata)) {
            put(map, seen, SubtitleKind.EXTERNAL, path);
        }
        if (metadata != null && metadata.networkSubPathList != null) {
            for (String path : metadata.networkSubPathList) {
                put(map, seen, SubtitleKind.NETWORK, path);
            }
        }
        if (tracks != null) {
            for (String path : tracks) {
                // A track entry that is not an internal label counts as a network subtitle.
                put(map, seen, InternalSource.INSTANCE.isInternal(path) ? SubtitleKind.INTERNAL
                        : SubtitleKind.NETWORK, path);
            }
        }
        for (String path : findInternal(metadata)) {
            put(map, seen, SubtitleKind.INTERNAL, path);
        }
        this.subtitles = SubtitleMapFlattener.INSTANCE.flatten(map);

        // The track asked for, then the one shown before, then the one chosen in the file list,
        // then the first one found.
        String selected = null;
        // A candidate that did not make it into the list, for example a missing file, is skipped.
        for (String candidate : new String[]{currentTrack,
                metadata != null ? metadata.defaultSubPath : null, subtitlePath,
                metadata != null ? metadata.customSubPath : null}) {
            if (candidate != null && subtitles.contains(candidate)) {
                selected = candidate;
                break;
            }
        }
        if (selected == null && !subtitles.isEmpty()) {
            selected = subtitles.get(0);
        }
        this.currentPath = selected;
        Logger.debugWithTag("SubtitleManager", "subtitles " + subtitles + ", selected " + selected);

        // With show off or no subtitle found, the view is hidden.
        if (show && currentPath != null) {
            render();
        } else {
            setVisible(false);
        }
    }

    private static void put(HashMap<SubtitleKind, ArrayList<String>> map, List<String> seen,
                            SubtitleKind kind, String path) {
        // Null, empty or already-seen paths are skipped.
        if (TextUtils.isEmpty(path) || seen.contains(path)) {
            return;
        }
        // Internal labels are not files; any other path must be an existing file.
        if (!InternalSource.INSTANCE.isInternal(path) && !new File(path).isFile()) {
            return;
        }
        seen.add(path);
        ArrayList<String> paths = map.get(kind);
        if (paths == null) {
            paths = new ArrayList<>();
            map.put(kind, paths);
        }
        paths.add(path);
    }

    /**
     * The files in the video's folder named after the video with one of the subtitle extensions,
     * in the order of FileTypes' list.
     */
    private static List<String> findExternal(VideoMetadata metadata) {
        List<String> paths = new ArrayList<>();
        if (metadata == null || !metadata.realmGet$_fromLocal() || metadata.realmGet$_fullPath() == null) {
            return paths;
        }
        File video = new File(metadata.realmGet$_fullPath());
        File dir = metadata.realmGet$_dirPath() != null ? new File(metadata.realmGet$_dirPath()) : video.getParentFile();
        if (dir == null) {
            return paths;
        }
        List<String> names = new ArrayList<>();
        // For "movie.mkv" this looks for "movie.srt" and "movie.SRT", then the same with the
        // display name.
        names.add(FileTypes.getFileNameWithoutExtension(video.getName()));
        if (metadata.realmGet$_displayFileName() != null) {
            names.add(metadata.realmGet$_displayFileName());
        }
        for (String ext : FileTypes.getSubtitleExtensionList()) {
            for (String name : names) {
                for (String e : new String[]{ext, ext.toUpperCase(Locale.US)}) {
                    File file = new File(dir, name + "." + e);
                    if (file.isFile() && !paths.contains(file.getPath())) {
                        paths.add(file.getPath());
                    }
                }
            }
        }
        // Other subtitle files of the same folder whose name starts with the video's name, for
        // example "movie.en.srt".
        File[] files = dir.listFiles();
        // listFiles() returns null when dir is not a readable directory.
        if (files != null) {
            String base = names.get(0);
            for (File file : files) {
                // The extension is compared in lower case, so "movie.en.SRT" is matched too.
                String ext = FileTypes.getFileExtension(file.getName()).toLowerCase(Locale.US);
                if (file.isFile() && FileTypes.getSubtitleExtensionList().contains(ext)
                        && file.getName().startsWith(base + ".") && !paths.contains(file.getPath())) {
                    paths.add(file.getPath());
                }
            }
        }
        return paths;
    }

    /**
     * The embedded text tracks, labelled "[Internal]#index#language". Bitmap tracks are left out:
     * they have no text to show.
     */
    private static List<String> findInternal(VideoMetadata metadata) {
        List<String> paths = new ArrayList<>();
        if (metadata == null || metadata.realmGet$_fullPath() == null) {
            return paths;
        }
        FFSubtitleInfo info = null;
        try {
            info = new FFSubtitleInfo(MediaPath.of(metadata));
            int count = info.getSubtitleStreamIndexCount();
            for (int i = 0; i < count; i++) {
                String codec = info.getCodecNameOfSubtitleTrack(i);
                // Bitmap subtitle codecs are matched by name part.
                if (codec != null && (codec.contains("pgs") || codec.contains("dvd")
                        || codec.contains("dvb") || codec.contains("xsub"))) {
                    continue;
                }
                String language = info.getLanguageTagOfSubtitleTrack(i);
                // i counts all subtitle streams, skipped ones included, so labels can jump, for
                // example from 0 to 2.
                paths.add(InternalSource.INSTANCE.getCodec().encode(i, language != null ? language : "und"));
            }
        } catch (Throwable t) {
            // The codec library may be missing or the file unreadable: no embedded tracks then.
            Logger.logExceptionWithTag("SubtitleManager", t);
        } finally {
            if (info != null) {
                info.destroy();
            }
        }
        return paths;
    }

    private void setVisible(final boolean visible) {
        // The released check runs on the main thread when the post runs, so a change queued before
        // release never reaches the listener.
        mainHandler.post(() -> {
            if (!released && listener != null) {
                listener.setVisible(visible);
            }
        });
    }

    /**
     * Builds the renderer for currentPath on an io thread, then shows the view and starts the
     * render thread, or hides the view if the subtitle can't be read.
     */
    private void render() {
        // The old renderer goes first, so two renderers never draw at once.
        releaseRenderer();
        Single.fromCallable(new SubtitleRenderTask(this))
                .subscribeOn(RENDER_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubtitleVisibilityAction(this), SubtitleErrorHandler.INSTANCE);
    }

    public PlayerController videoPlayer() {
        return player;
    }

    public SubtitleListener subtitleListener() {
        return listener;
    }

    public String subtitlePath() {
        return currentPath;
    }

    public String getPath() {
        return currentPath;
    }

    public ArrayList<String> getSubtitles() {
        // A copy, so callers cannot change the manager's list.
        return new ArrayList<>(subtitles);
    }

    /**
     * Shows the subtitle at index, or none for an index outside the list.
     */
    public void selectTrack(int index) {
        if (released) {
            return;
        }
        // Any index outside the list, for example -1, turns the subtitle off.
        if (index < 0 || index >= subtitles.size()) {
            currentPath = null;
            releaseRenderer();
            setVisible(false);
            return;
        }
        currentPath = subtitles.get(index);
        render();
    }

    public void seek(long positionUs) {
        SubtitleRenderer current = getRenderer(this);
        if (current != null) {
            current.seek(positionUs);
        }
    }

    public void resume() {
        SubtitleRenderer current = getRenderer(this);
        if (current != null) {
            current.wakeUp();
        }
    }

    public void release() {
        // The flag is set first, so a renderer that is still being built is released in
        // setRenderer when it arrives.
        released = true;
        releaseRenderer();
    }

    /**
     * Keeps the renderer only if it was built for the subtitle still selected; a renderer that
     * comes late (the track changed or the manager was released meanwhile) is released.
     */
    public static void setRenderer(SubtitleManager manager, SubtitleRenderer renderer) {
        synchronized (manager) {
            // A renderer built for an earlier choice no longer matches currentPath.
            if (manager.released || !TextUtils.equals(renderer.getPath(), manager.currentPath)) {
                renderer.release();
                return;
            }
            // Handing in the renderer already kept must not release it.
            if (manager.renderer != null && manager.renderer != renderer) {
                manager.renderer.release();
            }
            manager.renderer = renderer;
        }
    }

    public static SubtitleRenderer getRenderer(SubtitleManager manager) {
        synchronized (manager) {
            return manager.renderer;
        }
    }

    /**
     * The renderer's thread while it has not been started, otherwise null.
     */
    public static Thread getRenderThread(SubtitleManager manager) {
        synchronized (manager) {
            // The renderer is a Thread; it is only returned while NEW, since starting a thread
            // twice throws IllegalThreadStateException.
            if (manager.renderer != null && manager.renderer.getState() == Thread.State.NEW) {
                return manager.renderer;
            }
            return null;
        }
    }

    /**
     * Drops a renderer that could not read its subtitle. One that renders is kept: it belongs to
     * a later choice than the failed or outdated one this is called for.
     */
    public static void clearRenderer(SubtitleManager manager) {
        synchronized (manager) {
            // Clearing only an unrendered one leaves a working renderer from a later choice in
            // place.
            if (manager.renderer != null && !manager.renderer.isRendered()) {
                manager.renderer.release();
                manager.renderer = null;
            }
        }
    }

    private synchronized void releaseRenderer() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }
}
