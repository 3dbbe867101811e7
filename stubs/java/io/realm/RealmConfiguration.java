// Stand-in for Realm's io.realm.RealmConfiguration (the Realm library can't be had here), written
// from the app's calls. Every configuration built here names the same default store.
package io.realm;

import android.content.Context;

public class RealmConfiguration {

    static final String DEFAULT_NAME = "default.realm";

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
        }

        /** The in-memory store has no schema versions, so there is never anything to migrate. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(DEFAULT_NAME);
        }
    }
}
