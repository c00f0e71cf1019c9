/*
 * An ad card for a photo package that counts down to the package's deadline in days, hours,
 * minutes and seconds. The constructor fills the card and shows the time left at once. Attaching
 * starts a one-second timer from the time left at that moment, and detaching cancels it. With no
 * photo package, nothing is inflated and the timer is never started.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

public class PhotographyPackageADDeadlineView extends PhotographyPackageADView {
    private long deadline;

    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private CountDownTimer timer;

    public PhotographyPackageADDeadlineView(Context context, MiniAdSetting adSetting) {
        super(context, adSetting);
        MiniPhotoPackage photoPackage = adSetting.getMiniPhotoPackage();
        if (photoPackage == null) {
            return;
        }

        // The deadline is kept in milliseconds and compared against System.currentTimeMillis.
        this.deadline = photoPackage.getDeadline().getTime();

        inflate(context, R.layout.photography_package_ad_deadline, this);

        dayView = (TextView) findViewById(R.id.time_day);
        hourView = (TextView) findViewById(R.id.time_hour);
        minuteView = (TextView) findViewById(R.id.time_minute);
        secondView = (TextView) findViewById(R.id.time_second);

        ((NetworkDraweeView) findViewById(R.id.image)).setImageUrl(adSetting.getImageUrl());
        ((TextView) findViewById(R.id.name)).setText(photoPackage.getName());
        ((TextView) findViewById(R.id.price)).setText(formatPrice(photoPackage.getPrice()));

        long timeRemaining = deadline - System.currentTimeMillis();
        updateCountdown(timeRemaining);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any earlier timer is cancelled first, so repeated attaches do not run two timers at
        // once.
        if (timer != null) {
            timer.cancel();
        }
        // nothing was inflated when the ad has no photo package
        if (dayView == null) {
            return;
        }
        // The timer is rebuilt from the current time on each attach, so the time spent detached is
        // skipped over.
        timer = new DeadlineTimer(deadline - System.currentTimeMillis()).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void updateCountdown(long timeRemaining) {
        // A deadline of zero or one already past shows all zeros instead of negative values.
        if (timeRemaining > 0) {
            dayView.setText(formatDays(timeRemaining));
            hourView.setText(formatHours(timeRemaining));
            minuteView.setText(formatMinutes(timeRemaining));
            secondView.setText(formatSeconds(timeRemaining));
        } else {
            dayView.setText("00天");
            hourView.setText("00");
            minuteView.setText("00");
            secondView.setText("00");
        }
    }

    private String formatDays(long time) {
        // Worked example for 90061000 ms: days is 1; hours is 90061000 % 86400000 = 3661000,
        // giving 1; minutes is 61000, giving 1; seconds is 1000, giving 1. The result is shown as
        // 01天 01 01 01. Days are capped at 999.
        long days = time / 1000 / 60 / 60 / 24;
        days = Math.max(0, Math.min(days, 999));
        return String.format("%02d天", days);
    }

    private String formatHours(long time) {
        long hours = time % (1000 * 60 * 60 * 24) / 1000 / 60 / 60;
        hours = Math.max(0, Math.min(hours, 99));
        return String.format("%02d", hours);
    }

    private String formatMinutes(long time) {
        long minutes = time % (1000 * 60 * 60) / 1000 / 60;
        minutes = Math.max(0, Math.min(minutes, 99));
        return String.format("%02d", minutes);
    }

    private String formatSeconds(long time) {
        long seconds = time % (1000 * 60) / 1000;
        seconds = Math.max(0, Math.min(seconds, 99));
        return String.format("%02d", seconds);
    }

    private class DeadlineTimer extends CountDownTimer {
        public DeadlineTimer(long millisInFuture) {
            // The timer ticks every 1000 ms, and onFinish shows zeros.
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            updateCountdown(0);
        }
    }
}
