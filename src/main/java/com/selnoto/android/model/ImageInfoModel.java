/*
 * Parcelable pair of int width and height.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageInfoModel implements Parcelable {
	public int width;
	public int height;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Width is written before height, matching the read order in the Parcel constructor.
		dest.writeInt(this.width);
		dest.writeInt(this.height);
	}

	public ImageInfoModel() {
	}

	/**
	 * Rebuilds an instance from a Parcel filled by writeToParcel; CREATOR calls it.
	 */
	protected ImageInfoModel(Parcel in) {
		this.width = in.readInt();
		this.height = in.readInt();
	}

	public static final Parcelable.Creator<ImageInfoModel> CREATOR = new Parcelable.Creator<ImageInfoModel>() {
		@Override
		public ImageInfoModel createFromParcel(Parcel source) {
			return new ImageInfoModel(source);
		}

		@Override
		public ImageInfoModel[] newArray(int size) {
			return new ImageInfoModel[size];
		}
	};
}
