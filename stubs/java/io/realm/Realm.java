// Stand-in for Realm's io.realm.Realm (the Realm library can't be had here: it ships as a native
// library plus a bytecode transformer), written from the app's calls. It is a small in-memory
// object store: one process-wide store per configuration name, shared by every
// getDefaultInstance(). Objects are plain model instances; queries read their fields.
package io.realm;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Store> STORES = new HashMap<String, Store>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    /** Opens the default store; without a default configuration the default name is used. */
    public static synchronized Realm getDefaultInstance() {
        String name = defaultConfiguration != null ? defaultConfiguration.name : RealmConfiguration.DEFAULT_NAME;
        Store store = STORES.get(name);
        if (store == null) {
            store = new Store();
            STORES.put(name, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(store, clazz);
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /** Creates an instance through its no-arg constructor and stores it. Needs a write transaction. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not create an instance of " + clazz.getName(), e);
        }
        store.add(clazz, object);
        return object;
    }

    /** The objects of one configuration, per model class in creation order. */
    static final class Store {
        private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<Class<?>, List<RealmObject>>();
        private boolean inTransaction;

        synchronized void begin() {
            if (inTransaction) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            inTransaction = true;
        }

        synchronized void commit() {
            if (!inTransaction) {
                throw new IllegalStateException("Changes cannot be committed outside a write transaction");
            }
            inTransaction = false;
        }

        synchronized void add(Class<?> clazz, RealmObject object) {
            requireTransaction();
            List<RealmObject> list = objects.get(clazz);
            if (list == null) {
                list = new ArrayList<RealmObject>();
                objects.put(clazz, list);
            }
            list.add(object);
            object.realmStore = this;
        }

        synchronized void delete(RealmObject object) {
            requireTransaction();
            List<RealmObject> list = objects.get(object.getClass());
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) == object) {
                        list.remove(i);
                        break;
                    }
                }
            }
            object.realmStore = null;
        }

        /** A snapshot of the stored objects of one class. */
        @SuppressWarnings("unchecked")
        synchronized <E> List<E> all(Class<E> clazz) {
            List<RealmObject> list = objects.get(clazz);
            return list == null ? new ArrayList<E>() : new ArrayList<E>((List<E>) list);
        }

        private void requireTransaction() {
            if (!inTransaction) {
                throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
            }
        }
    }
}
