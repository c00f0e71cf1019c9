/*
 * Fixed tables of remote JPEG image URLs, plus one query-string suffix that carries a 500 by 500
 * size.
 */
package com.selnoto.android.common.config;

public class PhotoSelectUrls {
    public final static String largeThumbnailSuffix = "?imageView2/5/w/500/h/500";

    /**
     * Four entries, index 0 to 3. final fixes only the array reference, so any caller can still
     * replace an entry.
     */
    public final static String[] skinImageUrls = {
            "http://media.assets.example/photo_select/skin1_0.jpg",
            "http://media.assets.example/photo_select/skin1_1.jpg",
            "http://media.assets.example/photo_select/skin1_2.jpg",
            "http://media.assets.example/photo_select/skin1_3.jpg"};

    public final static String[] bodyStyleImageUrls = {
            "http://media.assets.example/photo_select/bodyStyle1_0.jpg",
            "http://media.assets.example/photo_select/bodyStyle1_1.jpg",
            "http://media.assets.example/photo_select/bodyStyle1_2.jpg",
            "http://media.assets.example/photo_select/bodyStyle1_3.jpg"};

    /**
     * Three groups of four, indexed [group][item] with group 0 to 2 and item 0 to 3. The group
     * number matches the album number in each file name.
     */
    public final static String[][] albumImageUrls = {{
            "http://media.assets.example/photo_select/album0_0.jpg",
            "http://media.assets.example/photo_select/album0_1.jpg",
            "http://media.assets.example/photo_select/album0_2.jpg",
            "http://media.assets.example/photo_select/album0_3.jpg"},{
            "http://media.assets.example/photo_select/album1_0.jpg",
            "http://media.assets.example/photo_select/album1_1.jpg",
            "http://media.assets.example/photo_select/album1_2.jpg",
            "http://media.assets.example/photo_select/album1_3.jpg"},{
            "http://media.assets.example/photo_select/album2_0.jpg",
            "http://media.assets.example/photo_select/album2_1.jpg",
            "http://media.assets.example/photo_select/album2_2.jpg",
            "http://media.assets.example/photo_select/album2_3.jpg"}};
}
