/*
 * Browses an SMB share through jcifs: connect stores host, port and credentials and builds a
 * CIFSContext, listFiles turns the current directory into VideoMetadata entries, and downloadFiles
 * copies subtitle files matching a video name into the local download directory. connect has to
 * complete first, because both other methods resolve URLs through cifsContext, which stays null
 * until then. Each operation runs deferred on the io scheduler and calls back on the Android main
 * thread, with null or false on failure, while handleError maps exceptions onto the inherited
 * status field.
 */
package video.videoplayer.hdplayer.manager.network;

import org.apache.commons.io.IOUtils;

import app.stream.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import jcifs.CIFSContext;
import jcifs.CIFSException;
import jcifs.SmbConstants;
import jcifs.SmbResource;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;
import jcifs.smb.NtStatus;
import jcifs.smb.SmbAuthException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.util.FileTypes;
import video.videoplayer.hdplayer.util.FileUtils;

public class SmbClient extends NetworkClient {

    /**
     * Null until the deferred block in connect succeeds; listFiles and downloadFiles dereference
     * it on the io thread.
     */
    private CIFSContext cifsContext = null;
    /**
     * Captured in connect; user and password are nulled together for guest access, and
     * buildBaseUrl and buildFullUrl test only user to pick the URL form.
     */
    private String host, user, password;
    /**
     * The config's port, or the default SMB port when the config has none.
     */
    private int port = SmbConstants.DEFAULT_PORT;

