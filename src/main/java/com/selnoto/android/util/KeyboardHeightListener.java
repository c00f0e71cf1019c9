package com.selnoto.android.util;

import android.app.Activity;

public class KeyboardHeightListener extends KeyboardVisibilityObserver {

    private OnKeyboardVisibilityListener visibilityListener;

    public KeyboardHeightListener(Activity activity) {
        super(activity);
    }

    public void setListener(OnKeyboardVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setOnKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    protected void onVisibilityChanged(boolean visible, int keyboardHeight) {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visible, keyboardHeight);
        }
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean visible, int keyboardHeight);
    }
}
