// Stand-in for io.realm.Realm (Realm Java), which cannot run on this JVM because it is served only
// as an Android AAR with native libraries and a Gradle bytecode transformer. It keeps every stored
// model object in one in-memory store per process; all access to it is synchronized on LOCK, so it
// can be used from AsyncTask threads.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    static final Object LOCK = new Object();
    // Rows of each model class, in the order they were stored.
    private static final Map<Class<?>, List<RealmObject>> TABLES = new HashMap<>();

    private Realm() {
    }

    // Nothing to set up: the store exists for the whole process.
    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
    }

    // Writes take effect at once, so a transaction only marks where the caller groups them.
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            TABLES.remove(clazz);
        }
    }

    // The object itself becomes the stored row; an object already stored is not added again.
    public <E extends RealmObject> E copyToRealm(E object) {
        // Unlike Realm, which throws when copyToRealm is called outside a write transaction, this
        // stub writes without one.
        store(object);
        return object;
    }

    public void insertOrUpdate(RealmObject object) {
        store(object);
    }

    private static void store(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> rows = TABLES.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            if (indexOf(rows, object) < 0) {
                rows.add(object);
            }
        }
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            List<RealmObject> rows = TABLES.get(object.getClass());
            int i = rows == null ? -1 : indexOf(rows, object);
            if (i >= 0) {
                rows.remove(i);
            }
        }
    }

    // A copy of the rows of one class; the caller must hold LOCK.
    static List<RealmObject> rowsOf(Class<?> clazz) {
        List<RealmObject> rows = TABLES.get(clazz);
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    // Rows are matched by identity, not equals().
    private static int indexOf(List<RealmObject> rows, RealmObject object) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == object) {
                return i;
            }
        }
        return -1;
    }
}
