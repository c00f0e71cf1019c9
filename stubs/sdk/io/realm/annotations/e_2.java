package io.realm.annotations;

public class e_2 {
}
