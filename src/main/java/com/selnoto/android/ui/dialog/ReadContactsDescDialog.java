/*
 * Shows an explanation before contacts are read and reports the user's choice. Tapping the
 * read-contacts button calls the listener given to the constructor and then dismisses. The close
 * icon, or any other id, only dismisses.
 */
package com.selnoto.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;

/**
 * 读取通讯录权限说明Dialog
 */
public class ReadContactsDescDialog extends Dialog {

    private DialogInterface.OnClickListener confirmListener;

    public ReadContactsDescDialog(@NonNull Context context, DialogInterface.OnClickListener confirmListener) {
        super(context, R.style.CustomDialog);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_read_contacts_desc);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btn_read_contacts, R.id.iv_close})
    public void onViewClicked(View view) {
        // The read-contacts case has no break, so it falls through to the shared dismiss.
        // confirmListener is called without a null check, so the constructor needs a non-null one,
        // and its which argument receives the view id.
        switch (view.getId()) {
            case R.id.btn_read_contacts:
                confirmListener.onClick(this, view.getId());
            case R.id.iv_close:
            default:
                ReadContactsDescDialog.this.dismiss();
                break;
        }
    }
}
