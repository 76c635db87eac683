package app.stream.source;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import app.stream.UriUtils;
import video.videoplayer.hdplayer.logging.Logger;

/** ftp source : ftp://host:port/path */
public class FtpSource extends FileSource {

    private String mimeType = null;
    private Uri uri = null;
    /**
     * The newest connection, replaced on each seek.
     */
    private FtpConnection connection = null;
    public FtpSource(Context context) {
        super(context);
    }

    /**
     * Opens only the first connection, and throws if one already exists. If seekTo runs before
     * start, start fails, drops that connection and reports the failure.
     */
    private void connect() throws IOException {
        if (uri == null) {
            throw new IllegalStateException("empty uri");
        }
        if (connection != null) {
            throw new IllegalStateException("FTP already connected");
        }
        try {
            connection = new FtpConnection();
            connection.connect(uri);
        } catch (SocketException e) {
            Log.e(null, "Failed to connect:" + e.toString());
            // Disconnects the client before rethrowing, so start's own cleanup finds nothing left
            // open.
            connection.close();
            throw e;
        } catch (IOException e) {
            Log.e(null, "Failed to connect:" + e.toString());
            // Socket failures and other IO failures both disconnect first.
            connection.close();
            throw e;
        }
    }

    @Override
    public InputStream openStream() {
        // Returns the same stream on each call and marks it handed out. It is null before start,
        // or when the last connect failed before a transfer was opened.
        if (connection != null) {
            return connection.getStream();
        }
        return null;
    }

    @Override
    public long getSize() {
        // 0 when there is no connection. Otherwise it is the full file size, even after a seek.
        if (connection != null) {
            return connection.getSize();
        }
        return 0L;
    }

    @Override
    public String getMimeType() {
        return mimeType;
    }

    @Override
    public void start() {
        try {
            connect();
            notifyResult(true, getMimeType(), null);
        } catch (Exception ex) {
            // Closes and clears the connection so a later start can try again.
            if (connection != null && !connection.handedOut) {
                connection.close();
            }
            connection = null;
            notifyResult(false, ex.toString(), null);
        }
    }

    @Override
    public void setUrl(String value) {
        super.setUrl(value);
        // The mime type is taken from the URL path, so a query such as "?encoding=" does not hide
        // the extension. The raw value is used only when the path is null.
        uri = Uri.parse(url);
        mimeType = FileSource.getMimeType(uri.getPath() != null ? uri.getPath() : value);
    }

