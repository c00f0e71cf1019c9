/*
 * Shows a full-screen attendance statistics dialog whose content comes entirely from a layout
 * resource; the only behaviour wired in code is closing it from the close view.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;

public class AttendanceStatisticsDialog extends ActivityDialog {

    public AttendanceStatisticsDialog(@NonNull Context context) {
        super(context, R.style.NormalFullDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the lookup below, otherwise tv_close is not found
        // and setting its listener fails.
        setContentView(R.layout.dialog_attendance_statistics);

        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
