// Stand-in for the Realm database: the objects a query found.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> found) {
        super(found);
    }

    public void j() {
        for (E e : this) {
            Realm.remove(e);
        }
        clear();
    }
}
