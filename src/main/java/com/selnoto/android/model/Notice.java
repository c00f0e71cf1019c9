/*
 * Declares an empty Notice type with no fields or methods.
 */
package com.selnoto.android.model;

public class Notice {
}
