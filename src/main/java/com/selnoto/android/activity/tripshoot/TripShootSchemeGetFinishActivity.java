/*
 * Submits the photo consult order passed in the intent as soon as the screen opens, while a
 * loading indicator shows. The success area and footer stay hidden until the server answers
 * "success", sometimes after a confirmation dialog is dismissed. That is also the only path that
 * sets RESULT_OK. A failure response or a network failure closes the screen instead.
 */
package com.selnoto.android.activity.tripshoot;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.SubmittedFooter;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;

public class TripShootSchemeGetFinishActivity extends BaseActivity3 {

	private LinearLayout successArea;
	private TextView tipsView;
	private SubmittedFooter footer;
	private boolean orderSucceeded;

	/**
	 * Started for a result, so the caller learns whether the order went through from the result
	 * code.
	 */
	public static void start(Activity context, MiniPhotoConsultOrder photoConsultOrder, int requestCode) {
		Intent intent = new Intent(context, TripShootSchemeGetFinishActivity.class);
		intent.putExtra("photoConsultOrder", photoConsultOrder);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_trip_shoot_scheme_finish);
		initViews();
		if (savedInstanceState == null) {
			submitOrder();
		} else if (savedInstanceState.getBoolean("orderSucceeded")) {
			orderSucceeded = true;
			showSuccessState();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("orderSucceeded", orderSucceeded);
	}

	private void initViews() {
		// The up button is hidden, so the menu's submit_finish item or back are the ways out.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setTitle("提交成功");
		footer = (SubmittedFooter) $(R.id.footer);
		successArea = (LinearLayout) $(R.id.ll_success_area);
		tipsView = (TextView) $(R.id.tv_tips);
		SpannableStringBuilder ssb = new SpannableStringBuilder("您的专属摄影顾问将在24小时内联系您，\n沟通拍摄事宜。");
		// The span runs from the start of "24小时内" for 5 characters, which is exactly that phrase,
		// and colours it in text_main_color.
		ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), ssb.toString().indexOf("24小时内"), ssb.toString().indexOf("24小时内") + 5, 34);
		tipsView.setText(ssb);
	}

	private void submitOrder() {
		showLoadingPB();
		final MiniPhotoConsultOrder order = (MiniPhotoConsultOrder) getIntent().getSerializableExtra("photoConsultOrder");
		ApiClient.submit("/photoConsultOrder", order, null, new ApiCallback<String>(String.class) {
			@Override
			public void onSuccess(String result) {
				hideLoadingPB();
				// Only the exact string "success" counts as accepted. Any other string is shown to
				// the user as the failure message.
				if ("success".equals(result)) {
					orderSucceeded = true;
					// Because && binds tighter than ||, the dialog appears when the user is logged
					// out, or when logged in with the same mobile number as the order. A different
					// number skips the dialog.
					if (DalneLixApplicationLike.isLogin() && order.getMobile().equals(DalneLixApplicationLike.user.getMobile()) ||
							!DalneLixApplicationLike.isLogin()) {
						// The success state is deferred until this dialog is dismissed.
						BookFinishDialog successDialog = new BookFinishDialog(TripShootSchemeGetFinishActivity.this, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialogInterface) {
								showSuccessState();
							}
						});
						successDialog.show();
					} else {
						showSuccessState();
					}
				} else {
					new AlertDialog.Builder(TripShootSchemeGetFinishActivity.this, R.style.AlertDialog).setCancelable(true)
							.setTitle("预约失败").setMessage(result).setPositiveButton("确定", null)
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									finish();
								}
							})
							.show();
				}
			}

			@Override
			public void onFailure() {
				// A transport failure closes the screen immediately, also without a result.
				finish();
			}
		});
	}

	private void showSuccessState() {
		// RESULT_OK is set only here, so the result reaches the caller only if the success state
		// was shown.
		setResult(Activity.RESULT_OK);
		successArea.setVisibility(View.VISIBLE);
		footer.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.consult_submitted, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// submit_finish simply closes the screen. The result code already set, if any, is what
			// the caller receives.
			case R.id.submit_finish:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
