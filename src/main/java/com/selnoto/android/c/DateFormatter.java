package com.selnoto.android.c;

import com.selnoto.android.util.DateUtils;

public class DateFormatter extends DateUtils {
}
