// Stand-in for io.realm.RealmResults (Realm Java), which cannot run on this JVM because it is
// served only as an Android AAR with native libraries and a Gradle bytecode transformer. It is a
// read-only snapshot list of the stored instances, so deleting rows while iterating it is safe.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> rows;

    RealmResults(List<E> rows) {
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    // Deletes every row of these results from the store and empties the results.
    public boolean deleteAllFromRealm() {
        // No write transaction is needed here, while Realm throws without one.
        boolean any = !rows.isEmpty();
        for (E row : rows) {
            Realm.remove(row);
        }
        rows.clear();
        return any;
    }

    // A snapshot never changes, so the listener is never called.
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
    }
}
