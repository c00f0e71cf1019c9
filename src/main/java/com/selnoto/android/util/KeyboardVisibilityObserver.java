package com.selnoto.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardVisibilityObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View rootView;
    private boolean keyboardVisible;
    private KeyboardVisibilityListener listener;

    public KeyboardVisibilityObserver(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visibleFrame = new Rect();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int keyboardHeight = rootView.getHeight() - visibleFrame.bottom;
        boolean visible = keyboardHeight > rootView.getHeight() / 4;
        if (visible != keyboardVisible) {
            keyboardVisible = visible;
            onVisibilityChanged(visible, visible ? keyboardHeight : 0);
        }
    }

    protected void onVisibilityChanged(boolean visible, int keyboardHeight) {
        if (listener != null) {
            listener.onKeyboardVisibilityChanged(visible, keyboardHeight);
        }
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean visible, int keyboardHeight);
    }
}
