/*
 * Single button that records from the microphone to one MP3 file on external storage and then
 * plays it back. Each click acts on RecordState: READY starts recording, RECORDING stops, RECORDED
 * starts playback, PLAYING pauses and PAUSE resumes. The start and stop of recording, and its
 * failures, arrive as messages from RecMicToMp3 through a Handler, which updates the state and
 * background and notifies the StateListener. Playback changes happen directly in onClick and in
 * the completion callback. The recorder, the player and getRecordFile all use the same path.
 */
package com.selnoto.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.uraroji.garage.android.mp3recvoice.RecMicToMp3;
import com.selnoto.android.util.AudioPlayer;

import java.io.File;

public class MediaButton extends AppCompatImageView implements View.OnClickListener {

    private RecordState state;
    private RecMicToMp3 recorder;
    private AudioPlayer player;
    private StateListener stateListener;
    private Context context;

    public MediaButton(Context context) {
        super(context);
        // The recorder is created before init because init attaches the Handler to it.
        recorder = new RecMicToMp3(Environment.getExternalStorageDirectory() + "/mezzo.mp3", 8000);
        this.context = context;
        init();
    }

    public MediaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        recorder = new RecMicToMp3(Environment.getExternalStorageDirectory() + "/mezzo.mp3", 8000);
        this.context = context;
        init();
    }

    /**
     * Message codes 0 and 1 report that recording has started and stopped. Codes 2 through 8 are
     * failures that show a toast and return to READY without notifying the listener.
     */
    private void init() {
        recorder.setHandle(new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        setBackgroundResource(R.drawable.record_stop);
                        // The state becomes RECORDING only when the recorder reports that it
                        // started, so onClick still sees READY until this message arrives.
                        state = RecordState.RECORDING;
                        ((AnimationDrawable) getBackground()).start();

                        stateListener.onRecordStart();
                        break;

                    // The frame animation is stopped before its background is replaced with
                    // record_play.
                    case 1:
                        ((AnimationDrawable) getBackground()).stop();
                        setBackgroundResource(R.drawable.record_play);
                        state = RecordState.RECORDED;

                        stateListener.onRecordStop();
                        break;

                    case 2:
                        CustomToast.makeText(context, "录音不能开始。这个终端录音不会支持的可能性。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 3:
                        CustomToast.makeText(context, "文件不能生成。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 4:
                        CustomToast.makeText(context, "录音不能开始。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 5:
                        CustomToast.makeText(context, "录音失败。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 6:
                        CustomToast.makeText(context, "编码失败。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 7:
                        CustomToast.makeText(context, "文件写入失败。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                    case 8:
                        CustomToast.makeText(context, "文件写入失败。", Toast.LENGTH_LONG).show();
                        resetState();
                        break;
                }
            }

        });
        // The starting state together with its record_record background.
        state = RecordState.READY;
        setBackgroundResource(R.drawable.record_record);
        setOnClickListener(this);
        player = new AudioPlayer(context);
    }

    @Override
    public void onClick(View v) {
        // Each click moves one step through the state cycle; the drawable, the state field and the
        // listener call change together in each branch.
        switch (state) {
            case READY:
                recorder.start();
                break;
            case RECORDING:
                recorder.stop();
                break;
            case RECORDED:
                // Plays the same file the recorder writes. On completion the button returns to
                // RECORDED, so the next click plays the file again from the start.
                player.play(new File(Environment.getExternalStorageDirectory(), "/mezzo.mp3"), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        player.stop();
                        setBackgroundResource(R.drawable.record_play);
                        state = RecordState.RECORDED;
                        stateListener.onPlaybackComplete();
                    }
                });
                // The state switches to PLAYING right after play is requested, not from a player
                // callback.
                setBackgroundResource(R.drawable.record_stop0);
                state = RecordState.PLAYING;
                stateListener.onPlayStart();
                break;
            case PLAYING:
                // Pausing keeps the playback position, so the PAUSE branch continues from the same
                // point.
                player.pause();
                setBackgroundResource(R.drawable.record_play);
                state = RecordState.PAUSE;
                stateListener.onPlayPause();
                break;
            case PAUSE:
                player.resume();
                setBackgroundResource(R.drawable.record_stop0);
                state = RecordState.PLAYING;
                stateListener.onPlayStart();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping a recording here lets its stop message arrive later through the Handler.
        // Stopping playback resets the state to RECORDED so a view that is attached again offers
        // replay.
        if (state == RecordState.RECORDING) {
            recorder.stop();
        } else if (state == RecordState.PLAYING || state == RecordState.PAUSE) {
            player.stop();
            setBackgroundResource(R.drawable.record_play);
            state = RecordState.RECORDED;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns to READY without calling the listener and without touching the recorded file.
     */
    public void resetState() {
        state = RecordState.READY;
        setBackgroundResource(R.drawable.record_record);
    }

    /**
     * 设置播放状态监听器
     */
    public void setOnStateChangeListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * 播放状态监听器
     */
    public interface StateListener {
        /**
         * 录音开始条件
         */
        public void onRecordStart();

        /**
         * 录音停止条件
         */
        public void onRecordStop();

        /**
         * 播放开始
         */
        public void onPlayStart();

        /**
         * 播放暂停
         */
        public void onPlayPause();

        /**
         * 播放结束
         */
        public void onPlaybackComplete();
    }

    /**
     * The path the recorder writes to and playback reads from.
     */
    public String getRecordFile() {
        return Environment.getExternalStorageDirectory() + "/mezzo.mp3";
    }

    private enum RecordState {
        READY, RECORDING, RECORDED, PLAYING, PAUSE
    }

}
