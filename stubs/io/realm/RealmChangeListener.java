// Stand-in for io.realm.RealmChangeListener (Realm Java), which cannot run on this JVM because it
// is served only as an Android AAR with native libraries and a Gradle bytecode transformer.
package io.realm;

public interface RealmChangeListener<T> {

    void onChange(T t);
}
