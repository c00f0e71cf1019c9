/*
 * Builds a title-less dialog with a text field for reporting a circle post. OK sends the typed
 * text and the post's id to /circleReport through AppClient; Cancel only closes the dialog. The
 * dialog is dismissed right after the request is issued, so the outcome arrives later as a toast
 * on the passed context.
 */
package com.selnoto.android.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnelix.lib.util.Toaster;
import com.prireno.R;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.tool.AppClient;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleReport;

/**
 * 婚礼圈举报
 */
public class CircleReportDialog extends Dialog {

	public CircleReportDialog(final Context context, final MiniCirclePost circlePost) {
		super(context);
		// Asks for the soft keyboard as soon as the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		// requestWindowFeature must be called before setContentView, which this order keeps.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		@SuppressLint("InflateParams")
		View contentView = View.inflate(context, R.layout.dialog_circle_report, null);
		final EditText textET = (EditText) contentView.findViewById(R.id.dialog_circle_report_text);
		setContentView(contentView);
		contentView.findViewById(R.id.dialog_circle_report_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MiniCircleReport circleReport = new MiniCircleReport();
						circleReport.setContent(textET.getText().toString());
						circleReport.setPostId(circlePost.getId());
						AppClient.post("/circleReport", circleReport, null,
								new ObjectHttpResponseHandler<MiniCircleReport>(MiniCircleReport.class) {
									@Override
									public void onSuccess(MiniCircleReport response) {
										// A null parsed response counts as a failed report, the
										// same as onFailure.
										if (response != null) {
											Toaster.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
										} else {
											Toaster.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFailure() {
										Toaster.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
									}
								});
						dismiss();
					}
				});
		contentView.findViewById(R.id.dialog_circle_report_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

}
