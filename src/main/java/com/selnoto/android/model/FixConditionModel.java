/*
 * Parcelable pair of two ints, condition and give.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FixConditionModel implements Parcelable {
	public int condition;
	public int give;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// condition is written before give, matching the read order in the Parcel constructor;
		// reordering either side swaps the values.
		dest.writeInt(this.condition);
		dest.writeInt(this.give);
	}

	public FixConditionModel() {
	}

	/**
	 * CREATOR.createFromParcel calls this to rebuild an instance.
	 */
	protected FixConditionModel(Parcel in) {
		this.condition = in.readInt();
		this.give = in.readInt();
	}

	public static final Parcelable.Creator<FixConditionModel> CREATOR = new Parcelable.Creator<FixConditionModel>() {
		@Override
		public FixConditionModel createFromParcel(Parcel source) {
			return new FixConditionModel(source);
		}

		@Override
		public FixConditionModel[] newArray(int size) {
			return new FixConditionModel[size];
		}
	};
}
