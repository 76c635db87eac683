package app.stream.source;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.Properties;

import jcifs.CIFSContext;
import jcifs.SmbResource;
import jcifs.config.PropertyConfiguration;
import jcifs.context.BaseContext;
import jcifs.smb.NtlmPasswordAuthenticator;

import org.apache.commons.io.IOUtils;

import app.stream.UriUtils;

/** samba source : smb://host/path */
public class SmbSource extends FileSource {

    private String mimeType = null;
    private Uri uri = null;
    private SmbConnection connection = null;
    public SmbSource(Context context) {
        super(context);
    }

    /**
     * Opens only the first connection, and throws if one already exists, as happens when seekTo
     * ran before start.
     */
    private void connect() throws IOException {
        if (uri == null) {
            throw new IllegalStateException("empty uri");
        }
        if (connection != null) {
            throw new IllegalStateException("FTP already connected");
        }
        try {
            connection = new SmbConnection();
            connection.connect(uri);
        } catch (SocketException e) {
            // Rethrown without closing here; start's catch then closes the connection, because its
            // stream was not handed out.
            Log.e(null, "Failed to connect:" + e.toString());
            throw e;
        } catch (IOException e) {
            Log.e(null, "Failed to connect:" + e.toString());
            connection.close();
            throw e;
        }
    }

    @Override
    public InputStream openStream() {
        if (connection != null) {
            return connection.getStream();
        }
        return null;
    }

    @Override
    public long getSize() {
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
        uri = Uri.parse(url);
        // The extension is read from the whole URL string, so anything after the file name, such
        // as a query, becomes part of it.
        mimeType = FileSource.getMimeType(value);
    }

    /**
     * Every seek reopens the file and skips to the offset; the connection before is closed unless
     * its stream was handed out, which then closes it. Failures are only logged, leaving no
     * stream.
     */
    @Override
    public void seekTo(long position) {
        // The position is stored, but openStream here does not read it; the offset is passed to
        // the new connection.
        super.seekTo(position);
        if (connection != null && !connection.handedOut) {
            connection.close();
        }
        connection = new SmbConnection();
        try {
            connection.connect(uri, position);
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
     * One jcifs context and one open file stream. handedOut works the same way as in FtpSource's
     * connection.
     */
    private static class SmbConnection {
        private CIFSContext context = null;
        private InputStream stream = null;
        private long size = 0;
        private boolean handedOut = false;
        public SmbConnection() {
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

        public void connect(Uri uri, long initPosition) throws IOException {

            Log.v(null, "fragment=" + uri.getFragment()
                    + ", host=" + uri.getHost()
                    + ", path=" + uri.getPath()
                    + ", scheme=" + uri.getScheme()
            );

            String login = uri.getUserInfo();

            // Client settings: SMB2 on, SMB1 left enabled, and resource tracing on.
            Properties smbProps = new Properties();
            smbProps.put("jcifs.smb.client.enableSMB2", "true");
            smbProps.put("jcifs.smb.client.disableSMB1", "false");
            smbProps.put("jcifs.traceResources", "true");
            PropertyConfiguration smbConfig = new PropertyConfiguration(smbProps);

            BaseContext baseContext = new BaseContext(smbConfig);

            if (login != null) {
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
                if (user == null || pass == null) {
                    context = baseContext.withGuestCrendentials();
                } else {
                    NtlmPasswordAuthenticator auth = new NtlmPasswordAuthenticator(user, pass);
                    context = baseContext.withCredentials(auth);
                }
            } else {
                context = baseContext.withGuestCrendentials();
            }

            // The credentials are already in the context, so they are removed and the rest of the
            // URL is given to jcifs as the resource name.
            String file = UriUtils.stripCredentials(uri.toString());
            SmbResource fileInfo = context.get(file);
            Log.v("Samba", fileInfo.toString());

            // The full file size, even when the stream later starts past the beginning.
            size = fileInfo.length();
            // Closing the stream ends its context, which no other stream uses.
            stream = new FilterInputStream(fileInfo.openInputStream()) {
                @Override
                public void close() throws IOException {
                    super.close();
                    context.close();
                }
            };

            // Seeking is done by reading past the bytes in front of the offset, until all are
            // skipped.
            if (initPosition > 0) {
                // skipFully throws EOFException when the file is shorter than the offset, and
                // seekTo logs it as a failed connect. A large offset means reading that many bytes
                // over the network before the first byte is served.
                IOUtils.skipFully(stream, initPosition);
            }
        }

        /**
         * Closing the wrapped stream also closes the context. The context is closed on its own
         * only when no stream was opened.
         */
        public void close() {
            try {
                if (stream != null) {
                    stream.close();
                } else if (context != null) {
                    context.close();
                }
            } catch (IOException e) {
                Log.e(null, "Failed to close:" + e.toString());
            }
        }
    }
}
