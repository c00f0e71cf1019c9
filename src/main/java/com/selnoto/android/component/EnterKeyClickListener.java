/*
 * Turns the keyboard's Done action in a text field into a click on another view.
 */
package com.selnoto.android.component;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class EnterKeyClickListener implements TextView.OnEditorActionListener {

    private View targetView;

    public EnterKeyClickListener(View view) {
        this.targetView = view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is consumed by returning true; every other action returns false, so
        // default handling continues.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                targetView.performClick();
                return true;
        }
        return false;
    }
}
