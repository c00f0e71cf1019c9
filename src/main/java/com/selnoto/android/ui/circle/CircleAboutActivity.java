/*
 * Static screen that shows the circle-about layout under the shared toolbar with a fixed title.
 */
package com.selnoto.android.ui.circle;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;

public class CircleAboutActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_about);
        setTitle("了解婚礼圈");
    }


}
