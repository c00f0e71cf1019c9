/*
 * Stand-in for the Realm database SDK (see Realm): base class of stored models.
 */
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.remove(this);
    }

    public static <E> void deleteFromRealm(E object) {
        Realm.remove(object);
    }
}
