/*
 * Shared keys, a page size, a request code, a timestamp default, and query suffixes appended to
 * image URLs to ask for resized images.
 */
package com.selnoto.android.common.config;

public class PreferenceKeys {

    public static final int pageSize = 24;

    public static final String loveIdKey = "loveId";

    public static final String miniTimeLoverKey = "miniTimeLover";

    /**
     * 备注名
     */
    public static final String remarkNameKey = "remarkName";

    public static final int requestCodeLover = 1010;

    /**
     * The three suffixes differ in the segment after imageView2 and in the 400, 1200 or 800 width
     * and height they pass.
     */
    public static final String smallImageSuffix = "?imageView2/1/w/400/h/400";

    public static final String largeImageSuffix = "?imageView2/0/w/1200/h/1200";

    public static final String mediumImageSuffix = "?imageView2/0/w/800/h/800";

    public static final long defaultTimestamp = -1702967296;

    public static final String lastUploadTimeKey = "last_upload_time";

    public static final String enterFromMineKey = "enter_from_mine";
}
