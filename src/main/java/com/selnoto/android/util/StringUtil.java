package com.selnoto.android.util;

public class StringUtil extends StringUtils {
}
