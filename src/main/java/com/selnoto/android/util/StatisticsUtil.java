package com.selnoto.android.util;

public class StatisticsUtil extends EventTracker {
}
