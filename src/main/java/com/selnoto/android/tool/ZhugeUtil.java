package com.selnoto.android.tool;

import com.selnoto.android.util.EventTracker;

public class ZhugeUtil extends EventTracker {
}
