/*
 * Shows a static informational screen from its layout under a fixed title.
 */
package com.selnoto.android.activity.circle;

import android.os.Bundle;

import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;

public class CircleAboutActivity extends BaseActivity3{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_about);
		setTitle("了解婚礼圈");
	}
}
