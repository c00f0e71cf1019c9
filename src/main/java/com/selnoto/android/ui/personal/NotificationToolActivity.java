/*
 * Toolbar screen for reminder settings that does nothing beyond calling the parent onCreate and
 * inflating its layout.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

/**
 * 提醒设置
 */
public class NotificationToolActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_notification_tool);
    }

}
