package video.videoplayer.hdplayer.manager.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.functions.Action1;

import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;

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

    public abstract void connect(NetworkConfig config, Action1<Boolean> statusCallback);

    /**
     * Lists the current path: folders first, then videos. Delivers null on failure or for an empty
     * folder.
     */
    public abstract void listFiles(NetworkConfig config, Action1<List<VideoMetadata>> filesCallback);

    public abstract void disconnect(Action1<Boolean> callback);

    /**
     * Downloads the subtitle files named baseFileName plus a subtitle extension from the current
     * path, and delivers their local paths.
     */
    public abstract void downloadFiles(NetworkConfig config, String baseFileName, Action1<ArrayList<String>> callback);

    public abstract void destroy();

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
            StringBuilder builder = new StringBuilder("/");
            for (String path : paths) {
                for (String part : path.split("/")) {
                    if (!part.isEmpty()) {
                        builder.append(part).append('/');
                    }
                }
            }
            return builder.toString();
        }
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
}
