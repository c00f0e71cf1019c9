/*
 * Adapts EventBus logging to the xlog Log class: each call is dropped if its level is OFF,
 * otherwise its java.util.logging level is mapped to an Android priority and routed to error, info
 * or verbose output. A throwable's stack trace is appended to the message. Below-info messages are
 * written only when the verbose flag was set.
 */
package com.selnoto.android.common;

import android.util.Log;

import java.util.logging.Level;

import org.greenrobot.eventbus.Logger;

public class EventBusLogger implements Logger {

    private static final String TAG = "EventBusLogger";
    private boolean verbose;

    public EventBusLogger(boolean verbose) {
        this.verbose = verbose;
    }

    @Override
    public void log(Level level, String msg) {
        if (level == Level.OFF) {
            return;
        }
        writeLog(toAndroidPriority(level), msg);
    }

    @Override
    public void log(Level level, String msg, Throwable th) {
        if (level == Level.OFF) {
            return;
        }
        msg = msg + "\n" + Log.getStackTraceString(th);
        writeLog(toAndroidPriority(level), msg);
    }

    /**
     * Priorities above 4 (WARN and ERROR) go to error output, 4 goes to info, and lower ones
     * appear only when verbose is set.
     */
    private void writeLog(int priority, String msg) {
        if (priority > 4) {
            com.tencent.mars.xlog.Log.e(TAG, msg);
        } else if (priority == 4) {
            com.tencent.mars.xlog.Log.i(TAG, msg);
        } else if (verbose) {
            com.tencent.mars.xlog.Log.v(TAG, msg);
        }
    }

    /**
     * Maps by threshold: FINE (500) gives 3, INFO (800) gives 4, WARNING (900) gives 5, SEVERE
     * (1000) gives 6. ALL falls below 500 and gives 2.
     */
    protected int toAndroidPriority(Level level) {
        int value = level.intValue();
        if (value < 800) {
            if (value < 500) {
                return 2;// VERBOSE
            }
            return 3;// DEBUG
        }
        if (value < 900) {
            return 4;// INFO
        }
        if (value < 1000) {
            return 5;// WARN
        }
        return 6;// ERROR
    }
}
