package com.dalnelix.lib.util;

import android.util.Log;

import com.dalnelix.lib.LogSwitch;

/**
 * The names the newer callers use for the library's logging in random.LogUtil.
 */
public class LogUtil extends com.dalnelix.lib.random.LogUtil {

	public static void log(String tag, Object msg){
		logDebug(tag, msg);
	}

	public static void debug(String tag, Object msg){
		logDebug(tag, msg);
	}

	public static void info(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, Object msg){
		logError(tag, msg);
	}
}
