/* Stand-in for Realm's io.realm.annotations.Ignore on the JVM host: the field is neither stored, nor
 * copied into or out of the store, nor usable in queries. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
