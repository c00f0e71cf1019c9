package io.realm;

public class ao<E> extends java.util.ArrayList<E> {
}
