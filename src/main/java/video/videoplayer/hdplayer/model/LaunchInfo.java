package video.videoplayer.hdplayer.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The single row that records when the app was last launched (0 until the first launch ends).
 */
public class LaunchInfo extends RealmObject {
    /**
     * Every row gets key 0, so at most one LaunchInfo row can exist.
     */
    @PrimaryKey
    public int _id = 0;

    public long _lastLaunchTime;
}