    /**
     * Connect to the SMB share
     *
     * @param config Connection configuration
     * @param statusCallback Status callback
     */
    @Override
    public void connect(NetworkConfig config, Action1<Boolean> statusCallback) {
        Logger.debug("SMB connect to [" + config + "]");

        startSession();

        this.host = config.realmGet$_host();
        this.user = config.realmGet$_user();
        this.password = config.realmGet$_pw();

        // A config port of 0 or less means the default port, which the URL builders then leave out
        // of the URL.
        port = config.realmGet$_port() > 0 ? config.realmGet$_port() : SmbConstants.DEFAULT_PORT;

        // Without both a user name and a password the share is accessed as guest.
        if (this.user.length() < 1 || this.password.length() < 1) {
            this.user = null;
            this.password = null;
        }

        // defer postpones building the context until subscription, so the work below runs on the
        // io scheduler chosen at the end of this method.
        Observable<Boolean> observable = Observable.defer(() -> {

            try {
                Properties properties = new Properties();
                // SMB2 is enabled while SMB1 is not disabled, so jcifs may negotiate either
                // dialect with the server.
                properties.put("jcifs.smb.client.enableSMB2", "true");
                properties.put("jcifs.smb.client.disableSMB1", "false");
                properties.put("jcifs.traceResources", "true");
                PropertyConfiguration configuration = new PropertyConfiguration(properties);

                CIFSContext baseContext = new BaseContext(configuration);

                if (user != null && password != null) {
                    NtlmPasswordAuthenticator authenticator = new NtlmPasswordAuthenticator(user, password);
                    this.cifsContext = baseContext.withCredentials(authenticator);
                } else {
                    this.cifsContext = baseContext.withGuestCrendentials();
                }

                // The share itself is first read through this context in listFiles.
                status = ConnectionStatus.READY;
            } catch (Exception e) {
                Logger.error("SMB Login exception...");

                handleError(e);
                // Failures are delivered as false through the normal value path rather than as an
                // Rx error, so ListErrorHandler only sees exceptions thrown outside this try.
                return Observable.just(false);
            }

            return Observable.just(true);
        });

        this.subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statusCallback, new ListErrorHandler(this, statusCallback)));
    }

    /**
     * Get SMB fileList at the given SMB directory path
     */
    @Override
    public void listFiles(NetworkConfig config, Action1<List<VideoMetadata>> filesCallback) {
        Observable<List<VideoMetadata>> observable = Observable.defer(() -> {

            Map<String, List<String>> subFileList = new HashMap<>();

            SmbResource directory = null;
            // Carries user:password when credentials are set; the lookup below strips them first,
            // and authentication comes from the context built in connect.
            String smbDirectory = buildBaseUrl(config);

            try {
                String url = UriUtils.stripCredentials(smbDirectory);
                directory = this.cifsContext.get(url);
            } catch (Exception e) {
                Logger.error("SMB fileList exception");

                handleError(e);
                // A null list tells filesCallback the listing failed; an empty directory also
                // yields null further down.
                return Observable.just(null);
            }

            status = ConnectionStatus.READY;

            List<VideoMetadata> filelist = new ArrayList<>();

            try {
                // Keeps directories and video files; subtitle extensions are collected per file name.
                Iterator<SmbResource> children = directory.children(file ->
                        keepEntry(file.getName(), file.isDirectory(), file.length(), subFileList));

                while (children.hasNext()) {
                    SmbResource file = children.next();
                    VideoMetadata mediaFile = new VideoMetadata();

                    final String relativePath = file.getName();

                    if (file.isDirectory()) {
                        String dirName = relativePath;
                        // Trims one trailing slash from directory names, e.g. "movies/" becomes
                        // "movies"; a lone "/" is left as is by the length check.
                        if (dirName.length() > 1) {
                            if (dirName.endsWith("/")) {
                                dirName = dirName.substring(0, dirName.length() - 1);
                            }
                        }

                        mediaFile.realmSet$_displayDirName(dirName);
                    } else {

                        // File entries get the current directory, the extension as mime type and
                        // the name without extension; directories get only the display name.
                        mediaFile.realmSet$_dirPath(getCurrentPath());
                        mediaFile.realmSet$_mimeType(FileTypes.getFileExtension(relativePath));
                        mediaFile.realmSet$_displayFileName(FileTypes.getFileNameWithoutExtension(relativePath));

                        String fileUrl = getFileUrl(config, relativePath);

                        mediaFile.realmSet$_fullPath(fileUrl);
                        // Saved resume time and percent are keyed by this full URL, so the same
                        // file reached with another port or credentials has separate saved
                        // progress.
                        mediaFile.realmSet$_playedTimeSec(AppSettings.getPlayedTimeSec(mediaFile.realmGet$_fullPath()));
                        mediaFile.realmSet$_playedPercent(AppSettings.getPlayedPercent(mediaFile.realmGet$_fullPath()));

                        // Null when no subtitle extension was collected under this base name.
                        mediaFile.networkSubExtentionList = subFileList.get(mediaFile.realmGet$_displayFileName());

                        registerStream(fileUrl);

                    }

                    // Date and size are set for directories and files alike.
                    mediaFile.realmSet$_date(file.lastModified());
                    mediaFile.realmSet$_fromLocal(false);
                    mediaFile.realmSet$_size(file.length());

                    filelist.add(mediaFile);
                }

                status = ConnectionStatus.READY;

            } catch (IOException e) {
                Logger.error("SMB fileList iterator exception");

                // The exception ends iteration but keeps the entries added so far, so a partial
                // listing is still sorted and returned.
                handleError(e);
            }

            // An empty result is reported as null, the same as a failure, so callers cannot tell
            // an empty folder from an error by the value alone.
            if (filelist.size() == 0)
                return Observable.just(null);

            // sort fileList: directories first, then by display name
            sortEntries(filelist);

            return Observable.just(filelist);
        });

        this.subscriptions.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(filesCallback, throwable -> {
                    Logger.logException(throwable);
                    // Any error escaping the deferred block also ends as a null list.
                    filesCallback.call(null);
                }));
    }

    @Override
    protected void clearState() {
    }

    private String getBaseUrl(NetworkConfig config) {
        return buildBaseUrl(config);
    }

    /**
     * Takes the host from config but port and credentials from the last connect, so the URL mixes
     * the two sources.
     */
    private String buildBaseUrl(NetworkConfig config) {
        String host = config.realmGet$_host();

        String path = getCurrentPath();
        String baseUrl;

        if (this.user == null) {
            if (this.port == SmbConstants.DEFAULT_PORT) {
                baseUrl = "smb://" + host + path;
            } else {
                baseUrl = "smb://" + host + ":" + port + path;
            }
        } else {
            String credential = this.user + ":" + this.password;

            if (port == SmbConstants.DEFAULT_PORT) {
                baseUrl = "smb://" + credential + "@" + host + path;
            } else {
                baseUrl = "smb://" + credential + "@" + host + ":" + port + path;
            }
        }

        return baseUrl;
    }

    protected String getFileUrl(NetworkConfig config, final String path) {
        return getBaseUrl(config) + path;
    }

    @Override
    public void downloadFiles(NetworkConfig config, String filename, Action1<ArrayList<String>> downloadCallback) {
        Observable<ArrayList<String>> observable = Observable.defer(() -> {
            ArrayList<String> downloadingFiles = new ArrayList<>();

            // The download directory is cleared before any copy, on the io thread at subscription
            // time.
            FileUtils.clearDownloads();

            for (String extension : FileTypes.getSubtitleExtensionList()) {
                // e.g. filename "movie" and extension "srt" probe "movie.srt" in the current
                // directory.
                String relativePath = filename + "." + extension;

                SmbResource smbFile = null;

                try {
                    // Uses the host saved by connect, unlike listFiles, which reads it from
                    // config.
                    String url = buildFullUrl(relativePath);
                    url = UriUtils.stripCredentials(url);
                    smbFile = this.cifsContext.get(url);
                } catch (CIFSException e) {
                    Logger.logException(e);
                    smbFile = null;
                }

                if (smbFile != null) {
                    boolean isFile;

                    InputStream smbFileStream = null;

                    try {
                        // An exception while checking counts as not a file, so that extension is
                        // skipped.
                        isFile = smbFile.isFile();
                    } catch (CIFSException e) {
                        Logger.logException(e);
                        isFile = false;
                    }

                    if (isFile) {
                        try {
                            smbFileStream = smbFile.openInputStream();
                        } catch (IOException e2) {
                            Logger.logException(e2);
                            smbFileStream = null;
                        }

                        if (smbFileStream != null) {
                            File targetFile = new File(FileUtils.getDownloadDirectory(), relativePath);

                            long wrote = 0;

                            try (InputStream in = smbFileStream;
                                 FileOutputStream out = new FileOutputStream(targetFile)) {
                                // note: create file only when stream is opened.
                                wrote = IOUtils.copyLarge(in, out);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                            // A copy that threw leaves wrote at 0, so a partly written file is not
                            // reported; zero-length copies are skipped too.
                            if (wrote > 0) {
                                if (targetFile.exists()) {
                                    if (targetFile.length() > 0) {
                                        downloadingFiles.add(targetFile.getPath());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // May be empty when no subtitle was copied; null reaches the callback only through the
            // error path.
            return Observable.just(downloadingFiles);
        });

        // The 10 second timeout covers all probes and copies together; on expiry the callback
        // receives null.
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
     * Same URL forms as buildBaseUrl, but built from the host stored by connect, with the relative
     * name appended.
     */
    private String buildFullUrl(String filename) {
        String path = getCurrentPath() + filename;

        if (this.user == null) {
            if (this.port == SmbConstants.DEFAULT_PORT) {
                path = "smb://" + this.host + path;
            } else {
                path = "smb://" + this.host + ":" + this.port + path;
            }
        } else {
            String credential = this.user + ":" + this.password;

            if (this.port == SmbConstants.DEFAULT_PORT) {
                path = "smb://" + credential + "@" + this.host + path;
            } else {
                path = "smb://" + credential + "@" + this.host + ":" + this.port + path;
            }
        }

        return path;
    }

    private void handleError(Exception e) {
        // SmbAuthException is tested before CIFSException, which it extends, or auth failures
        // would fall into the generic branch.
        if (e instanceof SmbAuthException) {

            // 0xC0000022 - access denied
            int ntStatus = ((SmbAuthException) e).getNtStatus();
            // Any auth failure other than access denied becomes UNAUTHORIZED.
            if (ntStatus != NtStatus.NT_STATUS_ACCESS_DENIED) {
                status = ConnectionStatus.UNAUTHORIZED;
            } else {
                status = ConnectionStatus.ACCESS_DENIED;
            }

            String message = "SmbAuthException e = " + e.getMessage();
            Logger.error(message);
        } else if (e instanceof UnknownHostException) {
            String message = "UnknownHostException e = " + e.getMessage();
            Logger.error(message);

            status = ConnectionStatus.UNKNOWN_HOST;
        } else if (e instanceof CIFSException) {
            // Connection failures arrive as a generic CIFSException and are matched by message
            // text.
            if (e.getMessage() != null && e.getMessage().startsWith("Failed to connect")) {
                status = ConnectionStatus.UNKNOWN_HOST;
            } else {
                status = ConnectionStatus.SMB_CIFS_EXCEPTION;
            }

            String message = "CIFSException e = " + e.getMessage();
            Logger.error(message);
        } else {
            // Everything else, including runtime errors such as a NullPointerException, sets
            // NETWORK_EXCEPTION without logging here.
            status = ConnectionStatus.NETWORK_EXCEPTION;
        }
    }

}
