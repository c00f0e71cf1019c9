/*
 * Shows a small rename dialog with one text field capped at six characters and two buttons.
 * ButterKnife.bind in onCreate fills mEtTag and routes both button clicks to onViewClicked through
 * the matching view-binding class. The caller supplies an OnRenameListener with setValidator
 * before the positive button is used. The positive button closes the dialog only when that
 * listener accepts the text. Showing the dialog also schedules the soft keyboard for the field.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.component.MaxLengthFilter;

/**
 * 红包重命名
 */

public class CashGiftRenameDialog extends Dialog {

    /**
     * Returns the bound field, which stays null until onCreate has run on the first show.
     */
    public EditText getEtTag() {
        return mEtTag;
    }

    @BindView(R.id.et_tag)
    EditText mEtTag;
    private OnRenameListener validator;

    public CashGiftRenameDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_gift_rename);
        ButterKnife.bind(this);

        // This single filter array replaces any filters set by the layout; the filter's
        // onLimitReached callback shows a toast naming the six-character limit.
        mEtTag.setFilters(new InputFilter[]{new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.show(getContext(),"最多输入6个字");
            }
        })});
    }

    public CashGiftRenameDialog setValidator(OnRenameListener validator) {
        this.validator = validator;
        return this;
    }

    @OnClick({R.id.btn_negative, R.id.btn_positive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                dismiss();
                break;
            case R.id.btn_positive:
                // Empty text keeps the dialog open without asking the validator. Otherwise the
                // dialog stays open unless validate returns true, so the validator can reject a
                // name and leave it in place for editing.
                if (!TextUtils.isEmpty(mEtTag.getText()) && validator.validate(mEtTag.getText().toString())) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Called after super.show because the first show runs onCreate, and mEtTag is only bound
        // once that has happened.
        showKeyboard(mEtTag);
    }

    public void showKeyboard(final EditText editText) {
        // The runnable is posted on the field with a 300 ms delay. When it runs, the field is made
        // focusable and given focus first, and then the input method service is asked to show the
        // keyboard for it.
        editText.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (editText != null) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) editText.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }
        }, 300);
    }


    public interface OnRenameListener {
        boolean validate(String tag);
    }

}
