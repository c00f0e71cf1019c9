package com.czt.mp3recorder;

public class MP3Recorder {
}
