/*
 * Parcelable pair of a file name and a token string.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CommonImageTokenModel implements Parcelable {
	public String fileName;
	public String token;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// fileName is written before token, and the Parcel constructor reads them in that order;
		// reordering either side swaps the two strings on restore.
		dest.writeString(this.fileName);
		dest.writeString(this.token);
	}

	public CommonImageTokenModel() {
	}

	/**
	 * CREATOR calls this to rebuild an instance from a Parcel filled by writeToParcel.
	 */
	protected CommonImageTokenModel(Parcel in) {
		this.fileName = in.readString();
		this.token = in.readString();
	}

	public static final Parcelable.Creator<CommonImageTokenModel> CREATOR = new Parcelable.Creator<CommonImageTokenModel>() {
		@Override
		public CommonImageTokenModel createFromParcel(Parcel source) {
			return new CommonImageTokenModel(source);
		}

		@Override
		public CommonImageTokenModel[] newArray(int size) {
			return new CommonImageTokenModel[size];
		}
	};
}
