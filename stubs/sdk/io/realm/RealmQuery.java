// Stand-in for the Realm database: a query on the stored objects of one model, by field values.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> candidates;

    RealmQuery(List<E> candidates) {
        this.candidates = candidates;
    }

    public RealmQuery<E> a(String fieldName, Object value) {
        List<E> matching = new ArrayList<>();
        for (E e : candidates) {
            Object fieldValue = Realm.fieldValue(e, fieldName);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                matching.add(e);
            }
        }
        return new RealmQuery<>(matching);
    }

    public E i() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }

    public RealmResults<E> g() {
        return new RealmResults<>(candidates);
    }
}
