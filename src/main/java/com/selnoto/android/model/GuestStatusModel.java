/*
 * Counts guests under four status strings and can cross Parcels. set raises the matching counter
 * and clear zeroes all four, so a caller tallies a list by calling clear once and then set for
 * each guest's status.
 */
package com.selnoto.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GuestStatusModel implements Parcelable {
	public int notNotified;	//未通知
	public int notIdentified;	//未判断
	public int identified;	//可联络
	public int engaged;	//已到席

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The four counters are written in a fixed order that the Parcel constructor must read
		// back the same way.
		dest.writeInt(this.notNotified);
		dest.writeInt(this.notIdentified);
		dest.writeInt(this.identified);
		dest.writeInt(this.engaged);
	}

	public GuestStatusModel() {
	}

	protected GuestStatusModel(Parcel in) {
		this.notNotified = in.readInt();
		this.notIdentified = in.readInt();
		this.identified = in.readInt();
		this.engaged = in.readInt();
	}

	public static final Parcelable.Creator<GuestStatusModel> CREATOR = new Parcelable.Creator<GuestStatusModel>() {
		@Override
		public GuestStatusModel createFromParcel(Parcel source) {
			return new GuestStatusModel(source);
		}

		@Override
		public GuestStatusModel[] newArray(int size) {
			return new GuestStatusModel[size];
		}
	};

	public void clear() {
		this.notNotified = 0;
		this.notIdentified = 0;
		this.identified = 0;
		this.engaged = 0;
	}

	/**
	 * Matches status exactly and case-sensitively; null or any other string leaves every counter
	 * unchanged. For example, clear followed by set("engaged") twice gives engaged 2 and the other
	 * three 0.
	 */
	public void set(String status) {
		if (status == null) {
			return;
		}
		if (status.equals("notNotified")) {
			notNotified++;
			return;
		}
		if (status.equals("notIdentified")) {
			notIdentified++;
			return;
		}
		if (status.equals("identified")) {
			identified++;
			return;
		}
		if (status.equals("engaged")) {
			engaged++;
			return;
		}
	}
}
