package video.videoplayer.hdplayer;

import com.google.gson.Gson;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;

import video.videoplayer.hdplayer.model.AdSetModel;

/**
 * Stores the ad-set snapshot in preferences under adsetKey, serialized as a string.
 */
class AdSetListener implements com.google.firebase.database.s {
    final HomeActivity activity;

    AdSetListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        try {
            AdSetModel model = dataSnapshot.a(AdSetModel.class);
            AppPreferences.putString2(AppPreferences.adsetKey, new Gson().toJson(model));
        } catch (Exception ignore) {
        }
        // One-shot read: detach after the first result.
        dataSnapshot.b().b(this);
    }

    @Override
    public void a(b_2 databaseError) {
    }
}
