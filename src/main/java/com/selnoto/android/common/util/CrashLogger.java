/*
 * Turns a throwable into trimmed stack-trace text and appends timestamped crash text to a log
 * file. The file is deleted once it reaches 3 MB, so the log can't grow without limit.
 */
package com.selnoto.android.common.util;

import com.dalnelix.lib.random.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides the utility of program error log
 */
public class CrashLogger {

	private static final String logTag = "CrashUtil";

	public static String stackTraceToString(Throwable throwable) {

		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);

		if (throwable != null) {
			throwable.printStackTrace(printWriter);
		}

		String result = stringWriter.toString();
		printWriter.close();
		// Trimming drops the trailing newline that printStackTrace adds; a null throwable yields
		// "".
		return result.trim();
	}

	public static void appendToFile(String dirPath, String fileName, String crashLog) {

		BufferedOutputStream out = null;

		try {

			// Ensure dir
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Ensure file
			File file = new File(dirPath, fileName);

			// Start over once the log reaches 3 MB
			if (file.length() >= 1024 * 1024 * 3) {
				file.delete();
			}

			// Create a new file if first time
			if (!file.exists()) {
				file.createNewFile();
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			String date = sdf.format(new Date());
			// Each entry starts with a blank line, then the date line, then the log text.
			String text = String.format("\n%s\n%s", date, crashLog);

			// Opened in append mode, so earlier entries stay.
			out = new BufferedOutputStream(new FileOutputStream(file, true));
			out.write(text.getBytes());
			out.close();

		} catch (IOException e) {
			// Failures are only logged, never rethrown, so the caller can't tell whether the entry
			// was saved.
			LogUtil.logDebug(logTag, e);
		} finally {
			// Closes the stream when the write throws before the close above runs.
			IoUtil.closeQuietly(out);
		}

	}

}
