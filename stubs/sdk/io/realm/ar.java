package io.realm;

public class ar {
}
