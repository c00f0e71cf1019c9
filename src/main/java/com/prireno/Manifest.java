/*
 * Holds one permission name string, nested under a permission class.
 */
package com.prireno;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.prireno.permission.JPUSH_MESSAGE";
  }
}
