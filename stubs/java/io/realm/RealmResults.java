/* Stand-in for Realm's io.realm.RealmResults on the JVM host: the managed rows a RealmQuery found,
 * as a read-only List. It re-runs its query when its Realm has seen a newer commit (at once off
 * Looper threads, on the change notification on Looper threads), so it stays live. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    final Realm realm;
    final Class<E> type;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long version;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.type = query.type;
        this.query = query;
        version = realm.version();
        rows = query.run();
    }

    private List<E> rows() {
        long now = realm.version();
        if (now != version) {
            version = now;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkOpen();
        realm.removeListener(this, listener);
    }

    /** Deletes every row in these results; only inside a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        Realm.checkWrite();
        List<E> doomed = query.run();
        for (E row : doomed) Realm.remove(row);
        rows = query.run();
        return !doomed.isEmpty();
    }
}
