package com.dalnelix.lib.image;

/**
 * 可以按图片地址加载图片的view
 */
public interface ImageUrlSetter {
    void setImageUrl(String imageUrl);
}
