/*
 * Holds an empty public class in the select package, with no members.
 */
package com.selnoto.android.ui.select;

public class SelectPlaceholder {
}
