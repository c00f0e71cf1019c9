// Stand-in for the czt MP3 recorder: no registry serves its native MP3 encoder, so start() records
// the microphone (8 kHz mono 16-bit PCM, about an MP3's size) on a thread of its own and writes the
// samples to the file unencoded, until stop() stops it.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 8000;
    private final File file;
    private volatile boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final FileOutputStream out = new FileOutputStream(file);
        audioRecord.startRecording();
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[size];
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, size);
                        if (read > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                } catch (IOException ignored) {
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }).start();
    }

    public void stop() {
        recording = false;
    }
}
