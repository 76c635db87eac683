/*
 * Lets the network browser use a WebDAV server. connect sends a depth-0 PROPFIND to the configured
 * root to check the address and the login. listFiles sends a depth-1 PROPFIND for the current
 * path, parses the multistatus XML into DavEntry rows, filters them and turns them into
 * VideoMetadata. downloadFiles fetches the subtitle files that sit beside a video with GET. Each
 * public call does its blocking HTTP work inside Observable.defer on the io scheduler, delivers to
 * its callback on the main thread and keeps its subscription in subscriptions. Each request gets
 * its own connection from open, and handleError turns failures into the shared status field.
 */
package video.videoplayer.hdplayer.manager.network;

import android.net.Uri;
import android.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;

/**
 * WebDAV client: lists folders with PROPFIND over HTTP (Basic authentication) and serves the
 * listed videos through a local HTTP proxy whose URLs are stored in streamUrls. The host may carry
 * the scheme ("https://host"); plain http is the default.
 */
public class WebDavClient extends NetworkClient {

    /**
     * Namespace of the WebDAV elements. The parser matches on this namespace plus the local name,
     * so the prefix a server uses (D:, d: or a default namespace) does not matter.
     */
    private static final String DAV = "DAV:";
    /**
     * Asks only for the three properties parseMultistatus reads: resourcetype to spot collections,
     * getcontentlength and getlastmodified.
     */
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop>"
            + "<D:resourcetype/><D:getcontentlength/><D:getlastmodified/>"
            + "</D:prop></D:propfind>";


