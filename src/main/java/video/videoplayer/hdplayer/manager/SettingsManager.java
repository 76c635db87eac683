package video.videoplayer.hdplayer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import video.videoplayer.hdplayer.MyApplication;
import video.videoplayer.hdplayer.R;

/**
 * The user's on/off settings, stored in the default SharedPreferences under the setting_* key
 * strings. A setting never changed reads as its default: pull-to-refresh, thumbnails, "resume"
 * and subtitles are on; the external codec and the system UI fix are off.
 */
public class SettingsManager {
    private static final SettingsManager instance = new SettingsManager();

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        return instance;
    }

    private static Context getContext() {
        return MyApplication.getInstance();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Only these four keys default to on; every other key, including an unknown one, defaults to
     * off.
     */
    private boolean getDefault(String key) {
        Context context = getContext();
        return key.equals(context.getString(R.string.setting_ptr))
                || key.equals(context.getString(R.string.setting_show_thumb))
                || key.equals(context.getString(R.string.setting_continue))
                || key.equals(context.getString(R.string.setting_show_subtitle));
    }

    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, getDefault(key));
    }

    public void setBoolean(String key, boolean value) {
        // apply() updates the in-memory values at once, so a following getBoolean sees the change;
        // the disk write happens later.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
