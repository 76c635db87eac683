/* Stand-in for Realm's io.realm.RealmModel on the JVM host: the marker interface of classes that
 * the store (io.realm.Realm) keeps. */
package io.realm;

public interface RealmModel {
}
