// Stand-in for the io.lunar.calendar library: a Chinese lunar date, converted from the solar date
// with the platform's Chinese calendar.
package io.lunar.calendar.model;

import android.icu.util.ChineseCalendar;
import android.icu.util.GregorianCalendar;

public class LunarDate {
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int month;
    private final int day;
    private final boolean leapMonth;

    private LunarDate(int month, int day, boolean leapMonth) {
        this.month = month;
        this.day = day;
        this.leapMonth = leapMonth;
    }

    public static LunarDate fromSolar(int year, int month, int day) {
        ChineseCalendar chinese = new ChineseCalendar(new GregorianCalendar(year, month - 1, day).getTime());
        return new LunarDate(chinese.get(ChineseCalendar.MONTH) + 1, chinese.get(ChineseCalendar.DAY_OF_MONTH),
                chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1);
    }

    public String getMonthName() {
        return (leapMonth ? "闰" : "") + MONTHS[month - 1];
    }

    public String getDayName() {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
