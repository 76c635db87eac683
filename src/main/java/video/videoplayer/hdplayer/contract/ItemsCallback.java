package video.videoplayer.hdplayer.contract;

import android.support.v4.util.SimpleArrayMap;

import io.realm.H;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result callbacks for asynchronous item loads, typed to H; each method delivers one result shape.
 */
public interface ItemsCallback<T extends H> {
    void onItemMapLoaded(LinkedHashMap<Integer, T> itemMap);

    void onIdsLoaded(List<Integer> ids);

    void onItemsLoaded(List<T> items);

    void onItemPairLoaded(SimpleArrayMap<Integer, T> idMap);
}
