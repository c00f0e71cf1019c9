/*
 * A single view that records up to 60 seconds of MP3 audio into a cache file and plays it back, or
 * plays a remote URL given to startPlayback. The field state drives a five-state machine that
 * decides what each tap on the icon does: Idle starts recording, Recording stops and prepares
 * local playback, Ready and Pause start playback, and Playing pauses. Each show method sets state
 * and icon and then calls the status listener without a null check, so the listener must be set
 * before the first state change. While state is Playing, a worker thread polls the player position
 * and posts whole-second updates to the main thread through uiHandler; state and both players are
 * volatile because that thread reads them.
 */
package com.selnoto.android.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.czt.mp3recorder.MP3Recorder;
import com.prireno.R;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.ui.dialog.PermissionDialog;
import com.dalnelix.lib.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IsayRecordButton extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private enum RecordState {
        Idle, Recording, Ready, Playing, Pause
    }

    /**
     * Longest recording in seconds; the countdown also uses it for the tip text.
     */
    private final int maxSeconds = 60;
    /**
     * Scales the countdown tick: step * 100 ms, so one tick every 100 ms.
     */
    private final int step = 1;

    /**
     * Runs PlaybackProgressRunnable; each Ready or Pause tap submits it again.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    private MP3Recorder recorder;
    private volatile MediaPlayer localPlayer;
    private volatile MediaPlayer remotePlayer;
    private File recordFile;
    /**
     * The progress loop exits as soon as this leaves Playing, so writes must be visible to the
     * worker thread.
     */
    private volatile RecordState state = RecordState.Idle;
    private PlaybackProgressRunnable playbackRunnable;
    /**
     * Only meaningful for remotePlayer: cleared before prepareAsync and set in onPrepared, which
     * only the remote player registers.
     */
    private boolean prepared;
    private CountDownTimer countdownTimer;
    private RecordStatusListener statusListener;

    @BindView(R.id.iv_record)
    ImageView recordIV;

    @BindView(R.id.tv_tips)
    TextView tipsTV;

    public IsayRecordButton(Context context) {
        super(context);
        initView();
    }

    public IsayRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IsayRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The layout is inflated into this view before ButterKnife fills recordIV and tipsTV,
        // which later code uses without checks.
        inflate(getContext(), R.layout.view_isay_record_button, this);
        ButterKnife.bind(this);

        // One fixed file in the external cache directory, overwritten by each new recording.
        recordFile = new File(getContext().getExternalCacheDir(), "um.mp3");
        recorder = new MP3Recorder(recordFile);
        // Created once and reused for each recording through reset() and setDataSource in the
        // Recording branch.
        localPlayer = new MediaPlayer();
        localPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        localPlayer.setOnCompletionListener(this);
        playbackRunnable = new PlaybackProgressRunnable();
    }

    /**
     * Switches to remote mode: while remotePlayer is non-null, play, pause and resume act on it
     * instead of the local recording.
     */
    public void startPlayback(String url) {
        showReady();
        if (remotePlayer != null) {
            remotePlayer.release();
        }
        // A Ready tap before onPrepared shows a toast instead of starting.
        prepared = false;
        try {
            remotePlayer = new MediaPlayer();
            remotePlayer.setDataSource(url);
            remotePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            remotePlayer.setOnPreparedListener(this);
            remotePlayer.setOnCompletionListener(this);
            tipsTV.setText("录音缓冲中");
            remotePlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            reset();
        }
    }

    public void reset() {
        // Stopping the timer and recorder first keeps onTick from firing and the recorder from
        // writing after state is set to Idle.
        if (state == RecordState.Recording) {
            countdownTimer.cancel();
            recorder.stop();
        }
        state = RecordState.Idle;
        recordIV.setImageResource(R.drawable.isay_record);
        tipsTV.setText("点开始录音");
        if (localPlayer.isPlaying()) {
            localPlayer.stop();
        }
        if (remotePlayer != null) {
            if (remotePlayer.isPlaying()) {
                remotePlayer.stop();
            }
            remotePlayer.release();
            remotePlayer = null;
        }
        // The recording is discarded, so getRecordFile afterwards refers to a file that does not
        // exist until the next recording.
        if (recordFile.exists()) {
            recordFile.delete();
        }
        // The next playback then shows its first second again instead of skipping it.
        playbackRunnable.resetProgress();
    }

    public boolean isRecording() {
        return state == RecordState.Recording;
    }

    public void setOnStatusChangeListener(RecordStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // Duration in milliseconds rounded up to whole seconds, e.g. 12300 ms shows as 13".
        tipsTV.setText((int) Math.ceil(mediaPlayer.getDuration() / 1000f) + "\"");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Registered on both players; back in Ready, the next tap plays again from the start.
        showReady();
        tipsTV.setText((int) Math.ceil(mediaPlayer.getDuration() / 1000f) + "\"");
        playbackRunnable.resetProgress();
    }

    public File getRecordFile() {
        return recordFile;
    }

    private boolean hasRecordPermission() {
        // Runtime permissions exist only from Android M on; earlier versions grant them at install
        // time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Both the app-op check and the runtime permission check must pass.
        if (AppOpsManagerCompat.noteOp(getContext(), AppOpsManagerCompat.permissionToOp(Manifest.permission.RECORD_AUDIO), Process.myUid(), getContext().getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @OnClick(R.id.iv_record)
    public void onClick() {
        // Each tap moves the state machine described above one step; the default branch is not
        // reached by any of the five states.
        switch (state) {
            case Idle:
                EventTracker.onEvent(getContext(), "喜帖说-编辑页-开始录音");
                if (!hasRecordPermission()) {
                    showPermissionDialog();
                    break;
                }
                try {
                    // If start throws, showRecording is skipped and state stays Idle.
                    recorder.start();
                    showRecording();
                    // Runs for 60000 ms with a tick every 100 ms.
                    countdownTimer = new CountDownTimer(maxSeconds * 1000L, step * 100L) {
                        private int elapsedSeconds;
                        private long lastLength = -1;

                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Remaining time is rounded to whole seconds and the text changes only
                            // when that value does, so about once per second. Example: 42600 ms
                            // left rounds to 43 and shows "17"/60"". The first tick always
                            // updates, because the field starts at 0.
                            if (Math.round(millisUntilFinished / 1000f) != elapsedSeconds) {
                                elapsedSeconds = Math.round(millisUntilFinished / 1000f);
                                tipsTV.setText(String.format("%d\"/%d\"", (maxSeconds - elapsedSeconds), maxSeconds));
                                // A file that stopped growing means the microphone is not delivering audio
                                if (lastLength == recordFile.length()) {
                                    reset();
                                    showPermissionDialog();
                                } else {
                                    lastLength = recordFile.length();
                                }
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Simulates a tap; state is still Recording, so it runs the
                            // stop-recording branch.
                            recordIV.performClick();
                        }
                    }.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case Playing:
                EventTracker.onEvent(getContext(), "喜帖说-编辑页-暂停播放");
                // A non-null remotePlayer means remote mode; otherwise the local recording is
                // paused.
                if (remotePlayer != null) {
                    remotePlayer.pause();
                } else {
                    localPlayer.pause();
                }
                showPaused();
                break;
            case Recording:
                EventTracker.onEvent(getContext(), "喜帖说-编辑页-结束录音");
                // The recorder is stopped before the file is loaded, so the player reads the
                // finished recording.
                recorder.stop();
                countdownTimer.cancel();
                try {
                    // Clears the previous data source, since a MediaPlayer accepts setDataSource
                    // only in its idle state.
                    localPlayer.reset();
                    localPlayer.setDataSource(recordFile.getAbsolutePath());
                    // Synchronous prepare is used on the local file, so the duration is available
                    // on the next line.
                    localPlayer.prepare();
                    tipsTV.setText((int) Math.ceil(localPlayer.getDuration() / 1000f) + "\"");
                    showReady();
                } catch (IOException e) {
                    e.printStackTrace();
                    reset();
                }
                break;
            case Pause:
                EventTracker.onEvent(getContext(), "喜帖说-编辑页-播放录音");
                if (remotePlayer != null) {
                    remotePlayer.start();
                } else {
                    localPlayer.start();
                }
                showPlaying();
                // Submitted again on each resume, because the previous loop ended when state left
                // Playing.
                executor.execute(playbackRunnable);
                break;
            case Ready:
                EventTracker.onEvent(getContext(), "喜帖说-编辑页-播放录音");
                if (remotePlayer != null) {
                    // An unprepared remote player leaves state at Ready, so the runnable submitted
                    // below exits at once.
                    if (prepared) {
                        remotePlayer.start();
                        showPlaying();
                    } else {
                        ToastUtil.show(getContext(), "缓冲中，请耐心等待");
                    }
                } else {
                    localPlayer.start();
                    showPlaying();
                }
                executor.execute(playbackRunnable);
                break;
            default:
                break;
        }
    }

    private void showPlaying() {
        state = RecordState.Playing;
        recordIV.setImageResource(R.drawable.isay_pause);
        statusListener.onPlaying();
    }

    private void showPaused() {
        state = RecordState.Pause;
        recordIV.setImageResource(R.drawable.isay_play);
        statusListener.onPaused();
    }

    private void showReady() {
        state = RecordState.Ready;
        recordIV.setImageResource(R.drawable.isay_play);
        statusListener.onReady();
    }

    private void showRecording() {
        state = RecordState.Recording;
        recordIV.setImageResource(R.drawable.isay_stop);
        statusListener.onRecording();
    }

    /**
     * Frees both players and the recording; localPlayer is null afterwards, so reset and onClick
     * must not run after this.
     */
    public void release() {
        if (remotePlayer != null) {
            if (remotePlayer.isPlaying()) {
                remotePlayer.stop();
            }
            remotePlayer.release();
            remotePlayer = null;
        }
        if (localPlayer.isPlaying()) {
            localPlayer.stop();
        }
        localPlayer.release();
        localPlayer = null;
        if (state == RecordState.Recording) {
            countdownTimer.cancel();
            recorder.stop();
        }
        if (recordFile.exists()) {
            recordFile.delete();
        }
    }

    private void showPermissionDialog() {
        new PermissionDialog(getContext(), Manifest.permission.RECORD_AUDIO).show();
    }

    public interface RecordStatusListener {
        void onRecording();

        void onReady();

        void onPaused();

        void onPlaying();
    }

    /**
     * Created on the thread that builds the view, so handleMessage runs there; message 1 carries
     * the tip text built by the worker thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    tipsTV.setText((String) msg.obj);
                    break;
            }
        }
    };

    private class PlaybackProgressRunnable implements Runnable {
        /**
         * Starts at -1 so the first polled second is always posted.
         */
        private int lastSecond = -1;

        @Override
        public void run() {
            // Polls continuously while Playing; it also stops on a null player or an
            // IllegalStateException from a player that was released or reset.
            while (state == RecordState.Playing) {
                // The remote player if there is one, else the local recording's; each field is read
                // once.
                MediaPlayer player = remotePlayer;
                if (player == null) {
                    player = localPlayer;
                }
                if (player == null) {
                    break;
                }
                try {
                    int second = player.getCurrentPosition() / 1000;
                    if (lastSecond != second) {
                        lastSecond = second;
                        // Posts "current"/total"", e.g. a position of 5400 ms and a duration of
                        // 12300 ms give "5"/13"".
                        uiHandler.obtainMessage(1, String.format("%d\"/%d\"", lastSecond, (int) Math.ceil(player.getDuration() / 1000f))).sendToTarget();
                    }
                } catch (IllegalStateException e) {
                    break;
                }
            }
        }

        public void resetProgress() {
            lastSecond = -1;
        }
    }
}
