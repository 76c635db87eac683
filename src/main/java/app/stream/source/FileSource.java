package app.stream.source;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** local file source */
public class FileSource extends Source {
    /**
     * Set on the first successful lookup. After that, resolveFile returns it without looking at
     * url again.
     */
    private File cachedFile = null;

    private InputStream stream = null;

    public FileSource(Context _context) {
        super(_context);
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getSize() {
        File file = resolveFile();
        if (file == null)
            return super.getSize();

        return file.length();
    }

    private File resolveFile() {
        String path = url;
        if (path == null)
            return null;

        if (cachedFile != null)
            return cachedFile;

        File file;
        if (path.startsWith("file://")) {
            path = url.substring(7);
        }

        file = new File(path);
        if (!file.exists()) {
            Log.w(null, "File not founds '" + path + "'");
            return null;
        }

        if (!file.isFile()) {
            Log.w(null, "'" + file.getName() + "' is not File");
            return null;
        }
        cachedFile = file;

        return file;
    }

    @Override
    public InputStream openStream() {

        File file = resolveFile();
        if (file == null)
            return null;

        // Closes the stream this source opened before, so only the latest one stays open.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.d("FileSource", "getInputStream(): " + file.getName() + ", position=" + position);
        try {
            stream = new BufferedInputStream(new FileInputStream(file));

            // Applies the position set by seekTo before the stream is handed out.
            if (position > 0)
                stream.skip(position);

            return stream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getMimeType() {
        return FileSource.getMimeType(url);
    }

    @Override
    public void start() {
        notifyResult(true, getMimeType(), null);
    }

    /**
     * Lookup table keyed by lower-case extension, filled once when the class loads.
     */
    static Map<String, String> mimeTypes = new HashMap<String, String>();
    static {
        mimeTypes.put("asf", "video/x-ms-asf");
        mimeTypes.put("asr", "video/x-ms-asf");
        mimeTypes.put("asx", "video/x-ms-asf");
        mimeTypes.put("wmv", "video/x-ms-wmv");
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("lsf", "video/x-la-asf");
        mimeTypes.put("lsx", "video/x-la-asf");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("movie", "video/x-sgi-movie");
        mimeTypes.put("mp2", "video/mpeg2");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mpa", "video/mpeg");
        mimeTypes.put("mpe", "video/mpeg");
        mimeTypes.put("mpeg", "video/mpeg");
        mimeTypes.put("mpg", "video/mpeg");
        mimeTypes.put("mpv2", "video/mpeg");
        mimeTypes.put("qt", "video/quicktime");
        mimeTypes.put("ts", "video/mp2t");
        mimeTypes.put("trp", "video/mp2t");
        mimeTypes.put("mkv", "video/x-matroska");
    }

    /**
     * Returns null when there is no dot or the extension is not listed. The match ignores case, so
     * "Movie.MKV" gives video/x-matroska. The dot is searched over the whole string, so anything
     * after the file name becomes part of the extension.
     */
    public static String getMimeType(String uri) {

        int lastDot = uri.lastIndexOf(".");
        if (lastDot < 0)
            return null;
        String ext = uri.substring(lastDot + 1).toLowerCase();

        return mimeTypes.get(ext);
    }

}
