package com.dalnelix.lib.random;

import com.dalnelix.lib.util.DateUtil;

import java.util.Calendar;

public class DateUtils extends DateUtil {

    public static void setToMinimum(Calendar calendar, int... fields) {
        clearFields(calendar, fields);
    }

    public static String chineseMonthName(Calendar calendar) {
        return getMonthText(calendar);
    }
}
