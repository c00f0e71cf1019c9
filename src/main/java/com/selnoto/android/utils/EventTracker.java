package com.selnoto.android.utils;

public class EventTracker extends com.selnoto.android.util.EventTracker {
}
