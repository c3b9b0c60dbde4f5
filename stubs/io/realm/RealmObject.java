// Stand-in for io.realm.RealmObject (Realm Java), which cannot run on this JVM because it is
// served only as an Android AAR with native libraries and a Gradle bytecode transformer. Models
// extend it; the stored row is the model instance itself.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        // Unlike Realm, which throws for unmanaged objects, this ignores one never stored.
        Realm.remove(this);
    }
}
