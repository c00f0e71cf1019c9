/*
 * Toolbar activity whose onCreate only defers to ToolbarActivity and sets no layout, so it adds no
 * behaviour.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;

import com.selnoto.android.ui.base.ToolbarActivity;

public class PersonalSimpleActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
