package video.videoplayer.hdplayer.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * A non-empty folder that holds a .nomedia marker, recorded by the library scan (which does not
 * list its videos).
 */
public class NoMediaFolder extends RealmObject {
    /**
     * The path is the key, so each folder is recorded once, and it may not be null.
     */
    @Required
    @PrimaryKey
    public String _path;
}
