// Stand-in for the Realm database: a list field of a model.
package io.realm;

import java.util.ArrayList;

public class ao<E> extends ArrayList<E> {
    public E c(int index) {
        return get(index);
    }

    public boolean c(E element) {
        return add(element);
    }

    public E b(int index, E element) {
        return set(index, element);
    }
}
