package app.stream.source;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;

/** http source (WebDAV files) : http://user:pass@host:port/path */
public class HttpSource extends FileSource {

    private String mimeType = null;
    private Uri uri = null;
    private HttpConnection connection = null;

    public HttpSource(Context context) {
        super(context);
    }

    private void connect() throws IOException {
        if (uri == null) {
            throw new IllegalStateException("empty uri");
        }
        if (connection != null) {
            throw new IllegalStateException("HTTP already connected");
        }
        try {
            connection = new HttpConnection();
            connection.connect(uri, 0L);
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
            connection = null;
            notifyResult(false, ex.toString(), null);
        }
    }

    @Override
    public void setUrl(String value) {
        super.setUrl(value);
        uri = Uri.parse(url);
        mimeType = FileSource.getMimeType(uri.getPath() != null ? uri.getPath() : value);
    }

    /**
     * Every seek opens a new request for the bytes from the offset on; the size found before is
     * kept if the new answer does not tell it. The request before is closed unless its stream was
     * handed out: its reader closes it.
     */
    @Override
    public void seekTo(long position) {
        super.seekTo(position);
        long size = getSize();
        if (connection != null && !connection.handedOut) {
            connection.close();
        }
        connection = new HttpConnection();
        try {
            connection.connect(uri, position);
            if (connection.getSize() <= 0) {
                connection.size = size;
            }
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
     * The url without its user info, and the Basic authorization header built from it (null
     * without user info).
     */
    static String basicAuthorization(Uri uri) {
        String login = uri.getUserInfo();
        if (login == null) {
            return null;
        }
        String[] loginParts = login.split(":", 2);
        String user = loginParts[0];
        String pass = loginParts.length > 1 ? loginParts[1] : "";
        return "Basic " + Base64.encodeToString((user + ":" + pass).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String withoutUserInfo(Uri uri) {
        String authority = uri.getHost();
        if (authority != null && authority.contains(":")) {
            authority = "[" + authority + "]";
        }
        if (uri.getPort() > 0) {
            authority += ":" + uri.getPort();
        }
        return uri.buildUpon().encodedAuthority(authority).build().toString();
    }

    private static class HttpConnection {
        private HttpURLConnection client = null;
        private InputStream stream = null;
        private long size = 0;
        private boolean handedOut = false;

        public long getSize() {
            return size;
        }

        public InputStream getStream() {
            handedOut = true;
            return stream;
        }

        public void connect(Uri uri, long initPosition) throws IOException {
            Log.v(null, "host=" + uri.getHost() + ", path=" + uri.getPath() + ", position=" + initPosition);

            client = (HttpURLConnection) new URL(withoutUserInfo(uri)).openConnection();
            client.setConnectTimeout(10000);
            client.setReadTimeout(30000);
            client.setUseCaches(false);
            String authorization = basicAuthorization(uri);
            if (authorization != null) {
                client.setRequestProperty("Authorization", authorization);
            }
            if (initPosition > 0) {
                client.setRequestProperty("Range", "bytes=" + initPosition + "-");
            }

            int code = client.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // "bytes 100-199/2000": the whole length follows the slash.
                String range = client.getHeaderField("Content-Range");
                if (range != null && range.lastIndexOf('/') >= 0) {
                    try {
                        size = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    } catch (NumberFormatException e) {
                        size = 0;
                    }
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                size = client.getContentLengthLong();
            } else {
                throw new IOException("HTTP " + code + " " + client.getResponseMessage());
            }
            stream = client.getInputStream();
            if (code == HttpURLConnection.HTTP_OK && initPosition > 0) {
                // A server that ignores the range sends the whole file: skip to the offset.
                IOUtils.skipFully(stream, initPosition);
            }
        }

        public void close() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
                stream = null;
            }
            if (client != null) {
                client.disconnect();
            }
        }
    }
}
