// Stand-in for Realm's io.realm.annotations.PrimaryKey (the Realm library can't be had here),
// written from the app's calls. A marker only: the in-memory store does not enforce uniqueness.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
