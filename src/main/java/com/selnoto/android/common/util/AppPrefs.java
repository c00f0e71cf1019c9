/*
 * Gives app code typed access to two private SharedPreferences stores, one named by configName and
 * one by behaviorName, by passing each call on to SharedPrefsUtil with that store name fixed. The
 * put methods write with commit, which blocks until the value is saved; the Async variants use
 * apply, which updates memory at once and saves in the background. Getters without a default
 * return "", 0, 0L or false when the key is absent. The two stores are separate files, so one key
 * can hold different values in each.
 */
package com.selnoto.android.common.util;

import android.content.Context;

@SuppressWarnings("unused")
public class AppPrefs {

	/**
	 * Store name used by every config method; changing it sends all config reads and writes to
	 * another preferences file, and values saved under the old name are no longer seen.
	 */
	private static String configName = "txm_app_config";
	/**
	 * Store name used by every behavior method; keeping it apart from configName stops behavior
	 * keys from overwriting config keys of the same name.
	 */
	private static final String behaviorName = "user_behavior";

	// App config preferences
	public static void putConfigString(Context context, String key, String value) {
		// Blocks the calling thread until the write is on disk, so a read right after sees the
		// value even if the process then dies.
		SharedPrefsUtil.commitString(context, configName, key, value);
	}

	public static void putConfigStringAsync(Context context, String key, String value) {
		// Returns at once; the value is readable in memory right away, but a process death before
		// the background save can lose it.
		SharedPrefsUtil.applyString(context, configName, key, value);
	}

	public static String getConfigString(Context context, String key) {
		// Returns "" for a missing key, so a caller can't tell a missing key from a stored empty
		// string.
		return SharedPrefsUtil.getString(context, configName, key, "");
	}

	public static String getConfigString(Context context, String key, String defValue) {
		return SharedPrefsUtil.getString(context, configName, key, defValue);
	}

	public static void putConfigBoolean(Context context, String key, boolean value) {
		SharedPrefsUtil.commitBoolean(context, configName, key, value);
	}

	public static void putConfigInt(Context context, String key, int value) {
		SharedPrefsUtil.commitInt(context, configName, key, value);
	}

	public static void putConfigIntAsync(Context context, String key, int value) {
		SharedPrefsUtil.applyInt(context, configName, key, value);
	}

	public static int getConfigInt(Context context, String key) {
		// Defaults to 0, so a stored 0 and an absent key look the same.
		return SharedPrefsUtil.getInt(context, configName, key, 0);
	}

	public static int getConfigInt(Context context, String key, int defValue) {
		return SharedPrefsUtil.getInt(context, configName, key, defValue);
	}

	public static void putConfigLong(Context context, String key, long value) {
		SharedPrefsUtil.commitLong(context, configName, key, value);
	}

	public static void putConfigLongAsync(Context context, String key, long value) {
		SharedPrefsUtil.applyLong(context, configName, key, value);
	}

	public static long getConfigLong(Context context, String key) {
		return SharedPrefsUtil.getLong(context, configName, key, 0L);
	}

	public static long getConfigLong(Context context, String key, long defValue) {
		return SharedPrefsUtil.getLong(context, configName, key, defValue);
	}

	// User behavior preferences
	public static void putBehaviorString(Context context, String key, String value) {
		SharedPrefsUtil.commitString(context, behaviorName, key, value);
	}

	public static void putBehaviorStringAsync(Context context, String key, String value) {
		SharedPrefsUtil.applyString(context, behaviorName, key, value);
	}

	public static String getBehaviorString(Context context, String key) {
		return SharedPrefsUtil.getString(context, behaviorName, key, "");
	}

	public static String getBehaviorString(Context context, String key, String defValue) {
		return SharedPrefsUtil.getString(context, behaviorName, key, defValue);
	}

	public static void putBehaviorBoolean(Context context, String key, boolean value) {
		SharedPrefsUtil.commitBoolean(context, behaviorName, key, value);
	}

	public static void putBehaviorBooleanAsync(Context context, String key, boolean value) {
		SharedPrefsUtil.applyBoolean(context, behaviorName, key, value);
	}

	public static boolean getBehaviorBoolean(Context context, String key) {
		// Goes through the three-argument overload with false, so both paths read the same store.
		return getBehaviorBoolean(context, key, false);
	}

	public static boolean getBehaviorBoolean(Context context, String key, boolean defValue) {
		return SharedPrefsUtil.getBoolean(context, behaviorName, key, defValue);
	}

	public static void putBehaviorLong(Context context, String key, long value) {
		SharedPrefsUtil.commitLong(context, behaviorName, key, value);
	}

	public static void putBehaviorLongAsync(Context context, String key, long value) {
		SharedPrefsUtil.applyLong(context, behaviorName, key, value);
	}

	public static long getBehaviorLong(Context context, String key) {
		// Defaults to 0L for a missing key.
		return SharedPrefsUtil.getLong(context, behaviorName, key, 0L);
	}

	public static long getBehaviorLong(Context context, String key, long defValue) {
		return SharedPrefsUtil.getLong(context, behaviorName, key, defValue);
	}

}
