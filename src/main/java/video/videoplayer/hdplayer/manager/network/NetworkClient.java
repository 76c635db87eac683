package video.videoplayer.hdplayer.manager.network;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import app.stream.proxy.HttpProxyStreamer;
import app.stream.source.MediaStreamFactory;
import app.stream.source.Source;
import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.util.FileTypes;

/**
 * Base of the FTP, SMB and WebDAV clients. One client serves every saved server of its type, so
 * the path stack is shared by the screens that browse with it: the root path of the config comes
 * first, then one entry per folder entered.
 */
public abstract class NetworkClient {

    public enum ConnectionStatus {
        NONE,
        READY,
        REQUEST_FAILED,
        NOT_LOGGED_IN,
        EXTENDED_PORT_FAILURE,
        SERVICE_NOT_AVAILABLE,
        UNAUTHORIZED,
        ACCESS_DENIED,
        UNKNOWN_HOST,
        PAGE_NOT_FOUND,
        UNAUTHORIZED_PROXY,
        SERVER_TIMEOUT,
        METHOD_FAILED,
        NETWORK_EXCEPTION,
        SMB_CIFS_EXCEPTION
    }

    protected volatile ConnectionStatus status = ConnectionStatus.NONE;

    /**
     * Remote file url (with its credentials) to the local proxy url that plays it.
     */
    protected Map<String, String> streamUrls = new ConcurrentHashMap<>();

    private final List<String> paths = new ArrayList<>();

    /**
     * Receives the pending listing; cleared when the browsing screen leaves, so a late listing
     * reaches nobody.
     */
    protected volatile Action1<List<VideoMetadata>> resultCallback = null;

    protected CompositeSubscription subscriptions = new CompositeSubscription();

    /** The local proxy that serves the listed videos: started on connect, stopped on disconnect. */
    protected HttpProxyStreamer session = null;

    public abstract void connect(NetworkConfig config, Action1<Boolean> statusCallback);

    /**
     * Lists the current path: folders first, then videos. Delivers null on failure or for an empty
     * folder.
     */
    public abstract void listFiles(NetworkConfig config, Action1<List<VideoMetadata>> filesCallback);

    /** Forgets the listing state and stops the proxy, then reports. */
    public void disconnect(Action1<Boolean> callback) {
        Logger.debug(getClass().getSimpleName() + " disconnect...");
        reset();

        if (this.session != null) {
            this.session.clearStreams();
            this.session.stop();
            this.session = null;
        }

        if (callback != null) {
            callback.call(true);
        }
    }

    /**
     * Downloads the subtitle files named baseFileName plus a subtitle extension from the current
     * path, and delivers their local paths.
     */
    public abstract void downloadFiles(NetworkConfig config, String baseFileName, Action1<ArrayList<String>> callback);

    public void destroy() {
        this.subscriptions.unsubscribe();
        disconnect(null);
    }

    /** Starts the proxy session when there is none. */
    protected void startSession() {
        if (this.session == null) {
            this.session = new HttpProxyStreamer();
            try {
                this.session.start();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    protected abstract void clearState();

    public ConnectionStatus getStatus() {
        return status;
    }

    public void addPath(String path) {
        synchronized (paths) {
            paths.add(path == null ? "" : path);
        }
    }

    public void removeLastPath() {
        synchronized (paths) {
            if (!paths.isEmpty()) {
                paths.remove(paths.size() - 1);
            }
        }
    }

    public int getPathDepth() {
        synchronized (paths) {
            return paths.size();
        }
    }

    /**
     * The joined path stack with a leading and a trailing slash, e.g. "/share/movies/"; "/" for
     * an empty root and "" before any path was added.
     */
    public String getCurrentPath() {
        synchronized (paths) {
            if (paths.isEmpty()) {
                return "";
            }
            return normalizePath(TextUtils.join("/", paths));
        }
    }

    /** The path's segments with a leading and a trailing slash, e.g. "/share/movies/"; "/" for none. */
    public static String normalizePath(String path) {
        StringBuilder builder = new StringBuilder("/");
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                builder.append(part).append('/');
            }
        }
        return builder.toString();
    }

    public void setResultCallback(Action1<List<VideoMetadata>> callback) {
        this.resultCallback = callback;
    }

    /**
     * The proxy url of a listed remote file, or null when it was not listed.
     */
    public String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        return streamUrls.get(url);
    }

    /**
     * Forgets the path stack, the status and the stream urls.
     */
    protected void reset() {
        synchronized (paths) {
            paths.clear();
        }
        status = ConnectionStatus.NONE;
        streamUrls.clear();
        resultCallback = null;
        clearState();
    }

