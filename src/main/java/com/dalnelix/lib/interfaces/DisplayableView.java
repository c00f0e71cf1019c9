/*
 * Contract for a view that shows an image from a URL string.
 */
package com.dalnelix.lib.interfaces;

/**
 * 带显示图片功能的View
 */
public interface DisplayableView
{
    void displayImage(String imageUrl);
}
