package com.selnoto.android.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Enables the button while the watched field holds text, disables it while the field is empty.
 */
public class ButtonEnableWatcher implements TextWatcher {

    private View button;

    public ButtonEnableWatcher(View button) {
        this.button = button;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        button.setEnabled(s.length() > 0);
    }
}
