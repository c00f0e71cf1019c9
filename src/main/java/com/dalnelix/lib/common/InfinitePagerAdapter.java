package com.dalnelix.lib.common;

/**
 * 标记循环翻页的ViewPager：页码指示器据此把首尾的复制页折回真实页码
 */
public interface InfinitePagerAdapter {
}
