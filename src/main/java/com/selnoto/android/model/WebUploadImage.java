/*
 * Parcelable holder of three strings, key, token and divId, which are written and read in that
 * order.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebUploadImage implements Parcelable {

    public String key;

    public String token;

    public String divId;

    public WebUploadImage() {

    }

    /**
     * Must read in the order writeToParcel writes them. All three fields are strings, so swapping
     * two reads would mix up the values without any error.
     */
    protected WebUploadImage(Parcel in) {
        key = in.readString();

        token = in.readString();
        divId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(token);
        dest.writeString(divId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a parcel through this static CREATOR field.
     */
    public static final Creator<WebUploadImage> CREATOR = new Creator<WebUploadImage>() {
        @Override
        public WebUploadImage createFromParcel(Parcel in) {
            return new WebUploadImage(in);
        }

        @Override
        public WebUploadImage[] newArray(int size) {
            return new WebUploadImage[size];
        }
    };

}
