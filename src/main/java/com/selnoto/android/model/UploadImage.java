/*
 * Image being uploaded, tracked by its local Uri, its upload status, the key once one is known,
 * and its size. It can pass between Android components as a Parcelable and through fastjson.
 * Equality goes by Uri alone.
 */
package com.selnoto.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.selnoto.android.component.UriJsonCodec;

public class UploadImage implements Parcelable {

    public Status uploadStatus;

    public String key;

    public int width;

    public int height;

    /**
     * fastjson reads and writes this Uri through UriJsonCodec instead of its default bean
     * handling.
     */
    @JSONField(deserializeUsing = UriJsonCodec.class, serializeUsing = UriJsonCodec.class)
    public Uri uri;

    public UploadImage() {

    }

    /**
     * A new upload starts as ongoing with no key yet.
     */
    public UploadImage(Uri uri) {
        this.uri = uri;
        uploadStatus = Status.ongoing;
        key = null;
    }

    /**
     * Reads fields in the order writeToParcel writes them: uri, status name, key. Changing one
     * side means changing the other.
     */
    protected UploadImage(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());

        uploadStatus = Status.valueOf(in.readString());
        key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        // The status is written as its constant name and restored with valueOf. Renaming a
        // constant therefore breaks any parcel written under the old name.
        dest.writeString(uploadStatus.name());
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadImage> CREATOR = new Creator<UploadImage>() {
        @Override
        public UploadImage createFromParcel(Parcel in) {
            return new UploadImage(in);
        }

        @Override
        public UploadImage[] newArray(int size) {
            return new UploadImage[size];
        }
    };

    /**
     * Two images are equal when their Uris are equal. The receiver's uri must be non-null for the
     * comparison to run.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadImage) {
            return uri.equals(((UploadImage) o).uri);
        }
        return super.equals(o);
    }

    public enum Status {
        ongoing, succeed, failure
    }
}
