package video.videoplayer.hdplayer.util;

import android.graphics.Bitmap;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.renlera.medialibrary.FFPicture;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.logging.Logger;

/**
 * Video thumbnails: a frame at the video's resume point, grabbed through FFmpeg one at a time off
 * the main thread and kept as a PNG file in the cache folder, one per video and position.
 */
public class ThumbnailLoader {
    private static final ThumbnailLoader instance = new ThumbnailLoader();
    private static final int THUMB_WIDTH = 320;

    /**
     * A single thread makes thumbnails one at a time. Two requests for the same file never write
     * its temporary file together.
     */
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    private ThumbnailLoader() {
    }

    public static ThumbnailLoader getInstance() {
        return instance;
    }

    private File getCacheDir() {
        return new File(MyApplication.getInstance().getCacheDir(), "thumbs");
    }

    private File getThumbFile(String path, long positionSec, boolean fromLocal) {
        // The prefix keeps a local and a remote video with the same path apart. The position is
        // part of the key, so a new resume point gives a new file, and older files stay until
        // clearCache.
        String key = (fromLocal ? "local:" : "remote:") + path + "@" + positionSec;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // %032x pads to 32 hex digits, so a digest starting with zero bytes keeps its full
            // length.
            return new File(getCacheDir(), String.format("%032x", new BigInteger(1, digest)) + ".png");
        } catch (Exception e) {
            // The fallback name comes from hashCode, so two keys can share a file.
            return new File(getCacheDir(), Integer.toHexString(key.hashCode()) + ".png");
        }
    }

    /**
     * The cached thumbnail of the video at that position, or null when there is none yet.
     */
    public File getCachedThumb(String path, long positionSec, boolean fromLocal) {
        File file = getThumbFile(path, positionSec, fromLocal);
        // An empty file counts as no thumbnail.
        return file.isFile() && file.length() > 0 ? file : null;
    }

    /**
     * Makes the thumbnail; the callback gets (video path, thumbnail file path) on the main thread,
     * and nothing when no frame could be read.
     */
    public Subscription loadThumb(String path, long positionSec, boolean fromLocal, Action1<Pair<String, String>> callback) {
        // makeThumb returns null when no frame was read; the filter drops it, so the callback is
        // not called. Errors go to the logger.
        return Observable.fromCallable(() -> makeThumb(path, positionSec, fromLocal))
                .filter(file -> file != null)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> callback.call(new Pair<>(path, file.getPath())), Logger::logException);
    }

    private File makeThumb(String path, long positionSec, boolean fromLocal) {
        File file = getThumbFile(path, positionSec, fromLocal);
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        Bitmap bitmap = null;
        try {
            // A negative position is treated as 0.
            bitmap = new FFPicture(path).genThumbnailAtSeconds(THUMB_WIDTH, 0, Math.max(positionSec, 0));
            if (bitmap == null) {
                return null;
            }
            File dir = getCacheDir();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // The PNG is written to a temporary file and then renamed. A half-written file is
            // therefore never taken as cached. A failed rename returns null and leaves the
            // temporary file behind.
            File tmp = new File(dir, file.getName() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return tmp.renameTo(file) ? file : null;
        } catch (Throwable e) {
            Logger.logException(e);
            return null;
        } finally {
            // The bitmap is recycled on every path once the PNG is written; only the file is
            // passed on.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Deletes every cached thumbnail.
     */
    public void clearCache() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // This also removes leftover temporary files. Failed deletes are ignored.
                file.delete();
            }
        }
    }
}
