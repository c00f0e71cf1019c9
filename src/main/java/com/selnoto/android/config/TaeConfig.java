package com.selnoto.android.config;

import com.prireno.R;

/**
 * The trade pages' fixed topics and categories: their tag ids on the item server, titles and
 * pictures, one entry per topic or category.
 */
public class TaeConfig {

    public static final String recommendId = "recommend";

    public static final long[] topicId = {1};
    public static final String[] topicTitle = {"婚品专题"};
    public static final int[] topicResourceThumbnail = {R.drawable.trade_topic};
    public static final int[] topicResourceOriginal = {R.drawable.trade_topic};

    public static final String[] categoryId = {"wedding"};
    public static final String[] categoryTitle = {"婚品"};
    public static final int[] categoryResource = {R.drawable.trade_category};
}
