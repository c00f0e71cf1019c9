package com.selnoto.android.model;

/**
 * 退款
 */
public class Refund {
}
