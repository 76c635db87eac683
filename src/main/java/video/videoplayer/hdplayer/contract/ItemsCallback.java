package video.videoplayer.hdplayer.contract;

import android.support.v4.util.SimpleArrayMap;

import io.realm.RealmModel;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Result callbacks for asynchronous item loads, typed to RealmModel; each method delivers one result shape.
 */
public interface ItemsCallback<T extends RealmModel> {
    void onItemMapLoaded(LinkedHashMap<Integer, T> itemMap);

    void onIdsLoaded(List<Integer> ids);

    void onItemsLoaded(List<T> items);

    void onItemPairLoaded(SimpleArrayMap<Integer, T> idMap);
}
