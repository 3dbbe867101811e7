// Stand-in for Realm's io.realm.Sort (the Realm library can't be had here), written from the
// app's calls.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
