// Stand-in for io.realm.RealmQuery (Realm Java), which cannot run on this JVM because it is served
// only as an Android AAR with native libraries and a Gradle bytecode transformer. Conditions read
// the model's declared fields by name through reflection; findAll returns a snapshot.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<Boolean> equal = new ArrayList<>();
    private Field sortField;
    private Sort sortOrder;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = field(fieldName);
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (RealmObject row : Realm.rowsOf(clazz)) {
                if (matches(row)) {
                    found.add(clazz.cast(row));
                }
            }
        }
        if (sortField != null) {
            int sign = sortOrder == Sort.DESCENDING ? -1 : 1;
            found.sort((a, b) -> sign * compare(read(sortField, a), read(sortField, b)));
        }
        return new RealmResults<>(found);
    }

    private RealmQuery<E> condition(String fieldName, Object value, boolean isEqual) {
        // No type check is made on the value: one whose type differs from the field's simply never
        // equals it, whereas Realm rejects such a query with IllegalArgumentException.
        fields.add(field(fieldName));
        values.add(value);
        equal.add(isEqual);
        return this;
    }

    private boolean matches(RealmObject row) {
        for (int i = 0; i < fields.size(); i++) {
            if (Objects.equals(read(fields.get(i), row), values.get(i)) != equal.get(i)) {
                return false;
            }
        }
        return true;
    }

    // Nulls sort first, as in Realm.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable) a).compareTo(b);
    }

    private Field field(String fieldName) {
        try {
            // Only fields declared directly on the model class are found, so a dotted link path,
            // which Realm resolves across relations, throws here instead.
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException ex) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName
                    + "' not found in class '" + clazz.getSimpleName() + "'.");
        }
    }

    private static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
