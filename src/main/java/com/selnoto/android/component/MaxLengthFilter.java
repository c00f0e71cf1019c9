/*
 * InputFilter that caps text at maxLength chars, trimming an insertion to what fits and calling
 * MaxLengthListener only when nothing fits.
 */
package com.selnoto.android.component;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 当EditText达到最大限制字符时，调用回调方法
 *
 */
public class MaxLengthFilter implements InputFilter {

	private final int maxLength;

	private MaxLengthListener listener;

	public MaxLengthFilter(int maxLength, MaxLengthListener listener) {
		this.maxLength = maxLength;
		this.listener = listener;
	}

	public int getMaxLength() {
		return maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Room left once the replaced range is gone: maxLength 10, dest 8 chars, replacing 2 gives
		// 10-6=4.
		int keep = maxLength - (dest.length() - (dend - dstart));

		if (keep <= 0) {
			// 已经达到最大限制
			if (listener != null) {
				listener.onLimitReached();
			}
			return "";
		} else if (keep >= end - start) {
			return null;
		} else {
			keep += start;
			// The cut must not split a surrogate pair, so a trailing high surrogate is dropped.
			if (Character.isHighSurrogate(source.charAt(keep - 1))) {
				--keep;
				if (keep == start) {
					return "";
				}
			}

			return source.subSequence(start, keep);
		}
	}

	public interface MaxLengthListener {
		void onLimitReached();
	}
}
