package com.selnoto.android.component;

import android.text.InputFilter;
import android.text.Spanned;

import com.selnoto.android.util.StringUtils;

public class ChineseLengthFilter implements InputFilter {
	int maxLength;
	String chinesePattern = "[\\u4e00-\\u9fa5]";

	public ChineseLengthFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// dest is counted without the range being replaced. Each character
		// that StringUtils.countChinese counts adds one extra, so dest "ab" plus two such
		// characters gives 2+0+2+2=6.
		String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
		int allLength = kept.length() + StringUtils.countChinese(kept) + source.toString().length
				() + StringUtils.countChinese(source.toString());
		if (allLength > maxLength) {
			// Input that is too long is rejected as a whole, never shortened.
			return "";
		}
		return source;
	}
}
