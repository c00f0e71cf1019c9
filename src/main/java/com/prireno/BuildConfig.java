package com.prireno;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.prireno";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 104;
    public final static String VERSION_NAME = "4.19.20";
    public final static String SECRET_KEY_ONE = "YOUR_SECRET_KEY_ONE";
    public final static String SECRET_KEY_TWO = "YOUR_SECRET_KEY_TWO";
    public final static String SECRET_KEY_THREE = "YOUR_SECRET_KEY_THREE";
    public final static String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    public final static String PUSH_SECRET = "YOUR_PUSH_SECRET";
    public final static String STAT_APP_ID = "YOUR_STAT_APP_ID";
    public final static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public final static String WECHAT_SECRET = "YOUR_WECHAT_SECRET";
}
