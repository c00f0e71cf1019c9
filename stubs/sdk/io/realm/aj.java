package io.realm;

public class aj {
}
