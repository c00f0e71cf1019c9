// Stand-in for the Realm database (see Realm): the interface of objects bound to a database instance.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
