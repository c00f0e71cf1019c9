package com.selnoto.android.api;

import com.selnoto.android.util.DateUtils;

public class DateFormatter extends DateUtils {
}
