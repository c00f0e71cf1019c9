package com.uraroji.garage.android.mp3recvoice;

public class RecMicToMp3 {
}
