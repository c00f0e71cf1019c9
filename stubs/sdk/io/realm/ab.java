package io.realm;

public interface ab {
}
