package video.videoplayer.hdplayer.util;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import video.videoplayer.hdplayer.R;

/**
 * Starts the ad SDK once per process, with the app's AdMob id.
 */
public class AdsSetup {
    /**
     * Guarded by the class lock through the synchronized init. It is set only after initialize
     * returns, so a call that throws lets a later call try again.
     */
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        MobileAds.initialize(context, context.getString(R.string.admob_app_id));
        initialized = true;
    }
}
