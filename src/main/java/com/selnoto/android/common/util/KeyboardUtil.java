/*
 * Shows or hides the soft keyboard for an EditText through the system InputMethodManager.
 */
package com.selnoto.android.common.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Provides the utility of software keyboard
 */
public class KeyboardUtil {

	public static void hideKeyboard(final EditText editText) {
		final Context context = editText.getContext();
		final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so the field must be attached to a window for the hide to
		// apply.
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showKeyboard(final Context context, final EditText editText) {
		// Focus comes first because the input method only shows the keyboard for the focused view.
		editText.requestFocus();
		final InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, 0);
	}

}
