// Stand-in for Google Play services' App Indexing Action, which can't be had here; written from
// the app's calls. A value object; two actions with the same fields are equal.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Arrays;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final Object[] fields;

    private Action(Object... fields) {
        this.fields = fields;
    }

    public static Action newAction(String actionType, String objectName, Uri objectId, Uri objectAppUri) {
        return new Action(actionType, objectName, objectId, objectAppUri);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Action && Arrays.equals(fields, ((Action) o).fields);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields);
    }

    @Override
    public String toString() {
        return Arrays.toString(fields);
    }
}
