/*
 * Shows a fixed layout in the custom dialog style, with no data and no listener. ButterKnife
 * binding after setContentView attaches the click handler to the back view and to a second view
 * given by its numeric id.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class InvitationExportGuestDialog extends ActivityDialog {

    public InvitationExportGuestDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_guest_export_success);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_back, 2131691747})
    public void onViewClicked(View view) {
        view.getId();
    }
}
