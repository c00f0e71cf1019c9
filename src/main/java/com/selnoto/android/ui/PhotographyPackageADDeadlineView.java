/*
 * Ad view for a photo package that counts down to the package deadline in days, hours, minutes and
 * seconds. The constructor fills the layout and shows the remaining time once. onAttachedToWindow
 * starts a one-second CountDownTimer from the time left at that moment, and onDetachedFromWindow
 * cancels it, so the countdown ticks only while attached. Without a package no layout is inflated,
 * dayView stays null and no timer is ever started.
 */
package com.selnoto.android.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

/**
 * 倒计时广告 countdown
 */
public class PhotographyPackageADDeadlineView extends PhotographyPackageADView {

    private CountDownTimer      timer;
    /**
     * Deadline in epoch milliseconds, read once in the constructor.
     */
    private long                deadline;

    private TextView            dayView;
    private TextView            hourView;
    private TextView            minuteView;
    private TextView            secondView;

    public PhotographyPackageADDeadlineView(Context context, MiniAdSetting setting) {
        super(context, setting);
        MiniPhotoPackage miniPhotoPackage = setting.getMiniPhotoPackage();
        if (miniPhotoPackage != null) {
            deadline = miniPhotoPackage.getDeadline().getTime();
            inflate(context, R.layout.photography_package_ad_deadline, this);
            dayView = (TextView) findViewById(R.id.time_day);
            hourView = (TextView) findViewById(R.id.time_hour);
            minuteView = (TextView) findViewById(R.id.time_minute);
            secondView = (TextView) findViewById(R.id.time_second);
            NetworkDraweeView imageView = (NetworkDraweeView) findViewById(R.id.image);
            imageView.setImageUrl(setting.getImageUrl());
            TextView name = (TextView) findViewById(R.id.name);
            name.setText(miniPhotoPackage.getName());
            TextView price = (TextView) findViewById(R.id.price);
            price.setText(formatPrice(miniPhotoPackage.getPrice()));
            updateCountdown(deadline - System.currentTimeMillis());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cancelling any earlier timer first stops two timers from updating the same views after a
        // re-attach.
        if (timer != null) {
            timer.cancel();
        }
        // dayView is null exactly when the constructor skipped inflation, and then there are no
        // countdown views to update.
        if (dayView != null) {
            // A deadline already past gives a zero or negative duration, so the timer finishes
            // straight away and onFinish shows all zeros.
            timer = new DeadlineCountDownTimer(deadline - System.currentTimeMillis()).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void updateCountdown(long remaining) {
        // Zero or negative time shows all zeros instead of formatting negative values.
        if (remaining > 0) {
            dayView.setText(formatDays(remaining));
            hourView.setText(formatHours(remaining));
            minuteView.setText(formatMinutes(remaining));
            secondView.setText(formatSeconds(remaining));
        } else {
            dayView.setText("00天");
            hourView.setText("00");
            minuteView.setText("00");
            secondView.setText("00");
        }
    }

    private String formatDays(long remaining) {
        // Whole days, capped at 999. For example, 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives 1,
        // shown as "01天".
        long day = remaining / 1000 / 60 / 60 / 24;
        day = Math.max(0, Math.min(day, 999));
        return String.format("%02d天", day);
    }

    private String formatHours(long remaining) {
        // Hours left after removing whole days; 90,061,000 % 86,400,000 = 3,661,000, which divided
        // by 3,600,000 gives 1.
        long hour = remaining % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
        hour = Math.max(0, Math.min(hour, 99));
        return String.format("%02d", hour);
    }

    private String formatMinutes(long remaining) {
        // Minutes left after removing whole hours; 90,061,000 % 3,600,000 = 61,000, which divided
        // by 60,000 gives 1.
        long minute = remaining % (1000 * 60 * 60) / (1000 * 60);
        minute = Math.max(0, Math.min(minute, 99));
        return String.format("%02d", minute);
    }

    private String formatSeconds(long remaining) {
        // Seconds left after removing whole minutes; 90,061,000 % 60,000 = 1,000, which divided by
        // 1000 gives 1.
        long second = remaining % (1000 * 60) / 1000;
        second = Math.max(0, Math.min(second, 99));
        return String.format("%02d", second);
    }

    private class DeadlineCountDownTimer extends CountDownTimer {

        public DeadlineCountDownTimer(long remaining) {
            // Ticks every 1000 ms, and each tick receives the milliseconds still left.
            super(remaining, 1000);
        }

        @Override
        public void onTick(long remaining) {
            updateCountdown(remaining);
        }

        @Override
        public void onFinish() {
            updateCountdown(0);
        }
    }

}
