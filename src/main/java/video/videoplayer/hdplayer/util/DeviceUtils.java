/*
 * Static helpers that read device facts from the application's resources and system services:
 * system bar heights, orientation, locale language, Wi-Fi state, screen size and the Firebase
 * token. The bar heights are read once and cached in static fields that start at -1 for "not read
 * yet". getNavigationBarHeight asks hasNavigationBar, which uses getStatusBarHeight as its
 * threshold, then picks the portrait or landscape height through isPortrait. Every method reaches
 * the system through MyApplication.getInstance(), so that instance must exist before any call.
 */
package video.videoplayer.hdplayer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.firebase.iid.FirebaseInstanceId;

import video.videoplayer.hdplayer.MyApplication;

public class DeviceUtils {

    /**
     * -1 means not read yet; after the first read each field holds a pixel height, or 0 when the
     * bar is absent or the lookup failed.
     */
    private static int statusBarHeight = -1;
    private static int navigationBarHeight = -1;
    private static int navigationBarHeightLandscape = -1;

    public static int getNavigationBarHeight(WindowManager windowManager) {
        // Both navigation heights are read together; if either is still negative, both are read
        // again.
        if (navigationBarHeight < 0 || navigationBarHeightLandscape < 0) {
            // Zeroed before the try, so a device without a navigation bar, or any exception below,
            // caches 0 and later calls skip the lookup.
            navigationBarHeight = 0;
            navigationBarHeightLandscape = 0;

            try {
                Resources resources = MyApplication.getInstance().getResources();

                if (hasNavigationBar(windowManager)) {
                    // getIdentifier looks the platform dimension up by name and returns 0 when
                    // there is none, which the > 0 check turns into a height of 0.
                    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        navigationBarHeight = resources.getDimensionPixelSize(resourceId);
                    }

                    int resourceId2 = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    if (resourceId2 > 0) {
                        navigationBarHeightLandscape = resources.getDimensionPixelSize(resourceId2);
                    }
                }
            } catch (Exception e) {
            }
        }

        // Orientation is checked on every call, so one cached pair serves both portrait and
        // landscape.
        return isPortrait() ? navigationBarHeight : navigationBarHeightLandscape;
    }

    public static String getFirebaseToken() {
        try {
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            // On failure this returns the four-letter text "null", not a null reference, so
            // callers always get a string.
            return "null";
        }
    }

    public static int getStatusBarHeight() {
        // Same read-once scheme as the navigation heights: set to 0 first, so a failed lookup is
        // not retried.
        if (statusBarHeight < 0) {
            statusBarHeight = 0;

            try {
                Resources resources = MyApplication.getInstance().getResources();

                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
            }
        }

        return statusBarHeight;
    }

    public static boolean isKoreanLocale() {
        String language = null;

        try {
            Resources resources = MyApplication.getInstance().getResources();

            // Reads from a copy of the current configuration, so the resources' own configuration
            // is left alone.
            Configuration configuration = new Configuration(resources.getConfiguration());

            // From API 24 the configuration holds a locale list whose first entry is the primary
            // one; older versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = configuration.getLocales().get(0).getLanguage();
            } else {
                language = configuration.locale.getLanguage();
            }
        } catch (Exception e) {
        }

        // An exception or an empty language falls back to "en", so the result is false instead of
        // a crash.
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        language = language.toLowerCase();

        return (TextUtils.equals(language, "ko"));
    }


    public static boolean isPortrait() {
        Resources resources = MyApplication.getInstance().getResources();

        int orientation = resources.getConfiguration().orientation;

        // Any other orientation, landscape included, makes getNavigationBarHeight return the
        // landscape height.
        return (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == 7);
    }


    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Before API 23 the Wi-Fi NetworkInfo is asked for by type; from 23 the network list is
        // scanned and the first network of Wi-Fi type decides the answer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return networkInfo.isConnected();
        } else {
            Network[] networks = connectivityManager.getAllNetworks();

            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return networkInfo.isConnected();
                }
            }
        }

        // Reached only on API 23 and later, when no listed network is of Wi-Fi type.
        return false;
    }


    public static boolean hasNavigationBar(WindowManager windowManager) {
        // compares the real display size with the usable size
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole display, system bars included, while getMetrics covers
        // only the area the app can use; their difference is the space the bars take.
        display.getRealMetrics(realDisplayMetrics);
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // A bar counts as present only when a size gap exceeds the status bar height. Example:
        // real 1080x1920, usable 1080x1794, status bar 63: the height gap is 126 > 63, so true; a
        // gap of 63 or less gives false.
        boolean hasNavigationBar = ((realWidth - displayWidth) > DeviceUtils.getStatusBarHeight() ||
                (realHeight - displayHeight) > DeviceUtils.getStatusBarHeight());
        return hasNavigationBar;
    }

    public static Point getScreenSize() {
        // getSize gives the app-usable size, which can be smaller than the real metrics used in
        // hasNavigationBar.
        Display display = ((WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }
}