    @Override
    public void connect(NetworkConfig config, Action1<Boolean> statusCallback) {
        Logger.debug("WebDAV connect to [" + config.realmGet$_host() + "]");

        startSession();

        String rootUrl = getServerUrl(config) + encodePath(getRootPath(config));

        // The root folder is asked for itself alone, which checks the address and the login.
        Observable<Boolean> observable = Observable.defer(() -> {
            try {
                // Depth 0 answers for the root alone, and the parsed list is thrown away. Any
                // answer other than 207 or 200 throws HttpStatusException and lands in the catch.
                propfind(config, rootUrl, "0");
                status = ConnectionStatus.READY;
                return Observable.just(true);
            } catch (Exception e) {
                Logger.error("WebDAV Login exception...");
                // status is set here before false is delivered, so the callback can read why the
                // login failed.
                handleError(e);
                return Observable.just(false);
            }
        });

        this.subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusCallback, throwable -> {
                    Logger.logException(throwable);
                    statusCallback.call(false);
                }));
    }

    @Override
    public void listFiles(NetworkConfig config, Action1<List<VideoMetadata>> filesCallback) {
        setResultCallback(filesCallback);
        // The path is read now, on the calling thread, and captured. The listing is therefore of
        // the folder that was current when listFiles was called.
        String directory = getCurrentPath();

        Observable<List<VideoMetadata>> observable = Observable.defer(() -> {
            String directoryUrl = getServerUrl(config) + encodePath(directory);
            List<DavEntry> entries;

            try {
                // Depth 1 returns the folder's own entry plus its direct children.
                entries = propfind(config, directoryUrl, "1");
            } catch (Exception e) {
                Logger.error("WebDAV fileList exception");
                handleError(e);
                // A failed request delivers null, the same value as an empty listing below. Only
                // status tells the two apart.
                return Observable.just(null);
            }

            status = ConnectionStatus.READY;

            // The map is handed to keepEntry for every entry in the first loop and to newEntry in
            // the second. All entries have therefore gone through keepEntry before any newEntry
            // call reads it.
            Map<String, List<String>> subFileList = new HashMap<>();
            List<DavEntry> shown = new ArrayList<>();
            // Slashes are trimmed on both sides, so "/videos/" and a server's "/videos" compare
            // equal.
            String self = trimSlashes(directory);

            // An entry whose name is empty is also dropped. An example is the server root
            // answering for itself with href "/".
            for (DavEntry entry : entries) {
                // The folder itself comes first in the answer.
                if (!trimSlashes(entry.path).equals(self) && !entry.name.isEmpty()
                        && keepEntry(entry.name, entry.directory, entry.size, subFileList)) {
                    shown.add(entry);
                }
            }

            List<VideoMetadata> filelist = new ArrayList<>();
            for (DavEntry entry : shown) {
                // The file path is the folder plus the name: "/videos/" and "a.mkv" give
                // "/videos/a.mkv", which getFileUrl encodes and prefixes with the user info.
                filelist.add(newEntry(directory, entry.name, entry.directory, getFileUrl(config, directory + entry.name),
                        entry.date, entry.size, subFileList));
            }

            // A folder with nothing kept is delivered as null, not as an empty list.
            if (filelist.size() == 0)
                return Observable.just(null);

            sortEntries(filelist);

            return Observable.just(filelist);
        });

        this.subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> deliver(filesCallback, list), throwable -> {
                    Logger.logException(throwable);
                    deliver(filesCallback, null);
                }));
    }

    @Override
    public void downloadFiles(NetworkConfig config, String filename, Action1<ArrayList<String>> downloadCallback) {
        String directory = getCurrentPath();

        Observable<ArrayList<String>> observable = Observable.defer(() -> {
            ArrayList<String> downloadingFiles = new ArrayList<>();

            FileUtils.clearDownloads();

            // Tries one GET per known subtitle extension, for example "movie" with "srt" gives
            // "movie.srt". A missing file answers non-200 and is skipped; the finally block still
            // disconnects it.
            for (String extension : FileTypes.getSubtitleExtensionList()) {
                String relativePath = filename + "." + extension;
                HttpURLConnection connection = null;

                try {
                    connection = open(config, getServerUrl(config) + encodePath(directory + relativePath), "GET");
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        continue;
                    }

                    File targetFile = new File(FileUtils.getDownloadDirectory(), relativePath);
                    long wrote;
                    try (InputStream in = connection.getInputStream();
                         FileOutputStream out = new FileOutputStream(targetFile)) {
                        wrote = IOUtils.copyLarge(in, out);
                    }

                    // Only files that received bytes are reported. A zero-length file is written
                    // to the folder but left out of the list.
                    if (wrote > 0 && targetFile.length() > 0) {
                        downloadingFiles.add(targetFile.getPath());
                    }
                } catch (Exception e) {
                    // A failure for one extension is logged and the loop goes on with the next.
                    Logger.logException(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            return Observable.just(downloadingFiles);
        });

        // The 10000 ms timeout covers the whole loop. When it fires, the callback gets null rather
        // than the files fetched so far.
        this.subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .timeout(10000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadCallback, throwable -> {
                    Logger.logException(throwable);
                    downloadCallback.call(null);
                }));
    }

    /**
     * Requests are stateless, so nothing is kept between them.
     */
    @Override
    protected void clearState() {
    }

    /**
     * PROPFIND with the given depth; throws HttpStatusException for an answer other than 207 (or
     * 200).
     */
    private List<DavEntry> propfind(NetworkConfig config, String url, String depth) throws Exception {
        HttpURLConnection connection = open(config, url, "PROPFIND");
        try {
            byte[] body = PROPFIND_BODY.getBytes(StandardCharsets.UTF_8);
            connection.setRequestProperty("Depth", depth);
            connection.setRequestProperty("Content-Type", "application/xml; charset=utf-8");
            connection.setDoOutput(true);
            // The body length is known, so it is sent with a fixed Content-Length instead of
            // chunked encoding.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }

            int code = connection.getResponseCode();
            // 207 Multi-Status is the usual PROPFIND answer; a plain 200 is accepted as well.
            if (code != 207 && code != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(code);
            }

            try (InputStream in = connection.getInputStream()) {
                return parseMultistatus(in);
            }
        } finally {
            // The connection is released on both the return and the throw paths.
            connection.disconnect();
        }
    }

    private List<DavEntry> parseMultistatus(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Needed for getElementsByTagNameNS. Without it, those lookups find no elements at all.
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(in);

        // Parses the HTTP date form: day name, day, month name, year, time and zone. Locale.US
        // lets English day and month names parse on any device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        List<DavEntry> entries = new ArrayList<>();
        NodeList responses = document.getElementsByTagNameNS(DAV, "response");

        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = childText(response, "href");
            // A response without href cannot be placed and is skipped.
            if (href == null) {
                continue;
            }

            DavEntry entry = new DavEntry();
            String rawPath = href.trim();
            // Absolute hrefs are cut down to their raw path, so every entry.path can be compared
            // with the request path.
            if (rawPath.startsWith("http://") || rawPath.startsWith("https://")) {
                rawPath = new URI(rawPath).getRawPath();
            }
            // Decoded after the cut. For example "/videos/My%20Film.mkv" gives path "/videos/My
            // Film.mkv" and, below, name "My Film.mkv"; a folder "/videos/sub/" gets name "sub".
            entry.path = Uri.decode(rawPath);
            String trimmed = trimSlashes(entry.path);
            entry.name = trimmed.substring(trimmed.lastIndexOf('/') + 1);

            NodeList propstats = response.getElementsByTagNameNS(DAV, "propstat");
            for (int j = 0; j < propstats.getLength(); j++) {
                Element propstat = (Element) propstats.item(j);
                String propStatus = childText(propstat, "status");
                // A propstat with a non-200 status is skipped, such as 404 for a property the
                // server lacks. A propstat with no status at all is still read.
                if (propStatus != null && !propStatus.contains(" 200")) {
                    continue;
                }
                // A collection element anywhere under a successful propstat marks the entry as a
                // folder.
                if (propstat.getElementsByTagNameNS(DAV, "collection").getLength() > 0) {
                    entry.directory = true;
                }
                String length = childText(propstat, "getcontentlength");
                if (length != null) {
                    try {
                        // A length or date that fails to parse leaves the field at 0, and the
                        // entry is still added.
                        entry.size = Long.parseLong(length.trim());
                    } catch (NumberFormatException ignore) {
                    }
                }
                String modified = childText(propstat, "getlastmodified");
                if (modified != null) {
                    try {
                        entry.date = dateFormat.parse(modified.trim()).getTime();
                    } catch (Exception ignore) {
                    }
                }
            }
            entries.add(entry);
        }
        return entries;
    }

    private static String childText(Element parent, String localName) {
        // Searches all descendants, not only direct children, and returns the first match in
        // document order, or null when there is none.
        NodeList nodes = parent.getElementsByTagNameNS(DAV, localName);
        if (nodes.getLength() == 0) {
            return null;
        }
        Node node = nodes.item(0);
        return node.getTextContent();
    }

    private HttpURLConnection open(NetworkConfig config, String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect timeout 10 s and read timeout 15 s. These surface as SocketTimeoutException,
        // which handleError maps to SERVER_TIMEOUT.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.setUseCaches(false);
        setRequestMethod(connection, method);

        String user = config.realmGet$_user();
        // Basic authentication is sent only for a non-empty user; a null password becomes "".
        // NO_WRAP keeps the Base64 text on one line, as a header value must be.
        if (user != null && !user.isEmpty()) {
            String password = config.realmGet$_pw() == null ? "" : config.realmGet$_pw();
            String credential = Base64.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", "Basic " + credential);
        }
        return connection;
    }

    /**
     * HttpURLConnection takes only the HTTP/1.1 methods, so PROPFIND is written into its method
     * field (and into the delegate that carries an https request).
     */
    private static void setRequestMethod(HttpURLConnection connection, String method) throws ProtocolException {
        try {
            // Standard methods such as GET succeed here. PROPFIND throws ProtocolException and
            // takes the path below.
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            try {
                Field methodField = HttpURLConnection.class.getDeclaredField("method");
                methodField.setAccessible(true);
                methodField.set(connection, method);
                try {
                    // The delegate is looked up on the connection's runtime class. When that class
                    // has no such field, only the method field already set is changed.
                    Field delegateField = connection.getClass().getDeclaredField("delegate");
                    delegateField.setAccessible(true);
                    Object delegate = delegateField.get(connection);
                    if (delegate instanceof HttpURLConnection) {
                        methodField.set(delegate, method);
                    }
                } catch (NoSuchFieldException ignore) {
                }
            } catch (ReflectiveOperationException | RuntimeException reflection) {
                Logger.logException(reflection);
                // If the reflection fails, the original ProtocolException is rethrown, and
                // handleError then reports METHOD_FAILED.
                throw e;
            }
        }
    }

    /**
     * "http://host:port" (or https) without user info.
     */
    private static String getServerUrl(NetworkConfig config) {
        String host = config.realmGet$_host() == null ? "" : config.realmGet$_host().trim();
        String scheme = "http";
        int schemeEnd = host.indexOf("://");
        if (schemeEnd > 0) {
            scheme = host.substring(0, schemeEnd).toLowerCase();
            host = host.substring(schemeEnd + 3);
        }
        while (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        String url = scheme + "://" + host;
        // A port of 0 or less is left out, so the scheme's default port is used.
        if (config.realmGet$_port() > 0) {
            url += ":" + config.realmGet$_port();
        }
        return url;
    }

    /**
     * The file's url with the user info, the form HttpSource logs in with.
     */
    private static String getFileUrl(NetworkConfig config, String path) {
        String serverUrl = getServerUrl(config);
        String user = config.realmGet$_user();
        if (user != null && !user.isEmpty()) {
            String password = config.realmGet$_pw() == null ? "" : config.realmGet$_pw();
            int schemeEnd = serverUrl.indexOf("://") + 3;
            serverUrl = serverUrl.substring(0, schemeEnd) + Uri.encode(user) + ":" + Uri.encode(password) + "@" + serverUrl.substring(schemeEnd);
        }
        return serverUrl + encodePath(path);
    }

    private static String getRootPath(NetworkConfig config) {
        String path = config.realmGet$_path() == null ? "" : trimSlashes(config.realmGet$_path());
        // "" gives "/", and "videos/" or "/videos" gives "/videos/". The result always starts and
        // ends with a slash.
        return path.isEmpty() ? "/" : "/" + path + "/";
    }

    /**
     * Percent-encodes each segment and keeps the slashes.
     */
    private static String encodePath(String path) {
        // "/My Film/a#1.mkv" becomes "/My%20Film/a%231.mkv".
        return Uri.encode(path, "/");
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') start++;
        while (end > start && path.charAt(end - 1) == '/') end--;
        // Only slashes at the two ends are removed. "///" gives "", and "/a/b/" gives "a/b".
        return path.substring(start, end);
    }

    private void handleError(Exception e) {
        // Status codes map to the ConnectionStatus the UI shows; any code not listed becomes
        // REQUEST_FAILED.
        if (e instanceof HttpStatusException) {
            int code = ((HttpStatusException) e).code;
            switch (code) {
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    status = ConnectionStatus.UNAUTHORIZED;
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    status = ConnectionStatus.ACCESS_DENIED;
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    status = ConnectionStatus.PAGE_NOT_FOUND;
                    break;
                case HttpURLConnection.HTTP_PROXY_AUTH:
                    status = ConnectionStatus.UNAUTHORIZED_PROXY;
                    break;
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    status = ConnectionStatus.SERVER_TIMEOUT;
                    break;
                case HttpURLConnection.HTTP_BAD_METHOD:
                case 420:
                case 424:
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    status = ConnectionStatus.METHOD_FAILED;
                    break;
                default:
                    status = ConnectionStatus.REQUEST_FAILED;
                    break;
            }
        } else if (e instanceof UnknownHostException) {
            status = ConnectionStatus.UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            status = ConnectionStatus.SERVER_TIMEOUT;
        } else if (e instanceof ProtocolException) {
            status = ConnectionStatus.METHOD_FAILED;
        } else {
            // Any other failure, such as a refused connection or an XML parse error, ends here.
            status = ConnectionStatus.NETWORK_EXCEPTION;
        }
        Logger.error("WebDAV exception e = " + e);
    }

    /**
     * One parsed response: its decoded path, its last path segment as name, a folder flag, the
     * size in bytes and the modified time in milliseconds. The number fields stay 0 when the
     * server gave no readable value.
     */
    private static class DavEntry {
        String path;
        String name;
        boolean directory;
        long size;
        long date;
    }

    /**
     * Carries the status code so handleError can switch on it. It extends IOException so it passes
     * through open's and propfind's throws clauses.
     */
    private static class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
