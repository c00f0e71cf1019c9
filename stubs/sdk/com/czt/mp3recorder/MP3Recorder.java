// Stand-in for the czt MP3 recorder: its native MP3 encoder is not available here, so starting a
// recording fails with an IOException.
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
    private final File file;
    private boolean recording;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void a() throws IOException {
        throw new IOException("MP3 encoder not available: " + file);
    }

    public void e() {
        recording = false;
    }
}
