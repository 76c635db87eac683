package video.videoplayer.hdplayer;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;

import video.videoplayer.hdplayer.model.VersionModel;

/**
 * Reads a VersionModel from a Firebase snapshot and hands it to HomeActivity's update check.
 */
class VersionListener implements com.google.firebase.database.s {
    final HomeActivity activity;

    VersionListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(a_2 dataSnapshot) {
        try {
            VersionModel model = dataSnapshot.a(VersionModel.class);
            activity.checkForUpdate(model);
        } catch (Exception ignore) {
        }
        // One-shot read: detach after the first result.
        dataSnapshot.b().b(this);
    }

    @Override
    public void a(b_2 databaseError) {
    }
}
