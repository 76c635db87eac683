package video.videoplayer.hdplayer.brett;

import android.content.Context;

import video.videoplayer.hdplayer.util.AdsSetup;

/**
 * Makes sure the app-wide SDK setup has run before a screen loads its ads; the Application skips
 * it in the ad SDK's own process, and it runs once per process.
 */
public class AppInitializer {
    /**
     * The application context is passed so the setup keeps no reference to the calling screen.
     */
    public static void init(Context context) {
        AdsSetup.init(context.getApplicationContext());
    }
}
