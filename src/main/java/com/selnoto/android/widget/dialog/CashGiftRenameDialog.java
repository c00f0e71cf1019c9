/*
 * Shows a rename dialog with one text field capped at six characters, a cancel button and a
 * confirm button. show() opens the dialog and then, after a short delay, focuses the field and
 * raises the soft keyboard. On confirm, non-empty text goes to the listener. The listener's
 * boolean answer decides whether the dialog closes, so a rejected name keeps it open for editing.
 */
package com.selnoto.android.widget.dialog;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.component.MaxLengthFilter;

public class CashGiftRenameDialog extends ActivityDialog {
    @BindView(R.id.et_tag)
    EditText mEtTag;

    /**
     * Returns null until the dialog has been shown once, since the field is bound in onCreate.
     */
    public EditText getEtTag() {
        return mEtTag;
    }

    private OnRenameListener renameListener;

    public CashGiftRenameDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cash_gift_rename);
        ButterKnife.bind(this);
        // MaxLengthFilter receives the limit 6 and a callback, which here shows a toast each time
        // the filter reports the limit.
        mEtTag.setFilters(new InputFilter[]{
                new MaxLengthFilter(6, new MaxLengthFilter.MaxLengthListener() {
                    @Override
                    public void onLimitReached() {
                        CustomToast.show(getContext(), "最多输入6个字");
                    }
                })

        });
    }

    public CashGiftRenameDialog setRenameListener(OnRenameListener renameListener) {
        this.renameListener = renameListener;
        return this;
    }

    @OnClick({R.id.btn_negative, R.id.btn_positive})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_negative:
                dismiss();
                break;
            case R.id.btn_positive:
                // Empty text is ignored without feedback and the dialog stays open. The listener
                // must be set before confirm is tapped, because it is called unchecked.
                if (TextUtils.isEmpty(mEtTag.getText())) return;
                // If the listener returns true the dialog closes; false leaves it open with the
                // typed text intact.
                if (renameListener.onRename(mEtTag.getText().toString())) {
                    dismiss();
                }
                break;
        }
    }

    public interface OnRenameListener {
        public boolean onRename(String text);
    }

    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate, which binds mEtTag;
        // before that the field is null.
        super.show();
        focusAndShowKeyboard(mEtTag);
    }

    public void focusAndShowKeyboard(final EditText editText) {
          /*
             * 这个函数用于弹出键盘，其中EditText代表你的输入框
             */
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != editText) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) editText.getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                }
            }
        }, 300);
    }

}
