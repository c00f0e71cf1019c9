/*
 * Formats dates and measures intervals. format(Date, String) picks a relative label from the
 * date's age and falls back to the given pattern for older dates. The other helpers compare
 * calendar fields in the default time zone or measure millisecond gaps from the current clock.
 * Methods that read the clock can give a different result on each call for the same input.
 */
package com.selnoto.android.tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String format(Date date) {
        return format(date, "yyyy.MM.dd");
    }

    /**
     * 日期转换成文字字符串
     *
     * <ul>
     * <li>未来 / 刚刚</li>
     * <li>N分钟前 / N小时前</li>
     * <li>昨天</li>
     * <li>更早的日期按给定格式输出</li>
     * </ul>
     */
    public static String format(Date date, String def) {

        String result;


        Date now = new Date();

        long differenceTime = now.getTime() - date.getTime();

        if (differenceTime < 0) {
            result = "未来";
        } else if (differenceTime / 60000 < 10) {
            result = "刚刚";
        } else if (differenceTime / 60000 < 60) {
            result = String.format("%d分钟前", differenceTime / 60000);
        } else {
            // Past one hour, a date on the same calendar day shows whole hours, so 150 minutes ago
            // gives "2小时前".
            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(now);
            Calendar calendarTarget = Calendar.getInstance();
            calendarTarget.setTime(date);
            if (calendarNow.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR) && calendarNow.get(Calendar.MONTH) == calendarTarget.get(Calendar.MONTH) && calendarNow.get(Calendar.DAY_OF_MONTH) == calendarTarget.get(Calendar.DAY_OF_MONTH)) {
                result = String.format("%d小时前", differenceTime / (60 * 60000));
            } else {
                // Moving the target forward one day and matching today means the date was
                // yesterday; Calendar.add rolls over month and year boundaries.
                calendarTarget.add(Calendar.DAY_OF_MONTH, 1);
                if (calendarNow.get(Calendar.YEAR) == calendarTarget.get(Calendar.YEAR) && calendarNow.get(Calendar.MONTH) == calendarTarget.get(Calendar.MONTH) && calendarNow.get(Calendar.DAY_OF_MONTH) == calendarTarget.get(Calendar.DAY_OF_MONTH)) {
                    result = "昨天";
                } else {
                    // Anything older than yesterday uses the caller's pattern, with a new
                    // formatter on each call.
                    result = new SimpleDateFormat(def).format(date);
                }
            }
        }

        return result;
    }

    public static String format(long time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(time);
    }

    /**
     * 日期距离今天的时间间隔（天）
     */
    public static int intervalNow(Date date) {
        int result;

        if (date == null) {
            result = 0;
        } else {
            // Any part of a future day counts as a full day: one hour ahead gives 0 + 1 = 1, and
            // exactly 24 hours ahead gives 2. Past dates and the present give 0.
            long betweenTime = date.getTime() - new Date().getTime();
            if (betweenTime <= 0) {
                betweenTime = 0;
            } else {
                betweenTime = betweenTime / 1000 / 60 / 60 / 24 + 1;
            }
            if (betweenTime < 0) {
                betweenTime = 0;
            } else if (betweenTime > 999) {
                betweenTime = 999;
            }
            result = (int) betweenTime;
        }
        return result;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // The year and month are compared first through isSameDateGroup, then the day of the
        // month.
        return isSameDateGroup(date1, date2) && dayOfMonth(date1) == dayOfMonth(date2);
    }

    /**
     * 同年同月的日期归为一组
     */
    public static boolean isSameDateGroup(Date date1, Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }

    public static boolean isYesterday(Date date) {
        // Adds one day and compares calendar days with today, so this works on calendar days, not
        // a rolling 24-hour window.
        return isSameDay(new Date(date.getTime() + 24 * 60 * 60 * 1000L), new Date());
    }

    public static boolean isWithinHour(Date date) {
        // A future date gives a negative difference, so it counts as within the hour here, and
        // likewise in isWithinDay and isRecent.
        return new Date().getTime() - date.getTime() < 60 * 60 * 1000L;
    }

    public static boolean isWithinDay(Date date) {
        return new Date().getTime() - date.getTime() < 24 * 60 * 60 * 1000L;
    }

    public static boolean isRecent(Date date) {
        return new Date().getTime() - date.getTime() < 7 * 24 * 60 * 60 * 1000L;
    }

    private static int dayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
