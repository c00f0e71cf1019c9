package com.selnoto.android.common.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.Collection;
import java.util.Map;

/**
 * Every method accepts null, so callers can skip their own null checks.
 */
@SuppressWarnings({"unused", "BooleanMethodIsAlwaysInverted"})
public class EmptyUtil {

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/**
	 * true for null or empty
	 */
	public static <T> boolean isEmpty(T[] a) {
		return a == null || a.length == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(SparseArray<?> a) {
		return a == null || a.size() == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(SparseIntArray a) {
		return a == null || a.size() == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(int[] a) {
		return a == null || a.length == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(long[] a) {
		return a == null || a.length == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * true for null or empty
	 */
	public static boolean isEmpty(Map<?, ?> m) {
		return m == null || m.isEmpty();
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(Collection<?> c) {
		return c != null && !c.isEmpty();
	}

	/**
	 * false for null or empty
	 */
	public static <T> boolean isNotEmpty(T[] a) {
		return a != null && a.length > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(SparseArray<?> a) {
		return a != null && a.size() > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(SparseIntArray a) {
		return a != null && a.size() > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(int[] a) {
		return a != null && a.length > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(long[] a) {
		return a != null && a.length > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(CharSequence cs) {
		return cs != null && cs.length() > 0;
	}

	/**
	 * false for null or empty
	 */
	public static boolean isNotEmpty(Map<?, ?> m) {
		return m != null && !m.isEmpty();
	}

	/**
	 * Gets the size of the {@code Collection}, or {@code 0} if the Collection is
	 * {@code null}
	 */
	public static int nullSafeSize(Collection<?> c) {
		return (c == null ? 0 : c.size());
	}

	/**
	 * Gets the length of the {@code CharSequence} , or {@code 0} if the CharSequence
	 * is null
	 */
	public static int nullSafeSize(CharSequence cs) {
		return cs == null ? 0 : cs.length();
	}

	/**
	 * Gets the length of the {@code T[]} , or {@code 0} if the Array is null
	 */
	public static <T> int nullSafeSize(T[] a) {
		return a == null ? 0 : a.length;
	}

	/**
	 * Gets the length of the {@code int[]} , or {@code 0} if the Array is null
	 */
	public static int nullSafeSize(int[] a) {
		return a == null ? 0 : a.length;
	}

	/**
	 * Gets the length of the {@code long[]} , or {@code 0} if the Array is null
	 */
	public static int nullSafeSize(long[] a) {
		return a == null ? 0 : a.length;
	}

	/**
	 * Gets the size of the {@code Map}, or {@code 0} if the Map is {@code null}
	 */
	public static int nullSafeSize(Map<?, ?> m) {
		return m == null ? 0 : m.size();
	}

	/**
	 * Gets the size of the {@code SparseArray}, or {@code 0} if the SparseArray is {@code null}
	 */
	public static int nullSafeSize(SparseArray<?> a) {
		return a == null ? 0 : a.size();
	}

	/**
	 * Gets the size of the {@code SparseIntArray}, or {@code 0} if the SparseIntArray is {@code null}
	 */
	public static int nullSafeSize(SparseIntArray a) {
		return a == null ? 0 : a.size();
	}

	public static int sizeOrZero(Collection<?> c) {
		return nullSafeSize(c);
	}

	public static int sizeOrZero(CharSequence cs) {
		return nullSafeSize(cs);
	}

	public static <T> int sizeOrZero(T[] arr) {
		return nullSafeSize(arr);
	}

	public static int sizeOrZero(int[] arr) {
		return nullSafeSize(arr);
	}

	public static int sizeOrZero(Map<?, ?> map) {
		return nullSafeSize(map);
	}

	public static int sizeOrZero(SparseArray<?> a) {
		return nullSafeSize(a);
	}

	public static int sizeOrZero(SparseIntArray a) {
		return nullSafeSize(a);
	}

	// Only null is replaced; an empty string is returned as it is.
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

}
