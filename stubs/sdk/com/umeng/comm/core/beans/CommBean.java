// Stand-in for the Umeng community SDK: base of its data beans, parcelled through serialization.
package com.umeng.comm.core.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public abstract class CommBean implements Parcelable, Serializable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    static <T extends CommBean> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return type.cast(source.readSerializable());
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
