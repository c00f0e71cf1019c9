package com.selnoto.android.model;

public class Day {

    private String gregorianCalendar;
    private String lunarCalendar;
    private String dayOfWeek;
    private String constellation;
    private String things;
    private String festival;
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

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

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

    public String getFlower() {
        return flower;
    }

    public void setFlower(String flower) {
        this.flower = flower;
    }

}
