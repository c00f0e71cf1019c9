/*
 * Stand-in for the Realm database SDK (see Realm): the records a query found.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
