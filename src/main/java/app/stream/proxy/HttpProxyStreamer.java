/*
 * Serves registered Sources over a local NanoHTTPD server, so a player can read each one by an
 * HTTP URL. addStream wraps a Source in a StreamEntry with a unique path and stores it in a
 * synchronized map keyed by that path. The server looks up the path of each GET request in that
 * map. Non-seekable (live) sources are sent chunked from the start. Seekable ones honour a single
 * Range header: the source is seeked and the opened stream is capped with LimitedInputStream.
 */
package app.stream.proxy;

import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import app.stream.source.Source;
import fi.iki.elonen.NanoHTTPD;
import video.videoplayer.hdplayer.logging.Logger;

/** Streaming server using HTTP */
public class HttpProxyStreamer {
    private static final String TAG = "HttpProxyStreamer";
    private int port;
    private ProxyServer server;
    private String basePath;

    /**
     * Static, so ids keep counting across every streamer in the process and paths stay distinct.
     */
    private static int nextStreamId = 1;

    /**
     * Keyed by each entry's URL path, e.g. "/stream/movie3", which serveStream compares with the
     * request path.
     */
    private Map<String, StreamEntry> streams = null;

    public HttpProxyStreamer() {
        this(-1);
    }

    public HttpProxyStreamer(int port) {
        this(port, "/stream");
    }

    /**
     * A negative port picks a free one here, so getProxyUrl and stream URLs have a port before
     * start. A port of 0 is kept as is, so URLs built before start carry 0 until buildUrl can read
     * the listening port.
     */
    public HttpProxyStreamer(int _port, String _path) {
        port = _port;
        if (port < 0) {
            port = findFreePort();
        }
        basePath = _path;

        server = new ProxyServer(port);

        streams = Collections.synchronizedMap(new HashMap<String, StreamEntry>());
    }

    public String getProxyUrl() {
        return "http://localhost:" + port + basePath;
    }

    /**
     * The keys are copied first because removeStream changes the map during the loop. Each entry's
     * URI path is the same string it was stored under.
     */
    public void clearStreams() {
        for (String path : new ArrayList<String>(streams.keySet())) {
            removeStream(streams.get(path).getUri().getPath());
        }
        streams.clear();
    }

    /**
     * A second call while running is ignored. NanoHTTPD binds the port here, so an IOException
     * means the port could not be taken.
     */
    public void start() throws IOException {
        Log.v(TAG, "start");
        if (!server.isAlive())
            server.start();
    }

    public void stop() {
        Log.v(TAG, "stop");
        if (server.isAlive())
            server.stop();
    }

    /**
     * Synchronized with removeStream. The returned URL is what the player opens, and its path is
     * the map key.
     */
    synchronized public String addStream(String name, Source source) {

        StreamEntry entry = new StreamEntry(name, source);
        String url = entry.getUrl();
        streams.put(entry.getUri().getPath(), entry);
        Log.v(TAG, "addStream: " + entry.toString());
        return url;
    }

    /**
     * Accepts a full URL or a bare path, since only the parsed path is used as the key. An unknown
     * path changes nothing.
     */
    synchronized public void removeStream(String url) {
        Uri uri = Uri.parse(url);
        String key = uri.getPath();
        Log.v(TAG, "removeStream: " + uri.getPath());
        streams.remove(key);
    }

    /**
     * Prefers the port the running server really listens on, which differs from the field when the
     * field is 0.
     */
    private String buildUrl(String path) {
        int _port = port;
        if (server.isAlive())
            _port = server.getListeningPort();
        return "http://localhost:" + _port + path;
    }

    /**
     * Binding port 0 lets the OS pick an unused port, which is released again for the server to
     * bind later. If that fails, a fixed port is used instead.
     */
    private int findFreePort() {
        int port = 0;
        try {
            ServerSocket ss = new ServerSocket(0);
            port = ss.getLocalPort();
            ss.close();
        } catch (IOException e) {
            Log.w(TAG, "Failed find available port");
            port = 22828;
        }
        return port;
    }

    /** Wraps a source stream and limits how many bytes can be read */
    public class LimitedInputStream extends InputStream {
        InputStream source;
        /**
         * -1 means no limit. Otherwise the count goes down to 0, after which read reports end of
         * stream.
         */
        long remaining = -1;
        boolean closed = false;

        public LimitedInputStream(InputStream _source) {
            source = _source;
        }

        @Override
        public int read() throws IOException {
            // Goes through read(byte[]) so the limit and closed checks apply to single bytes too.
            // The mask turns a signed byte into the range 0-255.
            byte[] b = new byte[1];
            int n = read(b);
            if (n < 0)
                return -1;

            return b[0] & 0xff;
        }

