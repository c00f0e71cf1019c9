/*
 * Holds a shared limit of three download tasks as a constant.
 */
package com.selnoto.android.component.download;

public class DownloadConstants {
    public static final int MAX_TASKS = 3;
}
