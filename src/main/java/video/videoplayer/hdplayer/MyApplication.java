/*
 * Process-wide application object that exposes itself through a static getInstance. onCreate sets
 * the instance, then sets up crash reporting, settings, screen density and ads, and finally loads
 * the ffmpeg native libraries. The libraries come from either a user-supplied file or the bundled
 * build. The class also keeps a map of FTP, WebDAV and SMB clients keyed by network type name.
 * Those clients are rebuilt together on demand and destroyed together. Other helpers show toasts
 * from any thread, open the browser or store page, and relaunch the process.
 */
package video.videoplayer.hdplayer;

import android.support.multidex.MultiDexApplication;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.ads.AudienceNetworkAds;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.renlera.medialibrary.FFMediaCodec;

import video.videoplayer.hdplayer.settings.AppSettings;
import video.videoplayer.hdplayer.logging.Logger;
import video.videoplayer.hdplayer.logging.PlaybackStats;
import video.videoplayer.hdplayer.manager.SettingsManager;
import video.videoplayer.hdplayer.manager.network.FtpClient;
import video.videoplayer.hdplayer.manager.network.NetworkClient;
import video.videoplayer.hdplayer.manager.network.SmbClient;
import video.videoplayer.hdplayer.manager.network.WebDavClient;
import video.videoplayer.hdplayer.model.NetworkConfig;
import video.videoplayer.hdplayer.util.AdsSetup;
import video.videoplayer.hdplayer.util.DensityUtils;
import video.videoplayer.hdplayer.util.DeviceUtils;

public class MyApplication extends MultiDexApplication {

    public static String AD_KEY_FAN_LOCAL_LIST = "YOUR_FB_NATIVE_PLACEMENT_ID";
    public static String AD_KEY_FAN_EXIT = "YOUR_FB_EXIT_NATIVE_PLACEMENT_ID";
    public static String AD_KEY_FAN_NETWORK = "YOUR_FB_NETWORK_NATIVE_PLACEMENT_ID";
    public static String fbInterstitialId = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    public static String fbBannerId = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String admobBannerId = "YOUR_ADMOB_BANNER_ID";
    public static String admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String admobRewardedId = "YOUR_ADMOB_REWARDED_ID";

    public static String AD_KEY_ADMOB_LOCAL_LIST = "YOUR_ADMOB_NATIVE_ID";
    public static String AD_KEY_ADMOB_EXIT = "YOUR_ADMOB_EXIT_NATIVE_ID";
    public static String AD_KEY_ADMOB_NETWORK = "YOUR_ADMOB_NETWORK_NATIVE_ID";

    /**
     * Assigned in onCreate; getInstance returns null before then, and the preference helpers
     * depend on it.
     */
    private static MyApplication instance;
    /**
     * Keys are NetworkConfig.NetworkType names, e.g. "FTP", "WEBDAV", "SMB".
     */
    private Map<String, NetworkClient> networkClients = new HashMap<>();

    public static MyApplication getInstance() {
        return instance;
    }

