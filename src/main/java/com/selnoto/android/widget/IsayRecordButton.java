/*
 * A single tap target that records an MP3 clip, plays it back, and can also play a clip from a
 * URL, stepping through Idle, Recording, Ready, Playing and Pause on each tap. onClick is the
 * state machine. It starts the recorder with a 60-second CountDownTimer, then stops it and
 * prepares playbackPlayer on the recording, and after that starts, pauses or resumes whichever
 * player is active, with previewPlayer taking precedence whenever it exists. While playing, a
 * ProgressPoller on a worker thread posts the current second to a Handler that updates the tips
 * text. Every state change goes through a set*State method that notifies the
 * OnStatusChangeListener, so that listener must be set before the first tap or preview.
 */
package com.selnoto.android.widget;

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
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IsayRecordButton extends LinearLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

	private final int maxSeconds = 60; // 录音最大时长
	private final int minSeconds = 1;  // 录音最小时长

	private enum RecordStatus { Idle, Recording, Ready, Playing, Pause };

	@BindView(R.id.iv_record) ImageView recordIV;
	@BindView(R.id.tv_tips) TextView tipsTV;
	/**
	 * Volatile because ProgressPoller reads it from the executor thread to decide when to stop.
	 */
	private volatile RecordStatus status = RecordStatus.Idle;
	private OnStatusChangeListener statusListener;

	/**
	 * Plays the local recording; it is created once in initViews and reused through reset for
	 * every new recording.
	 */
	private volatile MediaPlayer playbackPlayer;
	private File recordFile;
	private MP3Recorder recorder;

	/**
	 * Non-null only while a URL clip is loaded. resetRecording and release set it to null, after
	 * which playback falls back to playbackPlayer.
	 */
	private volatile MediaPlayer previewPlayer;
	/**
	 * Set by onPrepared, and guards against starting previewPlayer before prepareAsync finishes.
	 */
	private boolean prepared;

	private CountDownTimer countDownTimer;
	private ExecutorService executor = Executors.newCachedThreadPool();
	private ProgressPoller progressTask;

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the view;
	 * message 1 carries the progress text from the poller thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				tipsTV.setText((String) msg.obj);
			}
		}
	};

	public IsayRecordButton(Context context) {
		super(context);
		initViews();
	}

	public IsayRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IsayRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		inflate(getContext(), R.layout.view_isay_record_button, this);
		ButterKnife.bind(this);

		// Every recording overwrites this same file in the external cache directory.
		recordFile = new File(getContext().getExternalCacheDir(), "um.mp3");
		recorder = new MP3Recorder(recordFile);
		playbackPlayer = new MediaPlayer();
		playbackPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		playbackPlayer.setOnCompletionListener(this);
		progressTask = new ProgressPoller();
	}

	/**
	 * Loads the audio at the given URL for playback.
	 */
	public void playPreview(String url) {
		// Switches to Ready before loading, so a tap while buffering takes the Ready branch and
		// shows the buffering toast rather than starting the recorder.
		setReadyState();
		if (previewPlayer != null) {
			previewPlayer.release();
		}
		prepared = false;
		try {
			previewPlayer = new MediaPlayer();
            previewPlayer.setDataSource(url);
            previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            previewPlayer.setOnPreparedListener(this);
            previewPlayer.setOnCompletionListener(this);
            tipsTV.setText("录音缓冲中");
            previewPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed data source drops back to Idle and discards any recording.
			resetRecording();
		}
	}

	public void resetRecording() {
		// The timer and recorder are running only while recording, so they are stopped only in
		// that state.
		if (status == RecordStatus.Recording) {
			countDownTimer.cancel();
			recorder.stop();
		}
		status = RecordStatus.Idle;
		recordIV.setImageResource(R.drawable.isay_record);
		tipsTV.setText("点开始录音");
		if (playbackPlayer.isPlaying()) {
			playbackPlayer.stop();
		}
		if (previewPlayer != null) {
			if (previewPlayer.isPlaying()) {
				previewPlayer.stop();
			}
			previewPlayer.release();
			previewPlayer = null;
		}
		// Deleting the file means the next local playback needs a new recording.
		if (recordFile.exists()) {
			recordFile.delete();

		}
		progressTask.resetProgress();
	}

	public boolean isRecording() {
		return status == RecordStatus.Recording;
	}

	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		this.statusListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// Shows the length in whole seconds rounded up, so 2300 ms becomes 3".
		tipsTV.setText((int) Math.ceil(mp.getDuration() / 1000f) + "\"");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setReadyState();
		tipsTV.setText((int) Math.ceil(mp.getDuration() / 1000f) + "\"");
		progressTask.resetProgress();
	}

	public File getRecordFile() {
		return recordFile;
	}

	private boolean hasRecordPermission() {
		// From Android 6.0 on, both the app-op check and the runtime permission must allow
		// recording; older versions are treated as allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int op = AppOpsManagerCompat.noteOp(getContext(),
					AppOpsManagerCompat.permissionToOp(Manifest.permission.RECORD_AUDIO), Process
							.myUid(), getContext().getPackageName());
			if (op != AppOpsManagerCompat.MODE_ALLOWED ||
					ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) !=
							PackageManager.PERMISSION_GRANTED) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@OnClick(R.id.iv_record)
	public void onClick() {
		switch (status) {
			case Idle: // Start recording
				if (!hasRecordPermission()) {
					showPermissionDialog();
					break;
				}
				try {
					recorder.start();
					setRecordingState();
					countDownTimer = new CountDownTimer(maxSeconds * 1000, 100) {

						long lastLength = -1;
						int elapsedSeconds = 0;

						@Override
						public void onTick(long millisUntilFinished) {
							float seconds = millisUntilFinished / 1000f;
							// seconds is the time left, so its rounded value counts down from 60,
							// and maxSeconds minus it is the elapsed time. At 58400 ms left it
							// rounds to 58 and the text shows 2"/60". The rounded value changes
							// about once a second, which is also how often the file size is
							// compared.
							if (Math.round(seconds) != elapsedSeconds) {
								elapsedSeconds = Math.round(seconds);
								tipsTV.setText(String.format("%d\"/%d\"", maxSeconds - elapsedSeconds, maxSeconds));
								// The file has not grown since the last second: recording is blocked
								if (lastLength == recordFile.length()) {
									resetRecording();
									showPermissionDialog();
								} else {
									// The first check always just records a baseline, since
									// lastLength starts at -1 and a file length is never negative.
									lastLength = recordFile.length();
								}
							}
						}

						@Override
						public void onFinish() {
							// At the 60-second limit, a simulated tap runs the Recording branch
							// below and stops the recording.
							recordIV.performClick();
						}
					}.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case Recording: // Stop recording
				recorder.stop();
				countDownTimer.cancel();
				try {
					playbackPlayer.reset();
					playbackPlayer.setDataSource(recordFile.getAbsolutePath());
					// Prepared synchronously so the duration is known before the text is set.
					playbackPlayer.prepare();
					tipsTV.setText((int) Math.ceil(playbackPlayer.getDuration() / 1000f) + "\"");
					setReadyState();
				} catch (IOException e) {
					e.printStackTrace();
					resetRecording();
				}
				break;
			case Ready: // Play the recording
				if (previewPlayer != null) {// Audio loaded from a URL
					if (prepared) {
						previewPlayer.start();
						setPlayingState();
					} else {
						CustomToast.show(getContext(), "缓冲中，请耐心等待");
					}
				} else {
					playbackPlayer.start();
					setPlayingState();
				}
				// This also runs when previewPlayer is not yet prepared; status is then still
				// Ready, so the poller returns at once.
				executor.execute(progressTask);
				break;
			case Playing: // Pause playing
				if (previewPlayer != null) {
					previewPlayer.pause();
				} else {
					playbackPlayer.pause();
				}
				setPauseState();
				break;
			case Pause: // Resume playing
				if (previewPlayer != null) {
					previewPlayer.start();
				} else {
					playbackPlayer.start();
				}
				setPlayingState();
				// The same ProgressPoller instance is reused, so lastSecond carries over from the
				// paused run and an unchanged second is not posted again.
				executor.execute(progressTask);
				break;
		}
	}

	private void setPlayingState() {
		status = RecordStatus.Playing;
		recordIV.setImageResource(R.drawable.isay_pause);
		statusListener.onPlaying();
	}

	private void setPauseState() {
		status = RecordStatus.Pause;
		recordIV.setImageResource(R.drawable.isay_play);
		statusListener.onPaused();
	}

	private void setReadyState() {
		status = RecordStatus.Ready;
		recordIV.setImageResource(R.drawable.isay_play);
		statusListener.onReady();
	}

	private void setRecordingState() {
		status = RecordStatus.Recording;
		recordIV.setImageResource(R.drawable.isay_stop);
		statusListener.onRecordStart();
	}

	/**
	 * Frees both players and deletes the recording. playbackPlayer is left null, so onClick and
	 * resetRecording, which use it without a null check, must not be called afterwards.
	 */
	public void release() {
		if (previewPlayer != null) {
			if (previewPlayer.isPlaying()) {
				previewPlayer.stop();
			}
			previewPlayer.release();
			previewPlayer = null;
		}
		if (playbackPlayer.isPlaying()) {
			playbackPlayer.stop();
		}
		playbackPlayer.release();
		playbackPlayer = null;
		if (status == RecordStatus.Recording) {
			countDownTimer.cancel();
			recorder.stop();
		}
		if (recordFile.exists()) {
			recordFile.delete();
		}
	}

	private void showPermissionDialog() {
		new PermissionDialog(getContext(), Manifest.permission.RECORD_AUDIO).show();
	}

	private class ProgressPoller implements Runnable {

		private int lastSecond = -1;

		@Override
		public void run() {
			// Loops without sleeping while status stays Playing; a pause, completion or reset
			// changes status and ends the loop.
			while (status == RecordStatus.Playing) {
				// The preview player if there is one, else the recording's; each field is read once.
				MediaPlayer player = previewPlayer;
				if (player == null) {
					player = playbackPlayer;
				}
				if (player == null) {
					break;
				}
				try {
					// Integer division truncates, so a position of 4700 ms posts second 4 against
					// the duration rounded up to whole seconds.
					int second = player.getCurrentPosition() / 1000;
					if (lastSecond != second) {
						this.lastSecond = second;
						handler.obtainMessage(1, String.format("%d\"/%d\"", lastSecond, (int) Math.ceil(player.getDuration() / 1000f))).sendToTarget();
					}
				} catch (IllegalStateException e) {
					break;
				}
			}
		}

		/**
		 * Called on completion and on reset so the first second of the next playback is always
		 * posted.
		 */
		public void resetProgress() {
			lastSecond = -1;
		}
	}

	public interface OnStatusChangeListener {
		void onRecordStart();
		void onReady();
		void onPaused();
		void onPlaying();
	}

}
