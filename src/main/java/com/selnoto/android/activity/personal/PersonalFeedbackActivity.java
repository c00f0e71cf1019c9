/*
 * Lets the user send feedback with a chosen type, an optional contact and at least five characters
 * of text, and opens an external page from the join line. On submit a MiniFeedback is built from
 * the fields, the category extra and the app version, then posted as JSON while a loading dialog
 * covers the request. After a successful reply the screen closes one second later.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniFeedback;

public class PersonalFeedbackActivity extends BaseActivity3 implements View.OnClickListener {

    private RadioGroup typeGroup;
    private EditText phoneEdit;
    private EditText contentEdit;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_feedback_n);
        setTitle("反馈意见");
        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        typeGroup = (RadioGroup) $(R.id.personal_feedback_type);
        phoneEdit = (EditText) findViewById(R.id.personal_feedback_phone);
        contentEdit = (EditText) findViewById(R.id.personal_feedback_content);
        TextView joinView = (TextView) $(R.id.personal_feedback_join);
        String joinText = joinView.getText().toString();
        Spannable spannable = new SpannableString(joinText);
        // highlights the last ten characters
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), spannable.length() - 10, spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        joinView.setText(spannable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.personal_feedback_submit:
                // Length counts characters, so four characters fail and five pass.
                if(contentEdit.getText().length()<5){
                    ToastUtil.make(this,"内容过短，最少要5个字哦",Toast.LENGTH_SHORT).show();
                    return;
                }
                loadingDialog.show();
                MiniFeedback miniFeedback = new MiniFeedback();
                miniFeedback.setContact(phoneEdit.getText().toString());
                miniFeedback.setContent(contentEdit.getText().toString());
                // The category comes from the launching intent and is null when that extra is
                // absent.
                miniFeedback.setCategory(getIntent().getStringExtra("category"));
                miniFeedback.setSource("Android");
                // The type is the label of the checked radio button, so one button must be
                // checked.
                miniFeedback.setType(((RadioButton)typeGroup.findViewById(typeGroup.getCheckedRadioButtonId())).getText().toString());
                // The version name is sent with any "_beta" marker removed.
                miniFeedback.setSourceVersion(LoginHelper.getVersionName(this).replace("_beta", ""));

                ApiClient.postJson("/feedback/add", miniFeedback, null, new ApiCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        if(isSuccess){
                            ToastUtil.show(PersonalFeedbackActivity.this,"提交成功");
                            // Finishing is delayed by 1000 ms through phoneEdit's handler; the
                            // loading dialog is closed by onFinish in the meantime.
                            phoneEdit.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    PersonalFeedbackActivity.this.finish();
                                }
                            },1000);
                        }else{
                            ToastUtil.make(PersonalFeedbackActivity.this,"提交失败",Toast.LENGTH_SHORT).show();
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFinish() {
                        loadingDialog.dismiss();
                    }
                });
                break;
            case R.id.personal_feedback_join:
                Intent intent = new Intent();
                // Hands the fixed address to whatever app handles a VIEW intent.
                intent.setAction(Intent.ACTION_VIEW);
                Uri joinUri = Uri.parse("http://jq.qq.com/?_wv=1027&k=a8zxwS");
                intent.setData(joinUri);
                startActivity(intent);
                break;
        }
    }
}
