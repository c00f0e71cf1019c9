/*
 * Wraps one image address in origin and converts it to and from the SDK's ImageItem.
 */
package com.selnoto.android.model;

import com.umeng.comm.core.beans.ImageItem;

import java.io.Serializable;

public class CommunityImage implements Serializable {
    private static final long serialVersionUID = -8984585758564726782L;
    public String origin;

    public CommunityImage(){}

    public CommunityImage(String origin) {
        this.origin = origin;
    }

    /**
     * Puts origin into both the middle and the original slot, because only one address is kept.
     */
    public ImageItem format() {
        ImageItem image = new ImageItem();
        image.middleImageUrl = origin;
        image.originImageUrl = origin;
        return image;
    }

    /**
     * Reads only originImageUrl, so the middle-size address is lost.
     */
    public static CommunityImage format(ImageItem image) {
        CommunityImage communityImage = new CommunityImage();
        communityImage.origin = image.originImageUrl;
        return communityImage;
    }
}
