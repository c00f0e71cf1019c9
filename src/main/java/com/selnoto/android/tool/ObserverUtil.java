/*
 * Appends debug observation lines to a timestamped text file, and only does so when
 * DalneLixApplicationLike.isDebug is set at class load. The static block resolves the file once
 * and passes its folder to the library's deleteOldestFile with a keep count of 20. If that block
 * is skipped or throws, observerFile stays null and every log call does nothing. Each call opens
 * the file in append mode, writes, flushes and closes it, so no handle stays open between calls.
 */
package com.selnoto.android.tool;

import com.dalnelix.lib.random.FileUtil;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.util.IoUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ObserverUtil {

    static File observerFile;

    static {
        if (DalneLixApplicationLike.isDebug) {
            try {
                observerFile = FileUtil
                        .getFile("log/", "Observer_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt");
                FileUtil.deleteOldestFile(observerFile.getParentFile(), 20);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void logTitle(String title) {
        if (observerFile != null) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(observerFile, true);
                // Titles start after a blank line, while log entries use a newline and a
                // three-space indent, so messages appear grouped under the latest title.
                writer.append("\n\n").append(title);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(writer);
            }
        }
    }

    public static void log(String logMsg) {
        if (observerFile != null) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(observerFile, true);
                writer.append("\n   ").append(logMsg);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtil.closeQuietly(writer);
            }
        }
    }

}
