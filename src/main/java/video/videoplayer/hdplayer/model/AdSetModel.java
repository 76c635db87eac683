/*
 * Groups ad settings by placement, with one AdTypeInfo each for list, player, exit and network,
 * and each AdTypeInfo holds per-network AdInfo values.
 */
package video.videoplayer.hdplayer.model;

public class AdSetModel {
    public AdTypeInfo list;    // 리스트 페이지
    public AdTypeInfo player;    // 플레이어 페이지
    public AdTypeInfo exit;    // 종료 시
    public AdTypeInfo network;

    @Override
    public String toString() {
        return "AdSetModel{" +
                "list=" + list +
                ", exit=" + exit +
                ", network=" + network +
                '}';
    }
}
