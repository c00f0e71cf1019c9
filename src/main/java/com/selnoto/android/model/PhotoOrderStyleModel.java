/*
 * Plain holder of three string style choices for a photo order: typesetting, figure and
 * dermabrasion.
 */
package com.selnoto.android.model;

public class PhotoOrderStyleModel {
    public String photoTypeSetting;
    public String figure;
    public String dermabrasion;
}