        @Override
        synchronized public int read(byte[] b, int off, int len) throws IOException {
            if (closed || remaining == 0)
                return -1;

            // Caps the request at what is left. Example: with remaining 100 and len 8192, at most
            // 100 bytes are read, remaining becomes 0, and the next call returns -1.
            if (remaining != -1 && remaining < len)
                len = (int)remaining;

            int read = source.read(b, off, len);
            if (read < 0)
                return read;

            if (remaining != -1)
                remaining -= read;

            return read;
        }

        @Override
        synchronized public long skip(long n) throws IOException {
            if (closed)
                return 0;
            // Passed straight to the source; remaining is not lowered by skipped bytes.
            return source.skip(n);
        }

        @Override
        synchronized public int available() throws IOException {
            if (closed)
                return 0;
            // The int cast is done only when remaining fits in an int.
            if (remaining != -1 && remaining < Integer.MAX_VALUE)
                return Math.min((int) remaining, source.available());
            else
                return source.available();
        }

        @Override
        synchronized public void close() throws IOException {
            if (!closed) {
                source.close();
                closed = true;
                super.close();
            }
        }

        @Override
        synchronized public void reset() throws IOException {
            if (!closed) {
                source.reset();
            }
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        /**
         * Ignored after close. openStream sets it before the stream is given to the response.
         */
        public void setLimit(long value) {
            if (!closed)
                remaining = value;
        }
    }

    /**
     * Ties one Source to a unique path under basePath. Each request opens a fresh stream from that
     * source through openStream.
     */
    public class StreamEntry {
        private Source source = null;
        private int id;
        private String path = null;

        public StreamEntry(String _name, Source _source) {

            source = _source;
            // Taken from the shared counter, so two entries with the same name still get different
            // paths: name "movie" gives "/stream/movie1" and then "/stream/movie2".
            id = nextStreamId ++;

            String name;
            if (_name == null) {
                name = Integer.toString(id);
            } else {
                name = _name + id;
            }
            // normalize collapses doubled separators, e.g. basePath "/stream/" and id 3 give
            // "/stream/3".
            path = FilenameUtils.normalize(basePath + "/" + name);
        }

        public InputStream openStream(){
            return openStream(0L);
        }

        public String getMimeType() {
            return source.getMimeType();
        }

        public boolean isLive() {
            return !source.isSeekable();
        }

        /**
         * A live source has no size, so Long.MAX_VALUE is returned as an unbounded length.
         */
        public long getLength() {
            if (isLive()) {
                return Long.MAX_VALUE;
            } else {
                // Waits for another request's seek, which replaces the connection that knows the
                // size.
                synchronized (source) {
                    return source.getSize();
                }
            }
        }

        public String getUrl() {
            return buildUrl(path);
        }

        public Uri getUri() {
            return Uri.parse(getUrl());
        }

        @Override
        public String toString() {
            return StreamEntry.class.getSimpleName()
                    + ":" + getUri().getPath()
                    + ", mime=" + getMimeType()
                    + ", length=" + getLength();
        }

        /**
         * Reads from start to the end of the source. Long.MAX_VALUE is the no-limit value, which
         * the live branch also requires.
         */
        public InputStream openStream(long start) {
            return openStream(start, Long.MAX_VALUE);
        }

        /**
         * For a live source, only start 0 with length Long.MAX_VALUE is accepted; anything else
         * throws IllegalArgumentException. For a seekable source it returns null when the source
         * gives no stream. Otherwise it returns a LimitedInputStream, capped at length when length
         * is below the source size. Example: size 1000, start 900 and length 100 give a limit of
         * 100.
         */
        public InputStream openStream(long start, long length) {
            Log.v(null, "getInputStream: start=" + start + ", length=" + length);

            if (isLive()) {
                if (start != 0 || length != Long.MAX_VALUE) {
                    throw new IllegalArgumentException("Live Stream does not support seek");
                }
                // always from start and infinite length
                return source.openStream();
            } else {

                // The player opens a stream more than once at a time, so the seek and the open
                // that takes its stream are done together.
                InputStream input;
                synchronized (source) {
                    source.seekTo(start);
                    input = source.openStream();
                }
                if (input == null)
                    return input;

                // limit the input stream
                LimitedInputStream limited = new LimitedInputStream(input);
                // A request that reaches the size, such as a whole-file read, leaves the stream
                // unlimited.
                if (length < getLength()) {
                    limited.setLimit(length);
                }

                return limited;
            }
        }

    }

    /**
     * NanoHTTPD subclass that answers each request from the enclosing streamer's map of streams.
     */
    private class ProxyServer extends NanoHTTPD {
        public ProxyServer(int port) {
            super(port);
        }

