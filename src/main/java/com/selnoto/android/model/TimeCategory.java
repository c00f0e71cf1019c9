package com.selnoto.android.model;

/**
 * Kinds of time-line entries. Moment has no label.
 */
public enum TimeCategory {
    Task, //任务
    Cost, //支出
    Message,//留言板
    Moment
}
