/*
 * Holds one day's details as seven strings: Gregorian and lunar date text, weekday, things,
 * festival, constellation and flower, each with a plain getter and setter. No field is set at
 * construction, so every getter returns null until its setter runs.
 */
package com.selnoto.android.model;

public class LuckyDay {
	private String gregorianCalendar;
	private String lunarCalendar;
	private String dayOfWeek;
	private String things;
	private String festival;
	private String constellation;
	private String flower;

	public String getGregorianCalendar() {
		return gregorianCalendar;
	}

	public void setGregorianCalendar(String gregorianCalendar) {
		this.gregorianCalendar = gregorianCalendar;
	}

	public String getLunarCalendar() {
		return lunarCalendar;
	}

	public void setLunarCalendar(String lunarCalendar) {
		this.lunarCalendar = lunarCalendar;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	/**
	 * Nothing here parses or checks any of these strings; they come back exactly as set.
	 */
	public String getThings() {
		return things;
	}

	public void setThings(String things) {
		this.things = things;
	}

	public String getFestival() {
		return festival;
	}

	public void setFestival(String festival) {
		this.festival = festival;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getFlower() {
		return flower;
	}

	public void setFlower(String flower) {
		this.flower = flower;
	}
}
