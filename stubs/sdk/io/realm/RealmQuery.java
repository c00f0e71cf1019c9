/*
 * Stand-in for the Realm database SDK (see Realm): a query over the records of one model class,
 * filtered by field values.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private final Class<E> type;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> type) {
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        fields.add(field);
        values.add(value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        synchronized (Realm.class) {
            for (Object record : Realm.records(type)) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) {
                    Object value = Realm.read(record, fields.get(i));
                    match = values.get(i) == null ? value == null : values.get(i).equals(value);
                }
                if (match) {
                    results.add((E) record);
                }
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
