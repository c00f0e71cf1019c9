package com.selnoto.android.widget.calendar;

import java.util.Calendar;

/**
 * Client callbacks for the calendar; every method may be asked about days from neighbouring months
 * shown in a grid.
 */
public abstract class CalendarAdapter {

    // Whether the day gets the "吉" badge
    public abstract boolean isAuspicious(Calendar day);

    // Text below the day number; null falls back to the lunar date
    public abstract String getLabel(Calendar day);

    public abstract boolean isSelectable(Calendar date);

    /**
     * Receives the day's own Calendar instance, not a copy.
     */
    public abstract void onSelect(Calendar date);

    // Called when a day that cannot be selected is clicked
    public abstract void onUnselectableClick(Calendar date);

}
