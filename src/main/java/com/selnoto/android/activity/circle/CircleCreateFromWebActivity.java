package com.selnoto.android.activity.circle;

import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.ui.circle.CircleMainActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCircleMember;

import java.util.List;

/**
 * Offers an entry into the user's own circle, using the first circle where the user's role is
 * creator.
 */
public class CircleCreateFromWebActivity extends BaseActivity {

	private TextView okTextView;
	private ProgressBar okProgressBar;
	private boolean submitting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_create_web);
		initViews();
	}

	/**
	 * Both the tap and the circle-loaded callback toggle the submitting flag. Whichever event
	 * comes first only sets the flag, and the second one enters the circle, so a single event
	 * never navigates.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_create_web_ok:
			if (!submitting) {
				submitting = true;
				okTextView.setVisibility(View.INVISIBLE);
				okProgressBar.setVisibility(View.VISIBLE);
			} else {
				enterCircle();
			}
			break;
		}
	}

	private void initViews() {
		setTitle("进入我的婚礼圈");
		okTextView = (TextView) findViewById(R.id.circle_create_web_ok_text);
		okProgressBar = (ProgressBar) findViewById(R.id.circle_create_web_ok_pb);
		CircleManager.getInstance().addCircleListener(new CircleManager.CircleChangeListener() {

			@Override
			public void onCirclesLoaded() {
				// Reuses the same flag as the tap handler; a second load or update before any tap
				// also enters the circle.
				if (!submitting) {
					submitting = true;
				} else {
					enterCircle();
				}
			}

			@Override
			public void onCirclesUpdated() {
				onCirclesLoaded();
			}

		});
	}

	private void enterCircle() {
		List<MiniCircle> circleList = CircleManager.getInstance().getCirclesByRoles(
				new MiniCircleMember.Role[]{MiniCircleMember.Role.creator});
		// With no creator circle the screen still finishes, just without opening a circle.
		if (circleList.size() > 0) {
			CircleMainActivity.startWithCircle(this, circleList.get(0).getId());
		}
		finish();
	}
}
