/*
 * Debounces text input: every edit cancels the pending message and posts a new one delayMillis
 * later, so onTextSettled runs once after typing pauses. With 500 ms and edits at 0, 200 and 400
 * ms it fires near 900 ms.
 */
package com.dalnelix.lib.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入框执行间隔规定时间的输入行为后执行回调的输入监听器
 */
public abstract class DelayedTextWatcher implements TextWatcher {
    private final int messageId = 1;
    private Handler handler;
    private int delayMillis;

    public DelayedTextWatcher(int delayMillis) {
        // The no-argument Handler binds to the constructing thread's Looper, so construct this on
        // a thread that has one, such as the main thread; onTextSettled runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case messageId:
                        onTextSettled();
                        break;
                }
            }
        };

        this.delayMillis = delayMillis;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (handler.hasMessages(messageId)) {
            handler.removeMessages(messageId);
        }
        handler.sendEmptyMessageDelayed(messageId, delayMillis);
    }

    public abstract void onTextSettled();
}
