// Stand-in for Realm's io.realm.RealmQuery (the Realm library can't be had here), written from the
// app's calls. Conditions are ANDed and read the stored objects' fields by reflection; each
// condition method adds to this query and returns it.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Condition> conditions = new ArrayList<Condition>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return addEquals(fieldName, value);
    }

    /** An int also matches a long (or other integral) field holding the same number. */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return addEquals(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return addEquals(fieldName, value);
    }

    /** The first stored object (in creation order) meeting all conditions, or null. */
    public E findFirst() {
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                return object;
            }
        }
        return null;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<E>();
        for (E object : store.all(clazz)) {
            if (matches(object)) {
                found.add(object);
            }
        }
        return new RealmResults<E>(clazz, found);
    }

    private RealmQuery<E> addEquals(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            public boolean matches(Object fieldValue) {
                return valuesEqual(fieldValue, value);
            }
        });
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        fields.add(field(clazz, fieldName));
        conditions.add(condition);
        return this;
    }

    private boolean matches(Object object) {
        for (int i = 0; i < conditions.size(); i++) {
            if (!conditions.get(i).matches(read(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }

    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isIntegral(a) && isIntegral(b)) {
                return ((Number) a).longValue() == ((Number) b).longValue();
            }
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static boolean isIntegral(Object n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    /** The named field of clazz or a superclass; an unknown name is an error, as in Realm. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' for " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
