package com.selnoto.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern mobilePattern = Pattern.compile("^1\\d{10}$");
    private static final Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final String[] chineseDigits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] englishMonths = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().length() == 0;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && mobilePattern.matcher(mobile).matches();
    }

    public static boolean isMobileNumber(String mobile) {
        return isMobile(mobile);
    }

    public static boolean isValidMobile(String mobile) {
        return isMobile(mobile);
    }

    public static boolean isPhoneNumber(String mobile) {
        return isMobile(mobile);
    }

    public static String formatMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    public static String maskMobile(String mobile) {
        return formatMobile(mobile);
    }

    public static int countChinese(String s) {
        int count = 0;
        Matcher matcher = chinesePattern.matcher(s);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    public static int countDoubleWidthChars(String s) {
        return countChinese(s);
    }

    public static int countWideChars(String s) {
        return countChinese(s);
    }

    public static String toChineseNumber(int number) {
        if (number < 0) {
            return "负" + toChineseNumber(-number);
        }
        if (number < 10) {
            return chineseDigits[number];
        }
        if (number < 100) {
            int tens = number / 10;
            int units = number % 10;
            return (tens == 1 ? "" : chineseDigits[tens]) + "十" + (units == 0 ? "" : chineseDigits[units]);
        }
        if (number < 1000) {
            int rest = number % 100;
            String text = chineseDigits[number / 100] + "百";
            if (rest == 0) {
                return text;
            }
            return text + (rest < 10 ? "零" + chineseDigits[rest] : (rest < 20 ? "一" : "") + toChineseNumber(rest));
        }
        return String.valueOf(number);
    }

    public static String formatNumber(int number) {
        return toChineseNumber(number);
    }

    public static String toEnglishMonth(int month) {
        return englishMonths[(month - 1) % 12];
    }

    public static String getEnglishMonthName(int month) {
        return toEnglishMonth(month);
    }

    public static String join(String separator, List<Date> dates, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        StringBuilder builder = new StringBuilder();
        for (Date date : dates) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(format.format(date));
        }
        return builder.toString();
    }

    public static String formatIssueNumber(int number) {
        return toChineseNumber(number);
    }

    public static String maskPhone(String mobile) {
        return formatMobile(mobile);
    }

    public static String numberToText(int number) {
        return toChineseNumber(number);
    }
}
