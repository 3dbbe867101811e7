// Stand-in for Realm's io.realm.RealmObject (the Realm library can't be had here), written from
// the app's calls. Models extend it; objects made by Realm.createObject are "managed", i.e. kept in
// the in-memory store, until deleteFromRealm removes them.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object; null while unmanaged or after deletion. Transient for Gson. */
    transient Realm.Store realmStore;

    /** Removes this object from its store. Must be called inside a write transaction. */
    public void deleteFromRealm() {
        Realm.Store store = realmStore;
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm or was already deleted");
        }
        store.delete(this);
    }
}
