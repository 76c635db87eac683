/*
 * Reads an ad-set record once from a Firebase Realtime Database snapshot. It converts the record
 * to a model and caches it as JSON in the shared preferences under the ad-set key. After the first
 * result the listener detaches itself. Conversion failures and cancellation are silently ignored,
 * leaving any earlier cached value in place.
 */
package video.videoplayer.hdplayer;

import com.google.gson.Gson;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import video.videoplayer.hdplayer.model.AdSetModel;

class AdSetListener implements com.google.firebase.database.ValueEventListener {
    final HomeActivity activity;

    AdSetListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            AdSetModel model = dataSnapshot.getValue(AdSetModel.class);
            AppPreferences.putString(AppPreferences.adsetKey, new Gson().toJson(model));
        } catch (Exception ignore) {
        }
        // One-shot read: detach after the first result.
        dataSnapshot.getRef().removeEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
