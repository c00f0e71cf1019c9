/*
 * Subclasses get onDebouncedChange once the text has stayed unchanged for the given delay. Each
 * edit cancels the pending message and posts a new one, so with a 500 ms delay and edits at 0, 200
 * and 400 ms it fires once, at 900 ms.
 */
package com.selnoto.android.component;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

public abstract class DebouncedTextWatcher implements TextWatcher {

    private int debounceDelay;
    private final int messageWhat = 1;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so the watcher must be built
     * on a thread with a Looper, normally the UI thread.
     */
    private Handler debounceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == messageWhat) {
                DebouncedTextWatcher.this.onDebouncedChange();
            }
        }
    };

    public DebouncedTextWatcher(int delay) {
        this.debounceDelay = delay;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (this.debounceHandler.hasMessages(messageWhat)) {
            this.debounceHandler.removeMessages(messageWhat);
        }
        this.debounceHandler.sendEmptyMessageDelayed(messageWhat, debounceDelay);
    }

    public abstract void onDebouncedChange();
}
