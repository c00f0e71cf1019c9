/*
 * Two int totals, attendance and table count, with no logic.
 */
package com.selnoto.android.model;

public class GuestIndexModel {
	public int totalAttendance;    //总的出席人数
	public int totalTable;    //共多少桌
}
