package video.videoplayer.hdplayer.util;

import android.net.Uri;
import android.preference.PreferenceManager;

import video.videoplayer.hdplayer.MyApplication;

/**
 * Keeps the document tree URI the user granted for the removable storage (SD card); FileUtils2
 * reads it to write there.
 */
public class StorageHelper {
    static final String treeUriKey = "sd_tree_uri";

    public static void saveTreeUri(Uri uri) {
        PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit()
                .putString(treeUriKey, uri != null ? uri.toString() : null).apply();
    }

    static Uri getTreeUri() {
        String uri = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).getString(treeUriKey, null);
        return uri != null ? Uri.parse(uri) : null;
    }
}
