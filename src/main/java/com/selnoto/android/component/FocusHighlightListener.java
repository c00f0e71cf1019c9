/*
 * When a view it listens to gains focus, this passes the view given at construction to
 * ViewUtils.activateRecursively, and to deactivateRecursively when focus is lost; the reporting
 * view is ignored.
 */
package com.selnoto.android.component;

import android.view.View;

import com.selnoto.android.util.ViewUtils;

public class FocusHighlightListener implements View.OnFocusChangeListener {
    private View view;

    public FocusHighlightListener(View view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewUtils.activateRecursively(view);
        } else {
            ViewUtils.deactivateRecursively(view);
        }
    }
}
