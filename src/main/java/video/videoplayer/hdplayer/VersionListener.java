/*
 * Reads a version record once from a Firebase Realtime Database snapshot and passes it to the home
 * activity's update check. The listener then detaches itself. Exceptions from conversion or the
 * check, and cancellation, are ignored.
 */
package video.videoplayer.hdplayer;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import video.videoplayer.hdplayer.model.VersionModel;

class VersionListener implements com.google.firebase.database.ValueEventListener {
    final HomeActivity activity;

    VersionListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            VersionModel model = dataSnapshot.getValue(VersionModel.class);
            activity.checkForUpdate(model);
        } catch (Exception ignore) {
        }
        // One-shot read: detach after the first result.
        dataSnapshot.getRef().removeEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
