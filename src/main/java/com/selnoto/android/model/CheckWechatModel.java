/*
 * Carries a message string and a binding flag across Android Parcels; the writer and the reading
 * constructor must keep the same field order.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckWechatModel implements Parcelable {
	public String message;
	public boolean isBinding;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.message);
		// The flag travels as one byte, 1 for true and 0 for false.
		dest.writeByte(this.isBinding ? (byte) 1 : (byte) 0);
	}

	public CheckWechatModel() {
	}

	protected CheckWechatModel(Parcel in) {
		this.message = in.readString();
		// Any nonzero byte reads back as true, so a written 1 restores isBinding as true.
		this.isBinding = in.readByte() != 0;
	}

	public static final Parcelable.Creator<CheckWechatModel> CREATOR = new Parcelable.Creator<CheckWechatModel>() {
		@Override
		public CheckWechatModel createFromParcel(Parcel source) {
			return new CheckWechatModel(source);
		}

		@Override
		public CheckWechatModel[] newArray(int size) {
			return new CheckWechatModel[size];
		}
	};
}
