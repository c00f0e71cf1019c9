/*
 * Activity that keeps at most one ActionToast overlay: showOverlay cancels any current one before
 * showing a new one, and hideOverlay cancels and forgets it. Any touch and every pause hide it, so
 * it disappears as soon as the user touches the screen or the activity pauses.
 */
package com.selnoto.android.ui.base;

import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.selnoto.android.component.ActionToast;

public abstract class OverlayActivity extends BaseActivity {

    private ActionToast actionToast;

    @Override
    protected void onPause() {
        super.onPause();
        hideOverlay();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hideOverlay();
        return super.dispatchTouchEvent(ev);
    }

    protected void showOverlay(String text, @Nullable String actionText, @Nullable View.OnClickListener listener) {
        if (this.actionToast != null) {
            this.actionToast.cancel();
            this.actionToast = null;
        }
        this.actionToast = new ActionToast(this, text, actionText, listener);
        this.actionToast.show();
    }

    protected void hideOverlay() {
        if (actionToast != null) {
            actionToast.cancel();
            actionToast = null;
        }
    }
}
