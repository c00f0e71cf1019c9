package com.selnoto.android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadPhoto implements Parcelable {

    public enum Status {
        ongoing, failure, succeed
    }

    public Uri uri;
    public Status uploadStatus;
    public String key;

    public UploadPhoto(Uri uri) {
        this.uri = uri;
    }

    protected UploadPhoto(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        String status = in.readString();
        uploadStatus = status == null ? null : Status.valueOf(status);
        key = in.readString();
    }

    public static final Creator<UploadPhoto> CREATOR = new Creator<UploadPhoto>() {
        @Override
        public UploadPhoto createFromParcel(Parcel in) {
            return new UploadPhoto(in);
        }

        @Override
        public UploadPhoto[] newArray(int size) {
            return new UploadPhoto[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        return o instanceof UploadPhoto && uri != null && uri.equals(((UploadPhoto) o).uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(uploadStatus == null ? null : uploadStatus.name());
        dest.writeString(key);
    }
}
