// Stand-in for the Realm database: the interface of objects bound to a database instance.
package io.realm.internal;

public interface o {
    void c();
}
