/*
 * Holds the AdInfo settings of one placement for two networks, stored as admob and fab.
 */
package video.videoplayer.hdplayer.model;

public class AdTypeInfo {
    public AdInfo admob;
    public AdInfo fab;

    @Override
    public String toString() {
        return "AdTypeInfo{" +
                "admob=" + admob +
                " fab=" + fab +
                '}';
    }
}
