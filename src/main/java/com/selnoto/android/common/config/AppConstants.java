/*
 * Shared numeric and path constants: photo upload size limits, a thumbnail size, a behavior-log
 * name, a run of request codes for list screens, 4K display dimensions and the app's storage root.
 */
package com.selnoto.android.common.config;

import android.os.Environment;

public class AppConstants {

    /**
     * 默认屏幕的dpi
     */
    public static final int defaultDpi = 72;

    /**
     * 上传图片的最大尺寸
     */
    public static final int maxPhotoWidth = 2400;
    public static final int maxPhotoHeight = 2400;
    public static final int thumbnailSize = 1200;

    /**
     * 用户的行为日志
     */
    public static final String userBehaviorLogName = "user_behavior";

    /**
     * 请求时的约定值
     */

    /**
     * 列表请求时，如果是刷新第一次传的requestCode
     */
    public static final int requestCodeFirst = 10000;

    /**
     * The request codes run from 10000 to 10006, one apart, so each stays distinct from the
     * others.
     */
    public static final int requestCodeSecond = 10001;

    public static final int requestCodeThird = 10002;

    public static final int requestCodeFourth = 10003;

    public static final int requestCodeFifth = 10004;

    public static final int requestCodeSixth = 10005;

    public static final int requestCodeSeventh = 10006;

    /**
     * 4K超高清显示尺寸
     */
    public static final int uhdWidth = 3840;
    /**
     * With uhdWidth this gives 3840 by 2160, a 16:9 frame.
     */
    public static final int uhdHeight = 2160;

    /**
     * 应用文件存储根目录
     */
    public static final String appStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DalneLix";
}
