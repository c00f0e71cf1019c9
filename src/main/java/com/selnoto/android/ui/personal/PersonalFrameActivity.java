/*
 * Activity on BaseActivity whose onCreate only calls the parent, so it sets no content view of its
 * own.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;

import com.selnoto.android.ui.base.BaseActivity;

public class PersonalFrameActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
