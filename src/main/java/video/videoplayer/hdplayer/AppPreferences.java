/*
 * Static access to the app's default shared preferences, keyed by the string constants below.
 * Typed getters return the caller's default when a key is absent. Every setter writes through
 * commit(), so the write reaches storage before the call returns. Sort order and version counters
 * are stored as plain strings (an enum name, or "<version>/<count>") and parsed back on read.
 * Every access goes through the application singleton, so it needs MyApplication.onCreate to have
 * run first.
 */
package video.videoplayer.hdplayer;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import video.videoplayer.hdplayer.fragment.BaseFileFragment;

public class AppPreferences {

    /**
     * Holds the Gson JSON of the ad-set model that the ad-set listener writes; the other constants
     * below are the key names for the remaining settings.
     */
    public static String adsetKey = "adset";

    public static String removableStorageKey = "removable_storage";
    public static String lteEnableKey = "lte_enable";
    public static String ignoreUpdateKey = "ignore_update";
    public static String passwordKey = "password";

    public static String showLocalThumbKey = "show_local_thumb";
    public static String showNetworkThumbKey = "show_network_thumb";

    public static String versionKey = "version";

    public static String autoNextKey = "auto_next";
    public static String continueKey = "continue";

    public static String suiFixKey = "sui_fix";
    public static String subtitleAlignKey = "subtitle_align";
    public static String subtitleBottomMarginKey = "subtitle_bottom_margin";
    public static String subtitleSizeKey = "subtitle_size";
    public static String subtitleColorKey = "subtitle_color";
    public static String autoHideControllerKey = "auto_hide_controller";
    public static String showTouchPointerKey = "show_touch_pointer";
    public static String scrDirKey = "scr_dir";
    public static String speedKey = "speed";
    public static String seekIntervalKey = "seek_interval";
    public static String brightKey = "bright";
    public static String fitTypeKey = "fit_type";

    public static String enableOpenglRenderKey = "enable_opengl_render";
    public static String decoderTypeKey = "decoder_type";

    public static String showSubKey = "show_sub";
    public static String codecKey = "codec";
    public static String subStyleKey = "sub_style";
    public static String subOutlineKey = "sub_outline";

    public static String sortTypeKey = "sort_type";

    public static String reviewLikeKey = "review_like";
    public static String reviewDislikeKey = "review_dislike";
    public static String showReviewCountKey = "show_review_count";

    public static String showMovieCountKey = "show_movie_count";
    public static String ptrEnableKey = "ptr_enable";


    public static String popupPosKey = "popup_pos";
    public static String popupWidthKey = "popup_w";

    public static void clearAll() {
        // Removes every key in the default preferences, including the ad-set cache and version
        // counters, and blocks until the write completes.
        getPreferences().edit().clear().commit();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    private static SharedPreferences getPreferences() {
        // Resolved on each call from the application instance; this returns nothing usable if
        // MyApplication.getInstance() is still null.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
    }

    // Stores "<versionName>/<count>", resetting the count when the app version changes.
    public static void incrementVersionCount(String mKey) {
        String vc = getString(mKey, null);
        String v = MyApplication.getInstance().getVersionName();
        if (vc == null) {
            putString(mKey, v + "/" + 1);
        } else {
            // For example, stored "1.2.0/4" with current version "1.2.0" becomes "1.2.0/5", while
            // current version "1.3.0" becomes "1.3.0/1"; the version comparison ignores case.
            String[] parts = vc.split("/");
            if (v.equalsIgnoreCase(parts[0])) {
                putString(mKey, v + "/" + (Integer.parseInt(parts[1]) + 1));
            } else {
                putString(mKey, v + "/" + 1);
            }
        }
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public static void putFloat(String key, float value) {
        getPreferences().edit().putFloat(key, value).commit();
    }

    public static BaseFileFragment.SortOrder getSortType(){
        // With nothing stored this yields DATEDESC; valueOf throws IllegalArgumentException when
        // the stored name matches no constant, since no fallback is applied here.
        return BaseFileFragment.SortOrder.valueOf(getPreferences().getString(sortTypeKey, BaseFileFragment.SortOrder.DATEDESC.name()));

    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    /** The constant stored by name under the key; the default when none, or no constant, is stored. */
    public static <E extends Enum<E>> E getEnum(String key, E defValue) {
        try {
            // getDeclaringClass gives the enum type itself even for constants with their own
            // bodies, so Enum.valueOf looks up names in the right type.
            return Enum.valueOf(defValue.getDeclaringClass(), getString(key, defValue.name()));
        } catch (RuntimeException e) {
            return defValue;
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getPreferences().getFloat(key, defValue);
    }

    public static void setSortType(BaseFileFragment.SortOrder sortType) {
        // Stores the constant's name so getSortType can map it back with valueOf.
        getPreferences().edit().putString(AppPreferences.sortTypeKey, sortType.name()).commit();
    }
}
