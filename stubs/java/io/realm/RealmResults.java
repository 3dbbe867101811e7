// Stand-in for Realm's io.realm.RealmResults (the Realm library can't be had here), written from
// the app's calls. A read-only list holding a snapshot of a query's matches.
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Class<E> clazz, List<E> items) {
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** A new results list ordered by the field; nulls come first when ascending. Stable. */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        final Field field = RealmQuery.field(clazz, fieldName);
        final int direction = sortOrder == Sort.DESCENDING ? -1 : 1;
        List<E> sorted = new ArrayList<E>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Object x = RealmQuery.read(field, a);
                Object y = RealmQuery.read(field, b);
                int c;
                if (x == null || y == null) {
                    c = x == null ? (y == null ? 0 : -1) : 1;
                } else {
                    c = ((Comparable) x).compareTo(y);
                }
                return direction * c;
            }
        });
        return new RealmResults<E>(clazz, sorted);
    }
}
