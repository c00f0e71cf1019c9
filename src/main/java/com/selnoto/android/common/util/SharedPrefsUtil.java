/*
 * Wraps SharedPreferences reads and writes for String, int, long and boolean values; each call
 * names the store and opens it with MODE_PRIVATE, so only this app can read it. The commit methods
 * block until the value is on disk, and the apply methods update the in-memory copy at once and
 * save in the background. Every getter returns the given default when the key is absent.
 */
package com.selnoto.android.common.util;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 提供SharedPreferences接口封装
 */
public class SharedPrefsUtil {

	/**
	 * Silences lint's advice to prefer apply; the boolean from commit is dropped, so a failed
	 * write is not reported to the caller.
	 */
	@SuppressLint("ApplySharedPref")
	public static void commitString(Context context, String sharedPrefsName, String key, String value) {
		// Each call fetches the store by name; the platform caches it, so repeated calls reuse one
		// instance.
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void applyString(Context context, String sharedPrefsName, String key, String value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String sharedPrefsName, String key, String defValue) {
		// A key stored under another type makes this throw ClassCastException instead of returning
		// defValue.
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public static void commitInt(Context context, String sharedPrefsName, String key, int value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}

	public static void applyInt(Context context, String sharedPrefsName, String key, int value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String sharedPrefsName, String key, int defValue) {
		// Same type rule: reading an int key written as a long throws rather than converting.
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public static void commitLong(Context context, String sharedPrefsName, String key, long value) {
		// Longs and ints are stored as distinct types, so a value saved here must be read with
		// getLong.
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	public static void applyLong(Context context, String sharedPrefsName, String key, long value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String sharedPrefsName, String key, long defValue) {
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	@SuppressLint("ApplySharedPref")
	public static void commitBoolean(Context context, String sharedPrefsName, String key, boolean value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void applyBoolean(Context context, String sharedPrefsName, String key, boolean value) {
		context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String sharedPrefsName, String key, boolean defValue) {
		// Returns defValue only when the key is missing; a stored false is returned as is.
		return context.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

}
