/*
 * Forwards verbose, debug and error messages to Android's Log only while LogSwitch.DEBUG is true;
 * String.valueOf turns any object, null included, into the text.
 */
package com.dalnelix.lib.random;

import android.util.Log;

import com.dalnelix.lib.LogSwitch;

public class LogUtil {
	
	public static void logVerbose(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.v(tag, String.valueOf(msg));
		}
	}
	
	public static void logDebug(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void logError(String tag, Object msg){
		if (LogSwitch.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
