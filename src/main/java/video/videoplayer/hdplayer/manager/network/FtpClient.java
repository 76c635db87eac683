package video.videoplayer.hdplayer.manager.network;

import android.net.Uri;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
 * FTP client built on commons-net: logs in, lists the config's path plus the path stack, and
 * serves the listed videos through a local HTTP proxy whose URLs are stored in streamUrls.
 */
public class FtpClient extends NetworkClient {

    private static final int DEFAULT_PORT = 21;

    private FTPClient ftp = null;
    private NetworkConfig config = null;

    @Override
    public void connect(NetworkConfig config, Action1<Boolean> statusCallback) {
        Logger.debug("FTP connect to [" + config.realmGet$_host() + "]");

        startSession();

        Observable<Boolean> observable = Observable.defer(() -> {
            synchronized (this) {
                closeClient();
                this.config = config;
                return Observable.just(login());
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

        Observable<List<VideoMetadata>> observable = Observable.defer(() -> {
            List<VideoMetadata> filelist = new ArrayList<>();
            Map<String, List<String>> subFileList = new HashMap<>();
            String directory = getCurrentPath();
            FTPFile[] files;

            synchronized (this) {
                try {
                    if (!ensureLoggedIn(config)) {
                        return Observable.just(null);
                    }
                    files = this.ftp.listFiles(directory);
                    if (!FTPReply.isPositiveCompletion(this.ftp.getReplyCode())) {
                        Logger.error("FTP list failed: " + this.ftp.getReplyString());
                        setReplyStatus(this.ftp.getReplyCode());
                        return Observable.just(null);
                    }
                } catch (Exception e) {
                    Logger.error("FTP fileList exception");
                    handleError(e);
                    closeClient();
                    return Observable.just(null);
                }
            }

            List<FTPFile> entries = new ArrayList<>();

            for (FTPFile file : files) {
                if (file == null || file.getName() == null) {
                    continue;
                }
                String name = file.getName();
                if (!name.equals(".") && !name.equals("..") && keepEntry(name, file.isDirectory(), file.getSize(), subFileList)) {
                    entries.add(file);
                }
            }

            for (FTPFile file : entries) {
                String name = file.getName();
                long date = file.getTimestamp() != null ? file.getTimestamp().getTimeInMillis() : 0L;
                filelist.add(newEntry(directory, name, file.isDirectory(), getFileUrl(config, directory + name), date,
                        file.getSize(), subFileList));
            }

            status = ConnectionStatus.READY;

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

            // Earlier downloads are cleared before each call.
            FileUtils.clearDownloads();

            synchronized (this) {
                try {
                    if (!ensureLoggedIn(config)) {
                        return Observable.just(downloadingFiles);
                    }

                    List<String> names = new ArrayList<>();
                    for (FTPFile file : this.ftp.listFiles(directory)) {
                        if (file != null && file.isFile()) {
                            names.add(file.getName());
                        }
                    }

                    for (String extension : FileTypes.getSubtitleExtensionList()) {
                        String relativePath = filename + "." + extension;
                        if (!names.contains(relativePath)) {
                            continue;
                        }

                        File targetFile = new File(FileUtils.getDownloadDirectory(), relativePath);
                        boolean done;
                        try (FileOutputStream out = new FileOutputStream(targetFile)) {
                            done = this.ftp.retrieveFile(directory + relativePath, out);
                        }

                        if (done && targetFile.exists() && targetFile.length() > 0) {
                            downloadingFiles.add(targetFile.getPath());
                        } else {
                            targetFile.delete();
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    handleError(e);
                    closeClient();
                }
            }

            return Observable.just(downloadingFiles);
        });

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
     * Logs out in the background; the next request logs in again.
     */
    @Override
    protected void clearState() {
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .subscribe(ignore -> {
                    synchronized (this) {
                        closeClient();
                    }
                }, Logger::logException);
    }

    /**
     * Keeps the logged-in connection while the server still answers it, otherwise logs in again.
     */
    private boolean ensureLoggedIn(NetworkConfig config) {
        if (this.ftp != null && this.ftp.isConnected() && config == this.config) {
            try {
                if (this.ftp.sendNoOp()) {
                    return true;
                }
            } catch (IOException e) {
                Logger.debug("FTP connection lost: " + e);
            }
        }
        closeClient();
        this.config = config;
        return login();
    }

    /**
     * Connects and logs in with the config; sets the status and returns false when refused.
     */
    private boolean login() {
        NetworkConfig config = this.config;
        FTPClient client = new FTPClient();
        try {
            client.setControlEncoding(getEncoding(config));
            client.setConnectTimeout(10000);
            client.setDefaultTimeout(10000);
            client.connect(config.realmGet$_host(), getPort(config));
            client.setSoTimeout(10000);

            if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
                setReplyStatus(client.getReplyCode());
                client.disconnect();
                return false;
            }

            if (!client.login(getUser(config), getPassword(config))) {
                Logger.error("FTP login failed: " + client.getReplyString());
                setReplyStatus(client.getReplyCode());
                client.disconnect();
                return false;
            }

            client.setFileType(FTP.BINARY_FILE_TYPE);
            if (config._passive) {
                client.enterLocalPassiveMode();
            } else {
                client.enterLocalActiveMode();
            }

            this.ftp = client;
            status = ConnectionStatus.READY;
            return true;
        } catch (Exception e) {
            Logger.error("FTP Login exception...");
            handleError(e);
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
            } catch (IOException ignore) {
            }
            return false;
        }
    }

    private void closeClient() {
        if (this.ftp != null) {
            try {
                if (this.ftp.isConnected()) {
                    this.ftp.logout();
                    this.ftp.disconnect();
                }
            } catch (IOException ignore) {
            }
            this.ftp = null;
        }
    }

    /**
     * ftp://user:pass@host:port/path?encoding=...&connection=active|passive, the form FtpSource
     * reads.
     */
    private String getFileUrl(NetworkConfig config, String path) {
        String authority = Uri.encode(getUser(config)) + ":" + Uri.encode(getPassword(config)) + "@"
                + config.realmGet$_host() + ":" + getPort(config);
        return new Uri.Builder()
                .scheme("ftp")
                .encodedAuthority(authority)
                .path(path)
                .appendQueryParameter("encoding", getEncoding(config))
                .appendQueryParameter("connection", config._passive ? "passive" : "active")
                .build()
                .toString();
    }

    private static int getPort(NetworkConfig config) {
        return config.realmGet$_port() > 0 ? config.realmGet$_port() : DEFAULT_PORT;
    }

    private static String getEncoding(NetworkConfig config) {
        return config._encoding == null || config._encoding.isEmpty() ? "UTF-8" : config._encoding;
    }

    /**
     * Without a user name the server is logged in to as anonymous.
     */
    private static String getUser(NetworkConfig config) {
        String user = config.realmGet$_user();
        return user == null || user.isEmpty() ? "anonymous" : user;
    }

    private static String getPassword(NetworkConfig config) {
        String password = config.realmGet$_pw();
        return password == null ? "" : password;
    }

    private void setReplyStatus(int replyCode) {
        switch (replyCode) {
            case FTPReply.NOT_LOGGED_IN:
            case FTPReply.NEED_PASSWORD:
            case FTPReply.NEED_ACCOUNT:
                status = ConnectionStatus.NOT_LOGGED_IN;
                break;
            case FTPReply.EXTENDED_PORT_FAILURE:
                status = ConnectionStatus.EXTENDED_PORT_FAILURE;
                break;
            case FTPReply.SERVICE_NOT_AVAILABLE:
                status = ConnectionStatus.SERVICE_NOT_AVAILABLE;
                break;
            default:
                status = ConnectionStatus.REQUEST_FAILED;
                break;
        }
    }

    private void handleError(Exception e) {
        if (e instanceof UnknownHostException) {
            status = ConnectionStatus.UNKNOWN_HOST;
        } else if (e instanceof SocketTimeoutException) {
            status = ConnectionStatus.SERVER_TIMEOUT;
        } else {
            status = ConnectionStatus.NETWORK_EXCEPTION;
        }
        Logger.error("FTP exception e = " + e);
    }
}
