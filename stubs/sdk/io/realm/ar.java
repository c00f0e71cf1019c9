// Stand-in for the Realm database: base of stored models.
package io.realm;

public abstract class ar {
    public void deleteFromRealm() {
        Realm.remove(this);
    }
}
