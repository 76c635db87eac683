/* Stand-in for Realm's io.realm.RealmObject on the JVM host: the base of stored model classes.
 * "Managed" objects are the store's own rows (see io.realm.Realm); copies made with `new` or
 * Realm.copyFromRealm are unmanaged. */
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** Transient: neither Gson nor Java serialization carries it, so every copy starts unmanaged. */
    transient boolean managed;

    public final boolean isManaged() {
        return managed;
    }

    /** Removes this row from the store; only inside a write transaction. */
    public final void deleteFromRealm() {
        Realm.checkWrite();
        // Realm throws IllegalArgumentException here instead.
        if (!managed) throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        Realm.remove(this);
    }
}
