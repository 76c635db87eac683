package video.videoplayer.hdplayer.util;

import android.net.Uri;

import video.videoplayer.hdplayer.AppPreferences;

/**
 * Keeps the document tree URI the user granted for the removable storage (SD card); FileUtils
 * reads it to write there.
 */
public class StorageHelper {
    /**
     * The key is package-private so FileUtils, in the same package, reads the same preference.
     */
    static final String treeUriKey = "sd_tree_uri";

    public static void saveTreeUri(Uri uri) {
        // A null URI is stored as null, so getTreeUri then returns null as if nothing was granted.
        AppPreferences.putString(treeUriKey, uri != null ? uri.toString() : null);
    }

    static Uri getTreeUri() {
        String uri = AppPreferences.getString(treeUriKey, null);
        return uri != null ? Uri.parse(uri) : null;
    }
}