        /**
         * Only GET is served; HEAD and every other method get 405. A null response falls back to
         * NanoHTTPD's default handling.
         */
        @Override
        public Response serve(IHTTPSession session) {
            Log.d(TAG, session.getMethod() + " " + session.getUri()
                    + ":headers[" + session.getHeaders().toString() + "]"
                    + ", params[" + session.getParms().toString() + "] ");

            Response response = null;
            switch (session.getMethod()) {
                case GET:
                    response = serveStream(session);
                    break;
                default:
                    response = newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, "text/plain", session.getMethod().toString() + " not allowed");
                    break;
            }
            if (response == null) {
                response = super.serve(session);
            }

            logResponse(response);

            return response;
        }

        /** NanoHTTPD has no getter for the whole header map, so the headers set here are logged. */
        private Response logResponse(Response response) {
            if (response != null) {
                Log.d(TAG, response.getStatus().toString() + ":headers[Accept-Ranges=" + response.getHeader("Accept-Ranges")
                        + ", Content-Range=" + response.getHeader("Content-Range") + "]");
            }
            return response;
        }

        private Response serveStream(IHTTPSession session) {
            // The request path must match a stored key exactly.
            StreamEntry entry = streams.get(session.getUri());
            if (entry == null) {
                Logger.error("[404] Stream not found : " + session.getUri());
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Stream not found.");
            }

            // The response is made once the range is known and the stream opened, since its body
            // and length are given when it is made.
            Response res;
            InputStream input = null;

            if (entry.isLive()) {
                // A live entry ignores any Range header and always starts at byte 0.
                input = entry.openStream();

                // Streaming live stream with chunked encoding and infinite length
                res = newChunkedResponse(Response.Status.OK, entry.getMimeType(), input);
                res.addHeader("Accept-Ranges", "none");
            } else {

                // NanoHTTPD stores header names in lower case, hence "range".
                String byteRanges = session.getHeaders().get("range");
                long start = 0L;

                // Read before parsing, because open-ended and suffix ranges are measured from it.
                long fileLen = entry.getLength();
                long len;
                long end;

                // open from start if no Ranges or '0-'
                if (byteRanges != null) {
                    // Range units other than bytes are refused with 416.
                    if (!byteRanges.startsWith("bytes=")) {
                        return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", Response.Status.RANGE_NOT_SATISFIABLE.toString());
                    }
                    // Only a single range is parsed. Example: "bytes=100-199" gives start 100, end
                    // 199, len 100; "bytes=100-" runs to fileLen - 1; "bytes=-100" is the last 100.
                    String[] ranges = byteRanges.substring(6).split("-");
                    try {
                        // An empty first part marks a suffix range. start stays 0 until it is
                        // fixed below.
                        if (ranges.length > 0 && !ranges[0].isEmpty())
                            start = Long.parseLong(ranges[0]);
                        if (ranges.length > 1)
                            end = Long.parseLong(ranges[1]);
                        else
                            end = Long.MAX_VALUE;
                    } catch (NumberFormatException e) {
                        return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, "text/plain", Response.Status.RANGE_NOT_SATISFIABLE.toString());
                    }
                    // In a suffix range, end holds a byte count. Example: fileLen 1000 and
                    // "bytes=-100" give start 900, then end is clamped to 999 and len is 100. A
                    // count larger than fileLen starts at 0.
                    if (ranges.length > 1 && ranges[0].isEmpty()) {
                        start = Math.max(0, fileLen - end);
                        end = Long.MAX_VALUE;
                    }

                    // open-ended range, or one past the file's end, runs to the last byte
                    if (end >= fileLen)
                        end = fileLen - 1;
                    // Example: fileLen 1000 and "bytes=500-" give end 999 and len 500.
                    len = (end - start) + 1;
                } else {
                    // With no Range the whole file is sent. len equal to fileLen means no
                    // Content-Range is added below.
                    end = Long.MAX_VALUE;
                    len = fileLen;
                }

                // Seeks the source to start and caps the stream at len bytes.
                input = entry.openStream(start, len);

                // The length given here is sent as Content-Length.
                res = newFixedLengthResponse(Response.Status.OK, entry.getMimeType(), input, len);
                // Asks the client to close the connection after this body.
                res.addHeader("Connection", "close");

                // Handles byte range requests
                res.addHeader("Accept-Ranges", "bytes");

                // Any body shorter than the file becomes 206 with a Content-Range such as "bytes
                // 900-999/1000". A request like "bytes=0-" stays 200.
                if (len < fileLen) {
                    res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLen);
                    res.setStatus(Response.Status.PARTIAL_CONTENT);
                }
            }

            // A null stream from either branch turns into a 500, and the response built above is
            // dropped.
            if (input == null) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "IO Error");
            }

            return res;
        }
    }

}
