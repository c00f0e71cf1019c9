/*
 * Parcelable carrying a verify code and a verify key as strings.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicVerifyCodeModel implements Parcelable {
	public String verifyCode;
	public String verifyKey;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// verifyCode precedes verifyKey; the Parcel constructor reads them in this order, so
		// swapping either side swaps the two values.
		dest.writeString(this.verifyCode);
		dest.writeString(this.verifyKey);
	}

	public MusicVerifyCodeModel() {
	}

	protected MusicVerifyCodeModel(Parcel in) {
		this.verifyCode = in.readString();
		this.verifyKey = in.readString();
	}

	/**
	 * Creator here is Parcelable.Creator, reached through the implemented interface, and Android
	 * looks it up to rebuild this type.
	 */
	public static final Creator<MusicVerifyCodeModel> CREATOR = new Creator<MusicVerifyCodeModel>() {
		@Override
		public MusicVerifyCodeModel createFromParcel(Parcel source) {
			return new MusicVerifyCodeModel(source);
		}

		@Override
		public MusicVerifyCodeModel[] newArray(int size) {
			return new MusicVerifyCodeModel[size];
		}
	};
}
