/* Stand-in for Realm's io.realm.Case on the JVM host: case sensitivity of RealmQuery's string
 * conditions. */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
