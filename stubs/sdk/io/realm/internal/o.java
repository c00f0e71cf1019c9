package io.realm.internal;

public interface o {
}
