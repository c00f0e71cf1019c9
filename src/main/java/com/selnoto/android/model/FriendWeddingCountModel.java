/*
 * Parcelable holding an int count and a name string.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendWeddingCountModel implements Parcelable {
	public int count;
	public String name;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// count goes first as an int, then name as a string; the Parcel constructor reads them
		// back in this same order.
		dest.writeInt(this.count);
		dest.writeString(this.name);
	}

	public FriendWeddingCountModel() {
	}

	protected FriendWeddingCountModel(Parcel in) {
		this.count = in.readInt();
		this.name = in.readString();
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild this type from a Parcel.
	 */
	public static final Parcelable.Creator<FriendWeddingCountModel> CREATOR = new Parcelable.Creator<FriendWeddingCountModel>() {
		@Override
		public FriendWeddingCountModel createFromParcel(Parcel source) {
			return new FriendWeddingCountModel(source);
		}

		@Override
		public FriendWeddingCountModel[] newArray(int size) {
			return new FriendWeddingCountModel[size];
		}
	};
}
