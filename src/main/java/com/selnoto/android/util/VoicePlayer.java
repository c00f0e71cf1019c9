/*
 * Plays a recorded voice file and reports its state as text through PlaybackCallback. prepare
 * loads a path, and the prepared listener marks it playable and reports the duration. play starts
 * it only once prepared. A timer posts a message each second while the player is playing, and the
 * handler formats position and duration in whole seconds. Completion rewinds to the start and
 * reports the duration again.
 */
package com.selnoto.android.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The player is static and shared across instances. Each instance starts its own timer, which
 * release stops.
 */
public class VoicePlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private static MediaPlayer player;
    /**
     * Must be set before prepare, because both a failed prepare and onPrepared call it without a
     * null check.
     */
    private PlaybackCallback callback;

    /**
     * Reset at the start of every prepare, so play does nothing until onPrepared runs for the new
     * source.
     */
    private boolean prepared;

    /**
     * Created with the no-argument constructor, so messages are handled on the thread that built
     * this instance, not on the timer's thread.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int progress = player.getCurrentPosition();
                    int duration = player.getDuration();
                    if (duration > 0) {
                        // Integer division drops the milliseconds, e.g. position 12500 and
                        // duration 30000 show as 12"/30".
                        callback.showProgress(progress / 1000 + "\"/" + duration / 1000 + "\"");
                    }
                    break;
            }
        }
    };
    private Timer progressTimer = new Timer();
    private TimerTask progressTask = new TimerTask() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                progressHandler.sendEmptyMessage(0);
            }
        }
    };

    public VoicePlayer() {
        // Starts immediately and repeats every 1000 ms for this instance's lifetime, until release
        // cancels it.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    public void prepare(String path) {
        prepared = false;
        if (player != null) {
            // The field is cleared before the old player is released, so the timer task's null
            // check skips it rather than querying a player that is being released.
            MediaPlayer previous = player;
            player = null;
            previous.release();
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the player is left unprepared, so play stays a no-op until a later
            // prepare succeeds.
            callback.showText("获取录音失败");
        }
    }

    public void play() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Stops this instance's timer when its screen is destroyed; the shared player is left alone.
     */
    public void release() {
        progressTimer.cancel();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (player != null) {
            prepared = true;
            callback.showText(player.getDuration() / 1000 + "\"");
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (player != null) {
            // Rewinding makes the next play start from the beginning; e.g. a 30000 ms recording
            // reports 30".
            player.seekTo(0);
            callback.showCompleted(player.getDuration() / 1000 + "\"");
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public interface PlaybackCallback {

        void showProgress(String progress);

        void showText(String text);

        void showCompleted(String duration);

    }


}
