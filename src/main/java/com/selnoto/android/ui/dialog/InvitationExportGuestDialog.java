/*
 * Shows the guest-export success layout in the CustomDialog style and binds its back and to-guest
 * views, so clicks on them reach onViewClicked.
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

public class InvitationExportGuestDialog extends Dialog {


    public InvitationExportGuestDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_guest_export_success);
        // The click listeners for onViewClicked are attached here, after the content view exists.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, R.id.tv_to_guest})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                break;
            case R.id.tv_to_guest:
                break;
        }
    }
}
