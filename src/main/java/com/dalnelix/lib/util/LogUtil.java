package com.dalnelix.lib.util;

import android.util.Log;

import com.dalnelix.lib.LogSwitch;

public class LogUtil {

	public static void log(String tag, Object msg){
		debug(tag, msg);
	}

	public static void debug(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
