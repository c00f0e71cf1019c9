/*
 * Area name and numeric id; equality compares only areaId and ignores the name.
 */
package com.selnoto.android.model;

public class City {
	public String areaName;
	public int areaId;

	@Override
	public boolean equals(Object o) {
		if (o instanceof City) {
			return this.areaId == ((City) o).areaId;
		} else {
			return super.equals(o);
		}
	}
}
