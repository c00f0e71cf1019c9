package com.dalnelix.lib.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil extends CalendarHelper {
    private static final String[] MONTH_TEXTS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    public static boolean isSameYear(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
    }

    /**
     * yyyyMMdd, the same as getDateNumberFromCalendar
     */
    public static String format(Calendar calendar) {
        return getDateNumberFromCalendar(calendar);
    }

    public static String formatKey(Calendar calendar) {
        return format(calendar);
    }

    /**
     * yyyyMM, the same as getMonthNumberFromCalendar
     */
    public static String formatYearMonth(Calendar calendar) {
        return getMonthNumberFromCalendar(calendar);
    }

    /**
     * 月份的中文数字，如三月为"三"
     */
    public static String getMonthText(Calendar calendar) {
        return MONTH_TEXTS[calendar.get(Calendar.MONTH)];
    }

    /**
     * Sets each given field to its smallest value.
     */
    public static void clearFields(Calendar calendar, int... fields) {
        for (int field : fields) {
            calendar.set(field, calendar.getActualMinimum(field));
        }
    }
}
