package com.selnoto.android.util;

import com.selnoto.android.tool.CustomFieldUtil;

public class FormatUtils extends CustomFieldUtil {

    public static boolean isVerified(String customField) {
        return isVerifiedUser(customField);
    }

    public static String parseWeddingDate(String customField) {
        return getWeddingDate(customField);
    }

    public static String parseHometown(String customField) {
        return getHometown(customField);
    }

    public static String parseCustomerId(String customField) {
        return getUserId(customField);
    }
}
