/* Stand-in for Realm's io.realm.RealmChangeListener on the JVM host: called after a committed write
 * changed the rows of the watched results' model class. */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
