package com.selnoto.android.util;

public class DateFormatter extends DateUtils {
}
