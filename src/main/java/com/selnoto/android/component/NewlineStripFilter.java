/*
 * InputFilter that returns the whole source with every "\n" removed, leaving other characters as
 * they are.
 */
package com.selnoto.android.component;

import android.text.InputFilter;
import android.text.Spanned;

public class NewlineStripFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		return source.toString().replaceAll("\n","");
	}

}
