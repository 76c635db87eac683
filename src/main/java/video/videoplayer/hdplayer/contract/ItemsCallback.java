package video.videoplayer.hdplayer.contract;

import android.support.v4.util.SimpleArrayMap;

import io.realm.RealmModel;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Changes of a list of RealmModel items: the rows inserted (by position), the positions removed,
 * the whole list loaded anew, and the rows changed (by position).
 */
public interface ItemsCallback<T extends RealmModel> {
    void onItemsInserted(LinkedHashMap<Integer, T> inserted);

    void onItemsRemoved(List<Integer> positions);

    void onItemsLoaded(List<T> items);

    void onItemsChanged(SimpleArrayMap<Integer, T> changed);
}
