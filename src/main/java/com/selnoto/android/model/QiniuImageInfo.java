/*
 * Image metadata fields: pixel width and height, format, color model and orientation.
 */
package com.selnoto.android.model;

public class QiniuImageInfo {

    public int width;
    public int height;
    public String format;
    public String colorModel;

    public String orientation;

}
