/*
 * Province with an id, a name and its cities. Two provinces count as equal when their areaId
 * match.
 */
package com.selnoto.android.model;

import java.util.List;

public class Province{
	public int areaId;
	public String areaName;
	public List<City> cities;

	/**
	 * Names and city lists are ignored. A non-Province argument falls back to Object identity,
	 * which gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof Province){
			Province other=(Province)o;
			return this.areaId==other.areaId;
		}
		return super.equals(o);
	}
}
