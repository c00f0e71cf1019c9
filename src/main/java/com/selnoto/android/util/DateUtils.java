package com.selnoto.android.util;

import com.selnoto.android.tool.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String format(long time, String pattern) {
        return DateUtil.format(time, pattern);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Date date) {
        return formatDate(date);
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        if (date.after(new Date())) {
            return format(date, "yyyy.MM.dd");
        }
        return DateUtil.format(date);
    }

    public static String formatDate(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatMillis(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatTime(Date date) {
        return formatDate(date);
    }

    public static String getMonthName(int month) {
        return StringUtils.toEnglishMonth(month);
    }

    public static String formatMonth(int month) {
        return month + "月";
    }

    public static int daysUntil(Date date) {
        return DateUtil.intervalNow(date);
    }

    public static boolean isUrgent(Date date) {
        return date != null && date.getTime() - System.currentTimeMillis() < 3L * 24 * 60 * 60 * 1000;
    }

    public static boolean isUpcoming(Date date) {
        return isUrgent(date);
    }

    public static int getDateType(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (date.before(today.getTime())) {
            return 1;
        }
        Calendar bound = (Calendar) today.clone();
        bound.add(Calendar.DAY_OF_MONTH, 1);
        if (date.before(bound.getTime())) {
            return 2;
        }
        bound = (Calendar) today.clone();
        bound.set(Calendar.DAY_OF_WEEK, bound.getFirstDayOfWeek());
        bound.add(Calendar.WEEK_OF_YEAR, 1);
        if (date.before(bound.getTime())) {
            return 3;
        }
        bound = (Calendar) today.clone();
        bound.set(Calendar.DAY_OF_MONTH, 1);
        bound.add(Calendar.MONTH, 1);
        if (date.before(bound.getTime())) {
            return 4;
        }
        bound.add(Calendar.MONTH, 1);
        if (date.before(bound.getTime())) {
            return 5;
        }
        return 0;
    }
}
