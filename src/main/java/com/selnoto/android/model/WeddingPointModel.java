/*
 * Parcelable pair of an integer point value and a message.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WeddingPointModel implements Parcelable {

    public int point;

    public String message;

    public WeddingPointModel() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(point);
        dest.writeString(message);
    }

    /**
     * Reads point and then message, mirroring writeToParcel, because the two calls consume the
     * parcel in sequence.
     */
    protected WeddingPointModel(Parcel in) {
        point = in.readInt();
        message = in.readString();
    }

    /**
     * Zero means the contents hold no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeddingPointModel> CREATOR = new Creator<WeddingPointModel>() {
        @Override
        public WeddingPointModel createFromParcel(Parcel in) {
            return new WeddingPointModel(in);
        }

        @Override
        public WeddingPointModel[] newArray(int size) {
            return new WeddingPointModel[size];
        }
    };
}
