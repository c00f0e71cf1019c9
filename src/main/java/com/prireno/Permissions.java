/*
 * Holds one custom permission name as a compile-time string constant.
 */
package com.prireno;

public final class Permissions {
    public static final class Permission {
        public static final String JPUSH_MESSAGE = "com.prireno.permission.JPUSH_MESSAGE";
    }
}
