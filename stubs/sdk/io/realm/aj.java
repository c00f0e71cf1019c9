// Stand-in for the Realm database: the same database instance under its other name.
package io.realm;

public class aj extends Realm {
    public static aj w() {
        return new aj();
    }
}