    /**
     * Hands a listing to the screen that asked for it; one that ends after the screen left (the
     * callback was cleared) reaches nobody.
     */
    protected void deliver(Action1<List<VideoMetadata>> filesCallback, List<VideoMetadata> list) {
        if (this.resultCallback == filesCallback) {
            filesCallback.call(list);
        }
    }

    /**
     * Whether a listed entry shows: a folder always, a file when it is a video and not empty. A
     * subtitle file is noted instead, by extension under its base name ("movie.srt" as "srt" for
     * "movie").
     */
    protected static boolean keepEntry(String name, boolean directory, long size, Map<String, List<String>> subFileList) {
        if (directory) {
            return true;
        }
        if (size == 0) {
            return false;
        }
        String extension = FileTypes.getFileExtension(name).toLowerCase();
        if (FileTypes.getVideoExtensionList().contains(extension)) {
            return true;
        }
        if (FileTypes.getSubtitleExtensionList().contains(extension)) {
            String baseName = FileTypes.getFileNameWithoutExtension(name);
            List<String> subfiles = subFileList.get(baseName);
            if (subfiles == null) {
                subfiles = new ArrayList<>();
            }
            subfiles.add(extension);
            subFileList.put(baseName, subfiles);
        }
        return false;
    }

    /**
     * The row of a listed folder, or of a video in the directory with its played progress and
     * subtitles, served through the proxy from fileUrl.
     */
    protected VideoMetadata newEntry(String directory, String name, boolean isDir, String fileUrl, long date, long size,
                                     Map<String, List<String>> subFileList) {
        VideoMetadata mediaFile = new VideoMetadata();
        if (isDir) {
            mediaFile.realmSet$_displayDirName(name);
        } else {
            mediaFile.realmSet$_dirPath(directory);
            mediaFile.realmSet$_mimeType(FileTypes.getFileExtension(name));
            mediaFile.realmSet$_displayFileName(FileTypes.getFileNameWithoutExtension(name));
            mediaFile.realmSet$_fullPath(fileUrl);
            mediaFile.realmSet$_playedTimeSec(AppSettings.getPlayedTimeSec(fileUrl));
            mediaFile.realmSet$_playedPercent(AppSettings.getPlayedPercent(fileUrl));
            mediaFile.networkSubExtentionList = subFileList.get(mediaFile.realmGet$_displayFileName());

            registerStream(fileUrl);
        }
        mediaFile.realmSet$_date(date);
        mediaFile.realmSet$_fromLocal(false);
        mediaFile.realmSet$_size(size);
        return mediaFile;
    }

    /**
     * Directories first, then by display name.
     */
    protected static void sortEntries(List<VideoMetadata> filelist) {
        Collections.sort(filelist, (lhs, rhs) -> {
            if (lhs.isDirectory() && !rhs.isDirectory()) {
                return -1;
            } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                return 1;
            } else if (!lhs.isDirectory()) {
                // Names are compared by compareTo, so upper case sorts before lower case.
                return lhs.realmGet$_displayFileName().compareTo(rhs.realmGet$_displayFileName());
            } else {
                return lhs.realmGet$_displayDirName().compareTo(rhs.realmGet$_displayDirName());
            }
        });
    }

    /**
     * Serves a listed remote file through the proxy session and remembers its proxy url for
     * resolveUrl; nothing happens without a session.
     */
    protected void registerStream(String fileUrl) {
        HttpProxyStreamer session = this.session;
        if (session == null) {
            return;
        }
        try {
            Source source = MediaStreamFactory.create(MyApplication.getInstance(), fileUrl);
            source.start();

            // Named by the file name alone: the url's credentials, query and escapes stay out of
            // the proxy's paths.
            String path = session.addStream(streamName(fileUrl), source);
            // The stream path is URL-encoded after the proxy prefix is removed, and the prefix is
            // then added back in front.
            String proxyUrl = session.getProxyUrl() + URLEncoder.encode(path.replace(session.getProxyUrl(), ""), "utf-8");
            this.streamUrls.put(fileUrl, proxyUrl);
        } catch (UnsupportedEncodingException e) {
            Logger.logException(e);
        }
    }

    /**
     * The last path segment with every character but letters, digits, '.', '-' and '_' replaced.
     */
    private static String streamName(String fileUrl) {
        String name = Uri.parse(fileUrl).getLastPathSegment();
        return name == null ? null : name.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
