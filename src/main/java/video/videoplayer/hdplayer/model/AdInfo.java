/*
 * Holds the settings for one ad slot: a key, a number used for ordering and an on/off flag.
 */
package video.videoplayer.hdplayer.model;

public class AdInfo {
    public String key;
    public int order;
    public boolean enable;

    @Override
    public String toString() {
        return "AdInfo{" +
                "key='" + key + '\'' +
                ", order=" + order +
                ", enable=" + enable +
                '}';
    }
}
