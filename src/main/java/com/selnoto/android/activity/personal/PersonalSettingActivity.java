/*
 * Settings screen with two tappable rows: the feedback row opens the feedback activity with a
 * category extra, and the like row builds a reward dialog.
 */
package com.selnoto.android.activity.personal;

import com.selnoto.android.ui.personal.PersonalFeedbackActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.prireno.R;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.ui.dialog.RewardDialogBuilder;

/**
 * 设置
 */
public class PersonalSettingActivity extends ToolbarBaseActivity implements View.OnClickListener {

	/**
	 * Row containers looked up in initView; onClick tells them apart by view id.
	 */
	private LinearLayout feedback, like;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_setting);
		setTitle("设置");
		initView();
	}

	private void initView() {
		feedback = (LinearLayout) findViewById(R.id.personal_setting_feedback);
		like = (LinearLayout) findViewById(R.id.personal_setting_like);

		feedback.setOnClickListener(this);
		like.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 意见反馈
		case R.id.personal_setting_feedback:
			Intent feedbackIntent = new Intent(this, PersonalFeedbackActivity.class);
			// The category extra labels this feedback as coming from the settings screen.
			feedbackIntent.putExtra("category", "设置里面的意见反馈");
			startActivity(feedbackIntent);
			break;
		// 给我们赞一个
		case R.id.personal_setting_like:
			// The builder is created and not kept, and no further call is made on it, so anything
			// it shows comes from its constructor.
			new RewardDialogBuilder(this, true);
			break;
		}
	}
}
