package com.dalnelix.lib.pager;

public interface InfinitePagerAdapter {
}
