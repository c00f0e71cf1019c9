package com.selnoto.android.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.selnoto.android.util.ViewUtils;

/**
 * Clears the error mark (selected state) of the bound view and its children once the field is edited.
 */
public class ClearErrorWatcher implements TextWatcher {

    private View boundView;

    public ClearErrorWatcher(View boundView) {
        this.boundView = boundView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (boundView.isSelected()) {
            ViewUtils.deselectRecursively(boundView);
        }
    }
}
