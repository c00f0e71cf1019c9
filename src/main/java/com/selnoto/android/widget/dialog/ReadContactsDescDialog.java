/*
 * Explains the contacts permission before it is requested. The read button passes the click to the
 * listener given at construction and closes the dialog. The close icon only closes it.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class ReadContactsDescDialog extends ActivityDialog {

    /**
     * Called only for the read button, with this dialog and the button's view id as which; it must
     * not be null.
     */
    private DialogInterface.OnClickListener clickListener;

    public ReadContactsDescDialog(@NonNull Context context,DialogInterface.OnClickListener clickListener) {
        super(context, R.style.CustomDialog);
        this.clickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_contacts_desc);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.btn_read_contacts, R.id.iv_close})
    public void onViewClicked(View view) {
        // The close icon has no case, so it falls through to the dismiss below.
        switch (view.getId()) {
            case R.id.btn_read_contacts:
                clickListener.onClick(this, view.getId());
                break;
        }
        // Runs after the listener, so the dialog closes for both buttons.
        dismiss();
    }
}