    // Prefers a user-supplied ffmpeg build from the files dir, falling back to the bundled one.
    private void loadCodecLibrary() {
        // The codec-select setting chooses external files; files that are absent or empty are not
        // tried.
        if (SettingsManager.getInstance().getBoolean(getString(R.string.setting_codec_select))) {
            List<File> files = new ArrayList<>();

            File x64 = new File(getFilesDir().getAbsolutePath() + "/libffmpeg-armebi-x64.so");
            if (x64.exists() && x64.length() > 0) {
                files.add(x64);
            }

            File x86 = new File(getFilesDir().getAbsolutePath() + "/libffmpeg-armebi-x86.so");
            if (x86.exists() && x86.length() > 0) {
                files.add(x86);
            }

            if (files.size() > 0) {
                // Tries the x64 file first, then x86; the first successful System.load ends the
                // loop.
                for (int i = 0; i < files.size(); i++) {
                    try {
                        System.load(files.get(i).getPath());
                        Logger.debug("load external library");
                        break;
                    } catch (UnsatisfiedLinkError e) {
                        // Falls back only after the last candidate fails. It also clears the
                        // setting, so the next launch goes straight to the bundled library.
                        if (i == files.size() - 1) {
                            Toast.makeText(this, R.string.codec_invalid_msg, Toast.LENGTH_LONG).show();
                            Logger.debug("load internal library - 3");
                            SettingsManager.getInstance().setBoolean(getString(R.string.setting_codec_select), false);
                            System.loadLibrary("ffmpeg");
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.codec_invalid_msg, Toast.LENGTH_LONG).show();
                Logger.debug("load internal library - 1");
                SettingsManager.getInstance().setBoolean(getString(R.string.setting_codec_select), false);
                System.loadLibrary("ffmpeg");
            }
        } else {
            Logger.debug("load internal library - 2");
            System.loadLibrary("ffmpeg");
        }
        // The JNI bridge is loaded after whichever ffmpeg build was chosen. initFFmpeg then runs
        // once both libraries are in place.
        System.loadLibrary("ffmpegjni");
        FFMediaCodec.initFFmpeg();
    }

    /**
     * Records an app event (category, action, label) in the crash reporter's log, the app's event
     * trail.
     */
    public void logEvent(String category, String action, String label) {
        Crashlytics.log(Log.INFO, category, action + ": " + label);
    }

    public void noopVarargs(String... aaa) {

    }

    public void noopString(String temp) {

    }

    public void closeNetworkClients() {
        // Destroys each client and then empties the map, so the next getNetworkClient call creates
        // fresh instances.
        for (String key : networkClients.keySet()) {
            NetworkClient client = networkClients.get(key);
            if (client != null) {
                client.destroy();
            }
        }
        networkClients.clear();
    }

    public void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checks that some activity can handle the URL before starting it. This avoids
        // ActivityNotFoundException and reports the failure with a toast instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Crashlytics.log(Log.ERROR, "openBrowser", "fail");
            Crashlytics.logException(new ActivityNotFoundException());
            showToast(getString(R.string.external_browser_err_msg));
        }
    }

    public void initNetworkClients() {
        networkClients.put(NetworkConfig.NetworkType.FTP.name(), new FtpClient());
        networkClients.put(NetworkConfig.NetworkType.WEBDAV.name(), new WebDavClient());
        networkClients.put(NetworkConfig.NetworkType.SMB.name(), new SmbClient());
    }

    public void showToast(String msg) {
        try {
            // Toasts need the main looper; other threads post the toast to a main-thread Handler.
            // Any exception is swallowed.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(MyApplication.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show());
            }
        } catch (Exception ignore) {
        }
    }

    // Schedules a relaunch shortly after the current process is killed.
    public void restartApp() {
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        String mPendingIntentId = "sunday363";
        // The request code comes from the string's hashCode. FLAG_CANCEL_CURRENT replaces any
        // pending intent left by an earlier restart.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId.hashCode(), mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        // Fires 100 ms from now on the wall clock, which gives the process time to be killed
        // before the launch intent runs.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void openStorePage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses a market: URI for this package. Any failure, such as no app handling it, is
            // ignored.
            getInstance().startActivity(intent);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.setEnabled(false);
        Logger.debug("MyApplication onCreate");
        // Set before the rest of onCreate so that code reached from here, such as the preference
        // helpers, can find the application.
        instance = this;

        Fabric.Builder builder = new Fabric.Builder(this);
        builder.kits(new Crashlytics(), new CrashlyticsNdk());
        builder.debuggable(true);

        Fabric.with(builder.build());

        Crashlytics.setUserIdentifier(DeviceUtils.getFirebaseToken());
        PlaybackStats.reportAbi();
        AppSettings.init(this);
        DensityUtils.init(this);

        // Ad setup runs only in the main app process, not in the separate process that Audience
        // Network uses.
        if (!AudienceNetworkAds.isInAdsProcess(this)){
            AdsSetup.init(getApplicationContext());
        }
        // Runs last because it reads SettingsManager and may show a toast.
        loadCodecLibrary();
    }

    public boolean isRtl() {
        return getResources().getBoolean(R.bool.is_rtl);
    }

    public NetworkClient getNetworkClient(String type) {
        // A missing entry causes all three clients to be created and put into the map again. A
        // type outside FTP, WEBDAV and SMB still returns null.
        if (networkClients.get(type) == null)
            initNetworkClients();

        return networkClients.get(type);
    }

    public String getVersionName() {
        try {
            // Falls back to "1.0.0" when the package info cannot be read; incrementVersionCount
            // uses this value as the version prefix.
            return getInstance().getPackageManager().getPackageInfo(getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "getVersion", "fail");
            Crashlytics.logException(e);
            return "1.0.0";
        }
    }
}
