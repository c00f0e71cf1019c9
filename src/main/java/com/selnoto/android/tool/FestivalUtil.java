/*
 * Returns the name of the festival on a given calendar day, or null if there is none. Fixed-date
 * festivals are matched on month and day alone, so they apply in any year. Festivals whose date
 * moves each year are looked up in per-year tables, so they are recognised only for the years
 * those tables list. getFestival checks the festivals in a fixed order and returns the first
 * match.
 */
package com.selnoto.android.tool;

import android.support.annotation.Nullable;

import com.dalnelix.lib.util.CalendarHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FestivalUtil {

    /**
     * Each entry is one year's date for that festival. A day outside every entry gives no match,
     * so covering another year means adding an entry.
     */
    private final static Calendar[] CHUN_JIE = {
            new GregorianCalendar(2017, Calendar.JANUARY, 28),
            new GregorianCalendar(2018, Calendar.FEBRUARY, 16),
            new GregorianCalendar(2019, Calendar.FEBRUARY, 5),
            new GregorianCalendar(2020, Calendar.JANUARY, 25)
    };

    private final static Calendar[] QING_MING = {
            new GregorianCalendar(2017, Calendar.APRIL, 4),
            new GregorianCalendar(2018, Calendar.APRIL, 5),
            new GregorianCalendar(2019, Calendar.APRIL, 5),
            new GregorianCalendar(2020, Calendar.APRIL, 4)
    };

    private final static Calendar[] DUAN_WU = {
            new GregorianCalendar(2017, Calendar.MAY, 30),
            new GregorianCalendar(2018, Calendar.JUNE, 18),
            new GregorianCalendar(2019, Calendar.JUNE, 7),
            new GregorianCalendar(2020, Calendar.JUNE, 25)
    };

    /**
     * This table has one more entry than the others and starts a year earlier.
     */
    private final static Calendar[] ZHONG_QIU = {
            new GregorianCalendar(2016, Calendar.SEPTEMBER, 15),
            new GregorianCalendar(2017, Calendar.OCTOBER, 4),
            new GregorianCalendar(2018, Calendar.SEPTEMBER, 24),
            new GregorianCalendar(2019, Calendar.SEPTEMBER, 13),
            new GregorianCalendar(2020, Calendar.OCTOBER, 1)
    };

    /**
     * The checks run in the order written, so if a table entry shares its day with a fixed
     * festival, the one checked first wins: 中秋 is returned rather than 国庆.
     */
    @Nullable
    public static String getFestival(Calendar calendar) {

        String festivalName = null;

        if (isYuanDan(calendar)) {
            festivalName = "元旦";
        } else if (isChunJie(calendar)) {
            festivalName = "春节";
        } else if (isQingMing(calendar)) {
            festivalName = "清明";
        } else if (isLaoDong(calendar)) {
            festivalName = "劳动";
        } else if (isDuanWu(calendar)) {
            festivalName = "端午";
        } else if (isZhongQiu(calendar)) {
            festivalName = "中秋";
        } else if (isGuoQing(calendar)) {
            festivalName = "国庆";
        }

        return festivalName;
    }

    private static boolean isYuanDan(Calendar calendar) {
        // Only the month and the day are compared; the year is ignored.
        return calendar.get(Calendar.MONTH) == Calendar.JANUARY
                && calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

    private static boolean isChunJie(Calendar calendar) {

        boolean result = false;

        for (Calendar holiday : CHUN_JIE) {
            // The loop stops at the first table entry that CalendarHelper.isSameDay accepts.
            if (CalendarHelper.isSameDay(holiday, calendar)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean isQingMing(Calendar calendar) {

        boolean result = false;

        for (Calendar holiday : QING_MING) {
            if (CalendarHelper.isSameDay(holiday, calendar)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean isLaoDong(Calendar calendar) {
        return calendar.get(Calendar.MONTH) == Calendar.MAY
                && calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

    private static boolean isDuanWu(Calendar calendar) {

        boolean result = false;

        for (Calendar holiday : DUAN_WU) {
            if (CalendarHelper.isSameDay(holiday, calendar)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean isZhongQiu(Calendar calendar) {

        boolean result = false;

        for (Calendar holiday : ZHONG_QIU) {
            if (CalendarHelper.isSameDay(holiday, calendar)) {
                result = true;
                break;
            }
        }

        return result;
    }

    private static boolean isGuoQing(Calendar calendar) {

        return calendar.get(Calendar.MONTH) == Calendar.OCTOBER
                && calendar.get(Calendar.DAY_OF_MONTH) == 1;
    }

}
