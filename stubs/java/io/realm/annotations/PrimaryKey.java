/* Stand-in for Realm's io.realm.annotations.PrimaryKey on the JVM host: marks the field whose value
 * identifies a row; Realm.copyToRealmOrUpdate replaces the row with an equal key. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
