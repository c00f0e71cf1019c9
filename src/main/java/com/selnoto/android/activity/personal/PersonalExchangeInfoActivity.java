/*
 * Collects bank-card details for a withdrawal and submits them with the amount passed in through
 * start. The user fills in the holder name, card number, a bank from a fixed list, the branch city
 * from a city picker, the branch detail and an SMS code. The code is requested separately, after
 * which the send button counts down. On confirm, validateForm checks the fields in order. If all
 * pass, the data is posted as JSON under the user's account id while a loading dialog shows. On
 * success the server's message is shown and the screen closes.
 */
package com.selnoto.android.activity.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PersonalExchangeInfoActivity extends BaseActivity3 implements View.OnClickListener {

    private EditText nameEdit;
    private EditText numberEdit;
    private EditText locationDetailEdit;
    private EditText validateCodeEdit;

    private TextView bankView;
    private TextView locationView;
    private Button validateButton;
    private Button confirmButton;

    /**
     * Labels shown by the bank chooser; the chosen label itself is submitted as the opening bank.
     */
    String[] bankNames = {
            "中国工商银行",
            "招商银行",
            "中国光大银行",
            "中信银行",
            "浦发银行",
            "广发银行",
            "华夏银行",
            "中国建设银行",
            "交通银行",
            "中国银行",
            "中国民生银行",
            "兴业银行",
            "平安银行",
            "中国邮政储蓄银行",
            "中国农业银行"
    };
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    /**
     * Withdrawal amount from the launching screen; it is 0 if the extra is missing.
     */
    private int deposit;

    public static void start(Context context,int deposit) {
        Intent intent = new Intent(context, PersonalExchangeInfoActivity.class);
        // The amount travels as the int extra "deposit" and is read back in initViews.
        intent.putExtra("deposit",deposit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_exchange_info);
        setTitle("添加银行卡");
        // Login is required because the later requests use the user's mobile number and account
        // id.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        deposit = getIntent().getIntExtra("deposit",0);
        nameEdit = (EditText) $(R.id.et_exchange_name);
        numberEdit = (EditText) $(R.id.et_exchange_number);
        locationDetailEdit = (EditText) $(R.id.et_bank_location_detail);
        bankView = (TextView) $(R.id.tv_bank);
        locationView = (TextView) $(R.id.tv_bank_location);
        validateCodeEdit = (EditText) $(R.id.et_bank_validate);
        validateButton = (Button) $(R.id.btn_bank_validate);
        confirmButton = (Button) $(R.id.btn_exchange_info_confirm);
        // groups the card number in blocks of four digits
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The watcher detaches itself while it rewrites the text, because the edits below
                // would otherwise call it again recursively.
                numberEdit.removeTextChangedListener(this);
                String content = editable.toString().replaceAll(" ", "");
                editable.clear();
                editable.append(content);
                // Spaces go in from the highest index down, so the lower positions still match the
                // unspaced digits. With 10 digits, (10-1)/4 = 2, so spaces go in at 8 and then 4,
                // giving "1234 5678 90". With 8 digits a space goes in only at 4, so there is no
                // trailing space. With 4 or fewer digits, including none, no space is added.
                for (int i = (content.length() - 1) / 4; i > 0; i--) {
                    editable.insert(i * 4, " ");
                }
                numberEdit.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_bank: {
                new AlertDialogHelper.AlertDialogBuilder(this, R.style.AlertDialog).setTitle("选择开户银行").setItems(bankNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bankView.setText(bankNames[which]);
                    }
                }).show();
                break;
            }
            case R.id.tv_bank_location: {
                new CityPickDialog(this).setTitle("选择城市").setListener(new CityPickDialog.OnCityPickedListener() {
                    @Override
                    public void onCityPicked(Province province, City city) {
                        // When the province and city names are the same, the name is shown once
                        // instead of twice.
                        String location = province.areaName.equals(city.areaName) ? province.areaName : province.areaName + " " + city.areaName;
                        locationView.setText(location);
                    }
                }).show();

                break;
            }
            case R.id.btn_bank_validate: {
                // Disabled while the code request is in flight, so repeated taps do not send more
                // requests.
                validateButton.setEnabled(false);
                ApiClient.post(String.format("/verificationCode/%s", DalneLixApplicationLike.user.getMobile().toString()), (RequestParams) null, new ApiCallback<Boolean>(Boolean.class) {

                    @Override
                    public void onSuccess(Boolean isSuccess) {
                        validateButton.setEnabled(true);
                        ToastUtil.show(PersonalExchangeInfoActivity.this, "验证码将会发到你的手机，请注意查收");
                        if (validateButton != null) {
                            // The countdown runs as a task on a newly created cached thread pool.
                            new CountdownTask(validateButton).executeOnExecutor(Executors.newCachedThreadPool());
                        }
                    }

                    @Override
                    public void onFinish() {
                        validateButton.setEnabled(true);
                    }
                });
                break;
            }
            case R.id.btn_exchange_info_confirm: {
                if (validateForm()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("verificationCode", validateCodeEdit.getText());
                    params.put("deposit", deposit);
                    params.put("accountName", nameEdit.getText());
                    params.put("account", numberEdit.getText().toString().replaceAll(" ", ""));
                    params.put("openingBank", bankView.getText());
                    // City and detail are joined and every space is removed, including the one
                    // between province and city.
                    params.put("bankSubranch", (locationView.getText().toString() + locationDetailEdit.getText().toString()).replaceAll(" ", ""));
                    // The dialog is dismissed only in onFinish.
                    final LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();

                    ApiClient.postJson(String.format("/referrer/%d/withdrawDeposit", DalneLixApplicationLike.user.getHddAccountId()), params, null, new ApiCallback<String>(String.class) {
                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String message) {
                            ToastUtil.show(PersonalExchangeInfoActivity.this, message);
                            // The form closes only on success; on failure the entered data stays
                            // for another attempt.
                            PersonalExchangeInfoActivity.this.finish();
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Checks run in screen order and stop at the first failure. Text fields get an inline error,
     * and the two chosen values get a toast. Once spaces are removed, the card number must be 16
     * to 19 characters long; "1234 5678 9012 345" is 15 and fails.
     */
    private boolean validateForm() {
        if (TextUtils.isEmpty(nameEdit.getText())) {
            nameEdit.setError("不能为空");
            return false;
        }
        if (TextUtils.isEmpty(numberEdit.getText())) {
            numberEdit.setError("不能为空");
            return false;
        }
        String numberText = numberEdit.getText().toString().replaceAll(" ", "");
        if (numberText.length() < 16 || numberText.length() > 19) {
            numberEdit.setError("格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(bankView.getText())) {
            ToastUtil.show(this, "开户银行不能为空");
            return false;
        }
        if (TextUtils.isEmpty(locationView.getText())) {
            ToastUtil.show(this, "支行所在城市不能为空");
            return false;
        }
        if (TextUtils.isEmpty(locationDetailEdit.getText())) {
            locationDetailEdit.setError("不能为空");
            return false;
        }
        if (TextUtils.isEmpty(validateCodeEdit.getText())) {
            validateCodeEdit.setError("不能为空");
            return false;
        }
        return true;
    }
}
