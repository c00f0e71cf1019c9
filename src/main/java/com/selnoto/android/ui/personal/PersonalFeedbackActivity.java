/*
 * Sends user feedback: a type from a radio group, contact text that is not checked and content of
 * at least five characters. These go into a MiniFeedback together with a category from the
 * launching intent and the app version name. A loading dialog covers the request. On a true result
 * the screen closes one second later; on failure or a false result the dialog is dismissed so the
 * user can try again. A second control opens an external join link through an ACTION_VIEW intent.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFeedback;

import okhttp3.Call;

/**
 * 【个人中心-反馈意见】
 */
public class PersonalFeedbackActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * The label of the checked button is sent as the feedback type.
     */
    private RadioGroup typeGroup;

    private EditText phoneInput;
    private EditText contentInput;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_feedback_n);
        setTitle("反馈意见");
        // One dialog created here and reused for every submit.
        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        typeGroup = (RadioGroup) findView(R.id.personal_feedback_type);

        phoneInput = (EditText) findViewById(R.id.personal_feedback_phone);
        contentInput = (EditText) findViewById(R.id.personal_feedback_content);

        TextView textView = (TextView) findView(R.id.personal_feedback_join);
        Spannable span = new SpannableString(textView.getText().toString());
        // Colors the last ten characters of the join text with the main text color, so that text
        // must be at least ten characters long.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), span.length() - 10, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(span);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_feedback_submit:
                // Counts characters, so four-character content is rejected with a toast and
                // nothing is sent.
                if (contentInput.getText().length() < 5) {
                    CustomToast.makeText(this,"内容过短，最少要5个字哦",Toast.LENGTH_SHORT).show();
                    return;
                }

                loadingDialog.show();
                MiniFeedback feedback = new MiniFeedback();
                feedback.setContact(phoneInput.getText().toString());
                feedback.setContent(contentInput.getText().toString());
                // Null when the activity was started without a "category" extra.
                feedback.setCategory(getIntent().getStringExtra("category"));
                feedback.setSource("Android");
                feedback.setType(((RadioButton) typeGroup.findViewById(typeGroup.getCheckedRadioButtonId())).getText().toString());
                // The version name is sent with any "_beta" removed.
                feedback.setSourceVersion(AppSession.getAppVersionName(this).replace("_beta",""));
                HttpClient.getInstance().post(ApiUrls.feedbackAddUrl,feedback, null, new JsonCallback<Boolean>(Boolean.class) {

                    @Override
                    public void onFailure(Call call, Exception e) {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        // On success the dialog stays up until the delayed finish closes the
                        // screen.
                        if (data) {
                            CustomToast.show(PersonalFeedbackActivity.this,"提交成功");
                            // The phone field's view only supplies the queue for the 1000 ms
                            // delayed close.
                            phoneInput.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },1000);
                        }else{
                            CustomToast.makeText(PersonalFeedbackActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.personal_feedback_join:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // Hands the link to any app that handles ACTION_VIEW for it.
                Uri uri = Uri.parse("http://jq.qq.com/?_wv=1027&k=a8zxwS");
                intent.setData(uri);
                startActivity(intent);
                break;
        }
    }
}
