package io.realm;

public interface z {
}
