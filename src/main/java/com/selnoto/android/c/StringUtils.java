package com.selnoto.android.c;

public class StringUtils extends com.selnoto.android.util.StringUtils {

    public static String formatIssueNumber(int number) {
        return toChineseNumber(number);
    }
}
