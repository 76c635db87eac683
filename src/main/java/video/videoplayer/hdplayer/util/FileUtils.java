package video.videoplayer.hdplayer.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

import video.videoplayer.hdplayer.MyApplication;

public class FileUtils {

    /**
     * Whether the storage permission is held (read access, the one the permission result checks).
     */
    public static boolean hasPermission() {
        return ContextCompat.checkSelfPermission(MyApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Makes sure the download folder (network subtitles are fetched there) exists.
     */
    public static void init() {
        getDownloadDirectory();
    }

    /**
     * Images go under the pictures folder, everything else under the podcasts folder.
     */
    public static File getMediaDirectory(boolean isImage) {
        return (isImage ? getAppDirectory(Environment.DIRECTORY_PICTURES) : getAppDirectory(Environment.DIRECTORY_PODCASTS));
    }


    public static File[] getExternalCacheDirs2() {
        return MyApplication.getInstance().getExternalCacheDirs();
    }

    public static File getDownloadDirectory() {
        return getAppDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Deletes only direct children; listFiles returns null when the folder is missing or
     * unreadable.
     */
    public static void clearDownloads() {
        File[] files = getDownloadDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    // falls back to a folder on external storage when the app's external files dir is unavailable
    public static File getAppDirectory(String dir) {
        File mediaDir = MyApplication.getInstance().getExternalFilesDir(dir);

        if (mediaDir != null && mediaDir.isDirectory() && mediaDir.exists()) {
            return mediaDir;
        }

        File appDataDir = new File(Environment.getExternalStorageDirectory(), "FxPlayer");

        // mkdir results are not checked, so the returned folder may still not exist.
        if (!appDataDir.isDirectory() || !appDataDir.exists()) {
            appDataDir.mkdir();
        }

        File mediaDir2 = new File(appDataDir, dir);

        if (!mediaDir2.isDirectory() || !mediaDir2.exists()) {
            mediaDir2.mkdir();
        }

        return mediaDir2;
    }


}
