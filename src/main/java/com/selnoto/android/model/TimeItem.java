/*
 * One row of a timeline, built from costs, tasks, a time record, or a date that becomes a month
 * divider. Each constructor sets type and fills only the fields that its kind needs, leaving the
 * rest null or zero. Readers must therefore check type before they read a payload field.
 */
package com.selnoto.android.model;

import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeMoment;
import com.selnoto.common.mini.domain.MiniTimePost;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeItem {
    public enum Type{
        Post, Task, Cost, Moment, MonthDivider;
    }

    public Date createTime;
    public List<MiniTimeCost> costs;
    public int cid;
    public int id;
    public int loverId;
    public Type type;
    public List<MiniTimeTask> tasks;
    public MiniTimePost post;
    public MiniTimeMoment moment;
    public String content;

    /**
     * Copies the varargs into a new ArrayList so the list can grow later. With no arguments the
     * list is empty, not null.
     */
    public TimeItem(int id, MiniTimeCost... costs){
        this.id=id;
        this.type = Type.Cost;
        this.costs=new ArrayList<>(Arrays.asList(costs));
    }

    /**
     * The type comes from TimeLineUtils.getRecordType, but only post and moment are copied. So
     * costs and tasks stay null even if the returned type is Cost or Task.
     */
    public TimeItem(MiniTimeRecord record){
        this.id=record.getId();
        this.cid=record.getCid();
        this.loverId=record.getLoverId();
        this.type= TimeLineUtils.getRecordType(record);
        this.post=record.getTimePost();
        this.moment=record.getTimeMoment();
    }

    public TimeItem(int id, MiniTimeTask... tasks){
        this.id=id;
        this.type = Type.Task;
        this.tasks=new ArrayList<>(Arrays.asList(tasks));
    }

    /**
     * Builds the divider label from year and month; id stays 0. Calendar months start at 0, so one
     * is added before formatting. For example, a March date gives MONTH 2 and passes 3. The
     * default time zone decides the year and month.
     */
    public TimeItem(Date date) {
        this.type=Type.MonthDivider;
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        content=calendar.get(Calendar.YEAR)+"，"+ DateUtils.formatMonth(calendar.get(Calendar.MONTH)+1);
    }
}
