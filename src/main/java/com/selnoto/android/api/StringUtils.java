package com.selnoto.android.api;

public class StringUtils extends com.selnoto.android.util.StringUtils {

    public static String maskPhone(String mobile) {
        return formatMobile(mobile);
    }

    public static String numberToText(int number) {
        return toChineseNumber(number);
    }
}
