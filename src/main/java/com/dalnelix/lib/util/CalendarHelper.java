/*
 * Static helpers that compare dates and convert between Date, Calendar and compact digit strings.
 * Each Date overload turns its arguments into default-zone Calendars and passes them to the
 * Calendar overload. The Calendar overload returns false when either argument is null. The string
 * helpers write and read "yyyyMMdd" day numbers and "yyyyMM" month numbers, converting Calendar's
 * zero-based months to 1–12 and back.
 */
package com.dalnelix.lib.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarHelper {
    public CalendarHelper() {

    }

    public static boolean isSameDay(Date date1, Date date2)
    {
        boolean result = false;
        if (date1 != null && date2 != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);
            result = isSameDay(c1, c2);
        }
        return result;
    }

    /**
     * Compares YEAR and DAY_OF_YEAR only, so time of day is ignored. 5 March 2021 and 5 March 2022
     * share a day of year but differ in year, giving false.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        boolean result = false;
        if(cal1 != null && cal2 != null) {
            int yearA = cal1.get(Calendar.YEAR);
            int yearOfYearA = cal1.get(Calendar.DAY_OF_YEAR);
            int yearB = cal2.get(Calendar.YEAR);
            int yearOfYearB = cal2.get(Calendar.DAY_OF_YEAR);

            result = yearA == yearB && yearOfYearA == yearOfYearB;
        }

        return result;
    }

    public static boolean isSameWeek(Date date1, Date date2)
    {
        boolean result = false;
        if (date1 != null && date2 != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);
            result = isSameWeek(c1, c2);
        }
        return result;
    }

    /**
     * Weeks follow each calendar's own first day of week and WEEK_OF_YEAR numbering. Years two or
     * more apart match no branch and stay false.
     */
    public static boolean isSameWeek(Calendar cal1, Calendar cal2) {
        boolean result = false;
        if(cal1 != null && cal2 != null) {
            // The day-of-year gap check below is needed because late-December days can carry
            // WEEK_OF_YEAR 1. For example, 2 January and 30 December of one year can both be week
            // 1 yet lie 362 days apart, so they are rejected.
            int yearA = cal1.get(Calendar.YEAR);
            int weekOfYearA = cal1.get(Calendar.WEEK_OF_YEAR);
            int yearB = cal2.get(Calendar.YEAR);
            int weekOfYearB = cal2.get(Calendar.WEEK_OF_YEAR);

            // 同一年的同一周则返回true
            if(yearA == yearB && weekOfYearA == weekOfYearB
                    && Math.abs(cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR)) < 7) {
                result =  true;
            // 处理cal1和cal2为相邻年份的情况：较晚的日期须早于较早日期所在周的周六
            } else if(yearA - yearB == 1) {
                // Clones keep the caller's calendars unchanged. With cal1 one year later, cal2 is
                // moved to the Saturday of its own week, and the result is whether cal1 falls
                // before that Saturday.
                cal1 = (Calendar)cal1.clone();
                cal2 = (Calendar)cal2.clone();
                cal2.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                // Hours are forced to 0 and 1 so that cal1 on that same Saturday still counts as
                // earlier; minutes are kept, but 00:59 is still before 01:00. Example with
                // Sunday-first weeks: cal2 is Wednesday 29 December 2021 and cal1 is Saturday 1
                // January 2022. cal2's Saturday is 1 January, and 00:xx before 01:xx gives true.
                cal1.set(Calendar.HOUR_OF_DAY, 0);
                cal2.set(Calendar.HOUR_OF_DAY, 1);
                result = cal1.before(cal2);
            } else if(yearB - yearA == 1) {
                // Mirror of the branch above, with cal2 as the later-year date.
                cal1 = (Calendar)cal1.clone();
                cal2 = (Calendar)cal2.clone();
                cal1.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                cal2.set(Calendar.HOUR_OF_DAY, 0);
                cal1.set(Calendar.HOUR_OF_DAY, 1);
                result = cal2.before(cal1);
            }
        }

        return result;
    }

    public static boolean isSameMonth(Date date1, Date date2)
    {
        boolean result = false;
        if (date1 != null && date2 != null) {
            Calendar c1 = Calendar.getInstance();
            c1.setTime(date1);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(date2);
            result = isSameMonth(c1, c2);
        }
        return result;
    }

    public static boolean isSameMonth(Calendar cal1, Calendar cal2) {
        boolean result = false;
        if(cal1 != null && cal2 != null) {
            int yearA = cal1.get(Calendar.YEAR);
            int monthOfYearA = cal1.get(Calendar.MONTH);
            int yearB = cal2.get(Calendar.YEAR);
            int monthOfYearB = cal2.get(Calendar.MONTH);

            result = yearA == yearB && monthOfYearA == monthOfYearB;
        }

        return result;
    }

    /**
     * MONTH is zero-based, hence the +1, so 5 March 2021 gives "20210305". Null returns a fixed
     * zero string instead of throwing.
     */
    public static String getDateNumberFromCalendar(Calendar calendar) {
        if (calendar == null) {
            return "00000000";
        } else {
            return String.format("%04d%02d%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    @SuppressWarnings("deprecation")
    public static String getDateNumberFromDate(Date date) {
        if (date == null) {
            return "00000000";
        } else {
            return String.format("%04d%02d%02d", date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        }
    }

    /**
     * Any length other than 8 gives null. clear() drops the current time, so the result is
     * midnight of that date. Non-digit text makes Integer.valueOf throw NumberFormatException.
     * Because the default Calendar is lenient, "20210230" rolls over to 2 March 2021.
     */
    public static Calendar getCalendarFromDateNumber(String dateNumber) {
        Calendar calendar;
        if (dateNumber == null || dateNumber.length() != 8) {
            calendar = null;
        } else {
            calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, Integer.valueOf(dateNumber.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(dateNumber.substring(4, 6)) - 1);
            calendar.set(Calendar.DATE, Integer.valueOf(dateNumber.substring(6, 8)));
        }
        return calendar;
    }

    /**
     * Same as the day number without the day, so March 2021 gives "202103".
     */
    public static String getMonthNumberFromCalendar(Calendar calendar) {
        if (calendar == null) {
            return "000000";
        } else {
            return String.format("%04d%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1);
        }
    }

    /**
     * Accepts six- or eight-character input but reads only the first six, so "20210315" yields 1
     * March 2021. After clear(), the unset day defaults to the first.
     */
    public static Calendar getCalendarFromMonthNumber(String monthNumber) {
        Calendar calendar;
        if (monthNumber == null || (monthNumber.length() != 6 && monthNumber.length() != 8)) {
            calendar = null;
        } else {
            calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, Integer.valueOf(monthNumber.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.valueOf(monthNumber.substring(4, 6)) - 1);
        }
        return calendar;
    }
}
