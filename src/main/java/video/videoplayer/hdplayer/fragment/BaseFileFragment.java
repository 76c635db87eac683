/*
 * Opens a Realm when the view is created, runs the subclass's query and registers one change
 * listener on the results; onDestroyView removes the listener and closes the Realm. The rows last
 * handed to the adapter are kept as detached copies. On each database change the fresh rows are
 * compared with those copies by lower-cased path, so the adapter gets precise updates instead of a
 * full rebind. reload and onResultsChanged both replace the detached copies before they call the
 * adapter.
 */
package video.videoplayer.hdplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import video.videoplayer.hdplayer.contract.ItemsCallback;
import video.videoplayer.hdplayer.model.VideoMetadata;
import video.videoplayer.hdplayer.settings.AppSettings;

/**
 * A list of library videos: the subclass queries them (in the saved sort order), and each change
 * to them in the database reaches the adapter's ItemsCallback as removed, inserted and changed
 * rows (or a full reset when the order changed), followed by onDataChanged.
 */
public abstract class BaseFileFragment extends Fragment {

    public enum SortOrder {NAMEASC, NAMEDESC, DATEASC, DATEDESC, ENJOYASC, ENJOYDESC}

    protected boolean secretMode;
    protected Realm realm;
    protected RealmResults<VideoMetadata> results;
    protected RecyclerView.Adapter adapter;

    /**
     * Detached copies of the rows the adapter was last given.
     */
    private List<VideoMetadata> shownItems = new ArrayList<>();
    /**
     * One listener instance is kept so that the same object can be removed in reload and
     * onDestroyView.
     */
    private final RealmChangeListener<RealmResults<VideoMetadata>> changeListener = changed -> onResultsChanged();

    protected abstract RealmResults<VideoMetadata> loadResults();

    public abstract void onDataChanged();

    public abstract String getDirPath();

    protected RecyclerView.Adapter getListAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        realm = AppSettings.getRealm();
        results = loadResults();
        results.addChangeListener(changeListener);
        // These copies are the baseline the first change is compared against.
        shownItems = realm.copyFromRealm(results);
    }

    @Override
    public void onDestroyView() {
        // Both fields are cleared so a late change notification or reload returns early once the
        // view is gone.
        if (results != null) {
            results.removeChangeListener(changeListener);
            results = null;
        }
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroyView();
    }

    /**
     * Queries again, in the sort order saved since, and shows the result.
     */
    public void reload() {
        // Before onViewCreated or after onDestroyView there is no Realm, so nothing is queried.
        if (realm == null) {
            return;
        }
        // The old query's listener is removed so that it no longer calls onResultsChanged
        // alongside the new one.
        if (results != null) {
            results.removeChangeListener(changeListener);
        }
        results = loadResults();
        results.addChangeListener(changeListener);
        shownItems = realm.copyFromRealm(results);
        // A reload is always sent as a full reset, without comparing against the previous rows.
        if (getListAdapter() instanceof ItemsCallback) {
            itemsCallback().onItemsLoaded(new ArrayList<>(shownItems));
        }
        onDataChanged();
    }

    @SuppressWarnings("unchecked")
    private ItemsCallback<VideoMetadata> itemsCallback() {
        return (ItemsCallback<VideoMetadata>) getListAdapter();
    }

    /**
     * The path is lower-cased, so two paths that differ only in letter case count as one row.
     * Every row with a null path shares the empty key.
     */
    private static String keyOf(VideoMetadata metadata) {
        return metadata._fullPath != null ? metadata._fullPath.toLowerCase() : "";
    }

    /**
     * A change to the row's toString text, played percent or modified date marks the row as
     * changed.
     */
    private static String contentOf(VideoMetadata metadata) {
        return metadata + "|" + metadata._playedPercent + "|" + metadata._modifiedDate;
    }

    /**
     * Example: old rows are [A,B,C] and new rows are [A,C,D]. B goes to removed as [1] and D to
     * inserted as {2:D}. The kept order is A,C on both sides, so only A and C are checked for
     * content changes. If the new rows were [C,A], the kept order would differ and the adapter
     * would get a full reset.
     */
    private void onResultsChanged() {
        if (realm == null || results == null) {
            return;
        }
        List<VideoMetadata> oldItems = shownItems;
        List<VideoMetadata> newItems = realm.copyFromRealm(results);
        // The copies are replaced before the callbacks run, so a reload they trigger starts from
        // the new rows.
        shownItems = newItems;

        if (getListAdapter() instanceof ItemsCallback) {
            ItemsCallback<VideoMetadata> callback = itemsCallback();

            Set<String> newKeys = new HashSet<>();
            for (VideoMetadata item : newItems) {
                newKeys.add(keyOf(item));
            }
            Map<String, VideoMetadata> kept = new HashMap<>();
            List<String> keptOrder = new ArrayList<>();
            // These are indexes into the old list, in ascending order.
            List<Integer> removed = new ArrayList<>();
            for (int i = 0; i < oldItems.size(); i++) {
                String key = keyOf(oldItems.get(i));
                if (newKeys.contains(key)) {
                    kept.put(key, oldItems.get(i));
                    keptOrder.add(key);
                } else {
                    removed.add(i);
                }
            }

            List<String> newKeptOrder = new ArrayList<>();
            // Keys are new-list positions. LinkedHashMap keeps them in ascending order.
            LinkedHashMap<Integer, VideoMetadata> inserted = new LinkedHashMap<>();
            for (int i = 0; i < newItems.size(); i++) {
                String key = keyOf(newItems.get(i));
                if (kept.containsKey(key)) {
                    newKeptOrder.add(key);
                } else {
                    inserted.put(i, newItems.get(i));
                }
            }

            if (!newKeptOrder.equals(keptOrder)) {
                // the rows that stay moved: no step by step update keeps their order
                callback.onItemsLoaded(new ArrayList<>(newItems));
            } else {
                // Only rows present in both lists can show up here, keyed by their new-list
                // position.
                SimpleArrayMap<Integer, VideoMetadata> changed = new SimpleArrayMap<>();
                for (int i = 0; i < newItems.size(); i++) {
                    VideoMetadata old = kept.get(keyOf(newItems.get(i)));
                    if (old != null && !contentOf(old).equals(contentOf(newItems.get(i)))) {
                        changed.put(i, newItems.get(i));
                    }
                }
                // Removals, which use old positions, are sent before insertions and changes, which
                // use new positions.
                if (!removed.isEmpty()) {
                    callback.onItemsRemoved(removed);
                }
                if (!inserted.isEmpty()) {
                    callback.onItemsInserted(inserted);
                }
                if (!changed.isEmpty()) {
                    callback.onItemsChanged(changed);
                }
            }
        }
        // Runs even when the adapter is not an ItemsCallback.
        onDataChanged();
    }
}