    /**
     * Every seek opens a new connection at the offset; the one before is dropped unless its stream
     * was handed out, which then closes it. Failures are only logged, leaving a connection with no
     * stream.
     */
    @Override
    public void seekTo(long position) {
        // The base class stores the position, but openStream here does not read it; the offset is
        // passed to the new connection instead.
        super.seekTo(position);
        Logger.error("FtpSource seekTo : " + position);
        if (connection != null && !connection.handedOut) {
            connection.close();
        }
        connection = new FtpConnection();
        try {
            connection.connect(uri, position);
        } catch (SocketException e) {
            Log.e(null, "Failed to connect:" + e.toString());
        } catch (IOException e) {
            Log.e(null, "Failed to connect:" + e.toString());
            connection.close();
        }
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    /**
     * One FTP session with one transfer. handedOut records that its stream went to a reader, after
     * which only closing that stream ends the session.
     */
    private static class FtpConnection {
        private FTPClient client = null;
        private InputStream stream = null;
        private long size = 0;
        private boolean handedOut = false;
        public FtpConnection() {
            client = new FTPClient();
        }

        public void connect(Uri uri) throws SocketException, IOException {
            connect(uri, 0L);
        }

        public long getSize() {
            return size;
        }

        public InputStream getStream() {
            handedOut = true;
            return stream;
        }

        /**
         * Steps run in order: connect and check the greeting, choose active or passive mode, log
         * in when user info is present, set binary type, list the parent directory for the size,
         * set the restart offset, then open the transfer.
         */
        public void connect(Uri uri, long initPosition) throws SocketException, IOException {

            Log.v(null, "fragment=" + uri.getFragment()
                    + ", host=" + uri.getHost()
                    + ", path=" + uri.getPath()
                    + ", scheme=" + uri.getScheme()
                    + ", query=" + uri.getQuery()
            );

            String encoding = uri.getQueryParameter("encoding");
            if (encoding == null) {
                encoding = "UTF-8";
            }
            client.setControlEncoding(encoding);

            int port = uri.getPort();
            // Uri.getPort gives -1 when the URL has no port, so FTP's default port is used.
            if (port <= 0)
                port = FTP.DEFAULT_PORT;
            client.connect(uri.getHost(), port);

            int replyCode = client.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                client.disconnect();
                throw new IOException("FTP server refused connection");
            }

            String connType = uri.getQueryParameter("connection");
            if (connType != null && connType.equalsIgnoreCase("active")) {
                client.enterLocalActiveMode();
            } else {
                client.enterLocalPassiveMode();
            }

            String login = uri.getUserInfo();
            if (login != null) {
                // Splits at the first colon only, so a password may contain ':'. With no colon,
                // pass stays null.
                String[] loginParts = login.split(":", 2);

                String user = null;
                String pass = null;
                if (loginParts.length > 0) {
                    user = loginParts[0];
                }
                if (loginParts.length > 1) {
                    pass = loginParts[1];
                }

                // login
                if (!client.login(user, pass)) {
                    client.disconnect();
                    throw new IOException("Login failed! " + user);
                }
            }

            // Binary mode keeps video bytes unchanged; servers take TYPE only after login.
            client.setFileType(FTP.BINARY_FILE_TYPE);

            // normalizeNoEndSeparator drops a trailing '/', so "/dir/a.mkv/" still yields "a.mkv".
            String fileName = FilenameUtils.getName(FilenameUtils.normalizeNoEndSeparator(uri.getPath()));

            FTPFile fileInfo = findFile(uri, fileName);
            if (fileInfo == null) {
                throw new FileNotFoundException(uri.getPath());
            }
            size = fileInfo.getSize();

            // REST offset: the next retrieve starts at initPosition. size stays the full file size
            // while the stream begins mid-file.
            if (initPosition > 0) {
                Logger.error("Ftp setRestartOffset");
                client.setRestartOffset(initPosition);
                Logger.error("Ftp setRestartOffset at: " + initPosition);
            }

            // retrieveFileStream gives null when the server refuses the transfer, which leaves
            // this connection with a null stream.
            InputStream transfer = client.retrieveFileStream(uri.getPath());
            // Closing the stream ends its connection, which no other stream uses.
            stream = transfer == null ? null : new FilterInputStream(transfer) {
                @Override
                public void close() throws IOException {
                    super.close();
                    FtpConnection.this.close();
                }
            };
            Logger.error("FtpSource opend fileLen : " + size);
        }

        /**
         * Lists the parent directory, resolved with "..", and returns the regular file whose name
         * matches exactly. Example: "/videos/a.mkv" lists "/videos". A directory with that name,
         * or no match, gives null, which connect turns into FileNotFoundException.
         */
        private FTPFile findFile(Uri uri, String fileName) throws IOException {
            FTPFile result = null;
            try {
                Uri uriDir = UriUtils.resolvePath(uri, "..");
                String path = uriDir.getPath();

                FTPFile[] files = client.listFiles(path);
                for (FTPFile file : files) {

                    if (file.getName().equals(fileName) && file.isFile()) {
                        result = file;
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
            return result;
        }

        /**
         * Does nothing on a client that is not connected, and ignores errors from disconnecting.
         */
        public void close() {
            if (client.isConnected()) {
                try {
                    client.disconnect();
                } catch (IOException ex) {
                }
            }
        }
    }
}
