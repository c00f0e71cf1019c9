package io.rong.imlib;

public class RongIMClient {
}
