package com.selnoto.android.common.util;

import android.os.Build;
import android.text.Html;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CodecUtil {

	public static String urlEncode(String text) {
		return urlEncode(text, "UTF-8");
	}

	/**
	 * An unsupported encoding name returns the text unchanged instead of failing, so callers
	 * cannot tell it was not encoded.
	 */
	public static String urlEncode(String text, String encoding) {
		try {
			return URLEncoder.encode(text, encoding);
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String urlDecode(String encodedText) {
		return urlDecode(encodedText, "UTF-8");
	}

	/**
	 * An unsupported encoding name returns the input still encoded.
	 */
	public static String urlDecode(String encodedText, String encoding) {
		try {
			return URLDecoder.decode(encodedText, encoding);
		} catch (UnsupportedEncodingException e) {
			return encodedText;
		}
	}

	/**
	 * Encodes the platform-default bytes of the input without any line breaks.
	 */
	public static byte[] base64Encode(String input) {
		return base64Encode(input.getBytes());
	}

	public static byte[] base64Encode(byte[] input) {
		return Base64.encode(input, Base64.NO_WRAP);
	}

	public static String base64EncodeToString(byte[] input) {
		return Base64.encodeToString(input, Base64.NO_WRAP);
	}

	/**
	 * NO_WRAP only affects encoding; decoding still accepts input that has line breaks.
	 */
	public static byte[] base64Decode(String input) {
		return Base64.decode(input, Base64.NO_WRAP);
	}

	public static byte[] base64Decode(byte[] input) {
		return Base64.decode(input, Base64.NO_WRAP);
	}

	/**
	 * Uses URL- and filename-safe alphabet: - is used instead of +, and _ instead
	 * of / (see RFC 4648, base64url encoding)
	 */
	public static byte[] base64EncodeUrlSafe(String input) {
		return Base64.encode(input.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}

	public static String escapeHtml(CharSequence text) {
		// The platform escaper is used where available; the loop below does the same job on older
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return Html.escapeHtml(text);
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0, length = text.length(); i < length; i++) {
			char c = text.charAt(i);

			if (c == '<') {
				out.append("&lt;");
			} else if (c == '>') {
				out.append("&gt;");
			} else if (c == '&') {
				out.append("&amp;");
			} else if (c >= 0xD800 && c <= 0xDFFF) {
				// Surrogate pair becomes a single numeric entity; unpaired surrogates are dropped
				if (c < 0xDC00 && i + 1 < length) {
					char d = text.charAt(i + 1);
					if (d >= 0xDC00 && d <= 0xDFFF) {
						i++;
						// Shift binds tighter than |, so this is 0x10000 | ((c - 0xD800) << 10) |
						// (d - 0xDC00); e.g. D83D DE00 gives 128512.
						int codepoint = 0x010000 | (int) c - 0xD800 << 10 | (int) d - 0xDC00;
						out.append("&#").append(codepoint).append(";");
					}
				}
			} else if (c > 0x7E || c < ' ') {
				out.append("&#").append((int) c).append(";");
			} else if (c == ' ') {
				// In a run of spaces all but the last become &nbsp; and the last stays a space, so
				// the run is kept when rendered but the line can still wrap.
				while (i + 1 < length && text.charAt(i + 1) == ' ') {
					out.append("&nbsp;");
					i++;
				}
				out.append(' ');
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public static CharSequence parseHtml(String html) {
		return Html.fromHtml(html);
	}

}
