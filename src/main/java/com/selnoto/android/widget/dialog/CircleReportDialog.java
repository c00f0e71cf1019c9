/*
 * Builds a plain untitled dialog where the user types a reason for reporting a circle post, with
 * the keyboard shown on open. Confirm sends the text and the post id to the report endpoint and
 * closes the dialog at once, without waiting for the reply. The result is later shown as a toast
 * through the outer context: success for a non-null reply, failure for a null reply or a failed
 * request. Cancel only closes the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.common.mini.domain.MiniCirclePost;
import com.selnoto.common.mini.domain.MiniCircleReport;

public class CircleReportDialog extends ActivityDialog {

    public CircleReportDialog(final Context context, final MiniCirclePost post) {
        super(context);
        // Asks for the soft keyboard to be shown when the window opens, so the user can type
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = View.inflate(context, R.layout.dialog_circle_report, null);
        final EditText editText = (EditText) contentView.findViewById(R.id.dialog_circle_report_text);
        setContentView(contentView);
        contentView.findViewById(R.id.dialog_circle_report_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiniCircleReport report = new MiniCircleReport();
                // The text is sent as typed; an empty field is sent as an empty string, since
                // nothing here checks it.
                report.setContent(editText.getText().toString());
                report.setPostId(post.getId());
                // The report is the request body; the null argument is whatever third parameter
                // HttpClient.post takes, not the callback.
                HttpClient.getInstance().post(ApiUrls.circleReportUrl, report, null, new JsonCallback<MiniCircleReport>(MiniCircleReport.class) {
                    @Override
                    public void onSuccess(MiniCircleReport report) {
                        // Only a non-null report in the reply counts as success.
                        if (report != null) {
                            CustomToast.makeText(context, "举报成功", Toast.LENGTH_SHORT).show();
                        } else {
                            CustomToast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(okhttp3.Call call, Exception e) {
                        CustomToast.makeText(context, "举报失败", Toast.LENGTH_SHORT).show();
                    }
                });
                // The dialog is dismissed straight after the request is queued, so the toast
                // appears after the dialog is gone and a second report needs a new dialog.
                CircleReportDialog.this.dismiss();
            }
        });
        contentView.findViewById(R.id.dialog_circle_report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircleReportDialog.this.dismiss();
            }
        });
    }

}
