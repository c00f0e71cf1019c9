package com.dalnelix.lib.util;

public class Logger extends LogUtil {

	public static void d(String tag, Object msg){
		debug(tag, msg);
	}

	public static void e(String tag, Object msg){
		error(tag, msg);
	}
}
