package com.selnoto.android.common.http.download;

public class DownloadUtils {

    public static String getErrorMessage(Exception exception) {
        return exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName();
    }
}
