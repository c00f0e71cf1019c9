/*
 * Stand-in for the Realm database SDK (see Realm): the records a query found.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {

    public boolean deleteAllFromRealm() {
        for (E record : this) {
            Realm.remove(record);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
