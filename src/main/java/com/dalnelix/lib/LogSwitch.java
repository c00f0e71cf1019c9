package com.dalnelix.lib;

public class LogSwitch {
	public static boolean DEBUG = true;
}
