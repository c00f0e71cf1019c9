/*
 * Dialog offering two choices after an export to guest management: go back, or open the guest
 * screen. Each choice is reported to the listener given at construction, and the dialog then
 * closes.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

/**
 * 导出到宾客管理弹框
 */

public class ExportGuestCompleteDialog extends Dialog {
    private OnExportCompleteListener listener;

    public ExportGuestCompleteDialog(@NonNull Context context, OnExportCompleteListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_export_guest_complete);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.tv_goto_guest})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                listener.onBackClicked();
                break;
            case R.id.tv_goto_guest:
                listener.onGotoGuestClicked();
                break;
        }
        dismiss();
    }

    public interface OnExportCompleteListener {
        void onGotoGuestClicked();

        void onBackClicked();
    }
}
