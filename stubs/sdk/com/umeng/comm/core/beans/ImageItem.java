// Stand-in for the Umeng community SDK: an image of a post, comment or topic.
package com.umeng.comm.core.beans;

public class ImageItem extends CommBean {
    public static final Creator<ImageItem> CREATOR = creator(ImageItem.class);

    public String thumbnail;
    public String middleImageUrl;
    public String originImageUrl;
}
