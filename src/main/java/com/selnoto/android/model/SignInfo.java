/*
 * Serializable daily sign-in state: the number of days signed, whether today is signed, the points
 * available today and the total points, plus an older credits field.
 */
package com.selnoto.android.model;

import java.io.Serializable;

public class SignInfo implements Serializable{

    private int signDays;//已经签到天数
    @Deprecated
    private int credits;//积分(已弃用，改用point字段)
    private boolean signedToday;//今天已经签到
    private int todayPoint;//今日可积分
    private int point;//总积分


    public int getSignDays() {
        return signDays;
    }

    public void setSignDays(int signDays) {
        this.signDays = signDays;
    }

    public int getCredits() {
        return credits;
    }

    public void setCredits(int credits) {
        this.credits = credits;
    }

    public boolean isSignedToday() {
        return signedToday;
    }

    public void setSignedToday(boolean signedToday) {
        this.signedToday = signedToday;
    }

    public int getTodayPoint() {
        return todayPoint;
    }

    public void setTodayPoint(int todayPoint) {
        this.todayPoint = todayPoint;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
