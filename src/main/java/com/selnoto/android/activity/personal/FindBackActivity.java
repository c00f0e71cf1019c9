/*
 * Runs the first step of password recovery: request a verification code for a phone number, then
 * submit the phone and code for checking. Every network callback reports through resultHandler
 * with a message code: 1 for a verified code, 2 for a failed check, 3 for a sent code and 4 for a
 * failed send. The handler shows the matching toast or opens ResetActivity, then closes the
 * loading dialog.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class FindBackActivity extends BaseActivity implements OnClickListener {

	private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeView;
    private TextView submitButton;

    private LoadingDialog loadingDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_findback);
        setTitle("找回密码");
        loadingDialog = new LoadingDialog(this);
        initViews();
    }
    
    private void initViews(){
    	phoneInput = (EditText) findViewById(R.id.findback_phone_number);
    	codeInput = (EditText) findViewById(R.id.findback_verification);
    	getCodeView = (TextView) findViewById(R.id.findback_get_verification);
    	getCodeView.setOnClickListener(this);
    	submitButton = (TextView) findViewById(R.id.findback_btn);
    	submitButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.findback_get_verification:
				// Only an exactly empty phone is rejected here; no format check is done before the
				// request.
				if("".equals(phoneInput.getText().toString())){
					ToastUtils.makeText(FindBackActivity.this, "请先填写手机号", Toast.LENGTH_SHORT).show();
				}
				else{
			    	loadingDialog.show();
			    	Map<String, Object> param = new HashMap<String, Object>();
			        param.put("type", "find");
					ApiClient.request("/verificationCode/" + phoneInput.getText().toString(), null, param, new JsonCallback(Boolean.class) {
						@Override
						public void onSuccess(Object o) {
							onResult((Boolean) o);
						}

						public void onResult(Boolean sent) {
							if(sent){
								// When the code is sent, the countdown starts on the get-code view
								// and then message 3 is posted. False goes through onFailure to
								// message 4.
								new CountdownTask(getCodeView).executeOnExecutor(Executors.newCachedThreadPool());
								resultHandler.sendEmptyMessage(3);
							}
							else{
								this.onFailure();
							}
						}

						@Override
						public void onFailure() {
							resultHandler.sendEmptyMessage(4);
						}
					});
				}
				break;
			case R.id.findback_btn:
				// Both fields must be non-empty; otherwise no request is sent and no dialog is
				// shown.
				if("".equals(phoneInput.getText().toString()) || "".equals(codeInput.getText().toString())){
					ToastUtils.makeText(FindBackActivity.this, "请先填写完整信息", Toast.LENGTH_SHORT).show();
				}
				else{
					loadingDialog.show();
		            HashMap<String, Object> param = new HashMap<>();
		            param.put("mobile", phoneInput.getText().toString());
		            param.put("verificationCode", codeInput.getText().toString());
		            ApiClient.request("/findPwd", null, param, new JsonCallback(Boolean.class) {
		                @Override
		                public void onSuccess(Object o) {
		                    onResult((Boolean) o);
		                }

		                @Override
		                public void onFailure() {
		                    resultHandler.sendEmptyMessage(2);
		                }
		                
	                    public void onResult(Boolean isSuccess) {
	                    	// True posts 1. False reuses onFailure, so it shows the same toast as
	                    	// a network failure.
	                    	if(isSuccess)
	                    		resultHandler.sendEmptyMessage(1);
	                    	else
	                    		this.onFailure();
	                    }
		            });
				}
				break;
			default:
				break;
		}
	}
	
	 /**
	  * Built with the no-argument constructor while the activity is constructed on the main
	  * thread, so messages are handled there. Every message ends by dismissing the dialog, so each
	  * request path posts exactly one message.
	  */
	 private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://success
                    // The phone and code are passed on to ResetActivity under the keys moblie and
                    // verificationCode. The fields are still readable after finish because finish
                    // only asks for the activity to close.
                    FindBackActivity.this.finish();
                	// 重置密码
                    Intent intent = new Intent(FindBackActivity.this, ResetActivity.class);
                    intent.putExtra("moblie", phoneInput.getText().toString());
                    intent.putExtra("verificationCode", codeInput.getText().toString());
                    startActivity(intent);
                    break;
                case 2://fail
                    ToastUtils.makeText(FindBackActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3://code sent
                    ToastUtils.makeText(FindBackActivity.this, "验证码将会发到你的手机，请注意查收", Toast.LENGTH_SHORT).show();
                    break;
                case 4://fail
                    ToastUtils.makeText(FindBackActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
                    break;
            }
            loadingDialog.dismiss();
        }
    };

}
