package io.realm;

public interface v {
}
