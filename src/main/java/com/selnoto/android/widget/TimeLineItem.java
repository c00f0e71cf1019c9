package com.selnoto.android.widget;

import java.util.Date;

/**
 * One task shown on a TimeLineView: its title, the colour of its group and when it is due.
 */
public class TimeLineItem {

    public String title;
    public String color;
    public Date time;

    public TimeLineItem(String title, String color, Date time) {
        this.title = title;
        this.color = color;
        this.time = time;
    }
}
