// Stand-in for the uraroji microphone-to-MP3 recorder: its native MP3 encoder is not available
// here, so starting reports the "recording not supported" message (2) to its handler.
package com.uraroji.garage.android.mp3recvoice;

import android.os.Handler;

public class RecMicToMp3 {
    static final int MSG_ERROR_AUDIO_RECORD = 2;

    private final String filePath;
    private final int sampleRate;
    private Handler handler;

    public RecMicToMp3(String filePath, int sampleRate) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
    }

    public void setHandle(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
        }
    }

    public void stop() {
    }
}
