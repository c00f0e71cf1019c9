/*
 * Holds the app's version code, version name, app id and distribution channel in static fields
 * that init sets and the getters return. Until init has run, the getters return 0 or null. The
 * channel is read from the installed package file, and "own" is used when none can be read.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.ChannelReader;

import java.io.File;

public class PackageUtil {
	private static final String TAG = PackageUtil.class.getSimpleName();

	private final static String DEFAULT_CHANNEL = "own";

	private static int versionCode;
	private static String versionName;
	private static String appId;
	private static String channel;

	public static void init(Context context) {
		versionCode = 104;
		versionName = "4.19.20".replace("_beta", "");
		appId = "YOUR_APP_ID";
		channel = readChannel(context);
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static String getVersionName() {
		return versionName;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getChannel() {
		return channel;
	}

	public static String readChannel(Context context) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		if (TextUtils.isEmpty(sourceDir)) return DEFAULT_CHANNEL;
		// Reads the channel written into the package file; if it returns null, the default channel
		// is used.
		ChannelInfo channelInfo = ChannelReader.get(new File(sourceDir));
		if (channelInfo == null) return DEFAULT_CHANNEL;
		else return channelInfo.getChannel();
	}

}
