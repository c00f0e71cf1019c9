/*
 * Collects bank card details for a withdrawal of an amount handed over by the caller, requests a
 * verification code for the user's mobile number and submits the withdrawal. start puts the amount
 * in the intent under "deposit", and initViews reads it back into the deposit field. The bank and
 * city are chosen in dialogs and written into text views. On confirm, checkInput validates every
 * field in a fixed order; only then does sendAccountCreate build the request map and post it
 * behind a loading dialog. The card number field regroups its digits in fours as the user types.
 */
package com.selnoto.android.ui.personal;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.StringCallback;
import com.selnoto.android.component.CountdownTask;
import com.selnoto.android.component.WhiteItemAlertDialog;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PersonalExchangeInfoActivity extends ToolbarActivity implements View.OnClickListener {

    private EditText nameInput;
    private EditText numberInput;
    private TextView bankView;
    private TextView locationView;
    private EditText branchInput;
    private EditText validateInput;
    private Button validateButton, confirmButton;

    /**
     * Choices for the bank dialog; the tapped index selects the name copied into bankView.
     */
    String[] bankNames = {"中国工商银行", "招商银行", "中国光大银行", "中信银行", "浦发银行", "广发银行", "华夏银行", "中国建设银行", "交通银行", "中国银行", "中国民生银行", "兴业银行", "平安银行", "中国邮政储蓄银行", "中国农业银行"};
    private ArrayList<String> provinceNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityNamesByProvince = new ArrayList<>();
    /**
     * Amount to withdraw, read from the intent; 0 when the extra is missing.
     */
    private int deposit;

    /**
     * The "deposit" key must match the one read in initViews.
     */
    public static void start(Context context, int deposit) {
        Intent intent = new Intent(context, PersonalExchangeInfoActivity.class);
        intent.putExtra("deposit", deposit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_exchange_info);
        setTitle("添加银行卡");
        // Finishing here skips initViews, so no views or listeners are set up for a signed-out
        // user.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        deposit = getIntent().getIntExtra("deposit", 0);

        nameInput = (EditText) findView(R.id.et_exchange_name);
        numberInput = (EditText) findView(R.id.et_exchange_number);
        branchInput =  (EditText) findView(R.id.et_bank_location_detail);
        bankView = (TextView) findView(R.id.tv_bank);
        locationView = (TextView) findView(R.id.tv_bank_location);
        validateInput = (EditText) findView(R.id.et_bank_validate);
        validateButton = (Button) findView(R.id.btn_bank_validate);
        confirmButton = (Button) findView(R.id.btn_exchange_info_confirm);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is detached while it rewrites s; otherwise its own edits would call
                // afterTextChanged again.
                numberInput.removeTextChangedListener(this);
                // Any spaces already present are stripped before the groups are rebuilt, so edits
                // in the middle of a group regroup correctly.
                String newText = s.toString().replaceAll(" ", "");
                s.clear();
                s.append(newText);
                // Inserts from the back so earlier positions stay valid. Example: "123456789" has
                // length 9, (9-1)/4 = 2, spaces go at 8 then 4, giving "1234 5678 9"; exactly 8
                // digits give "1234 5678" with no trailing space.
                for (int i = (newText.length() - 1) / 4; i > 0; i--) {
                    s.insert(i * 4, " ");
                }
                // Attached again so the next keystroke is formatted too.
                numberInput.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bank:
                new WhiteItemAlertDialog.WhiteItemBuilder(this, R.style.AlertDialog)
                        .setTitle("选择开户银行")
                        .setItems(bankNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                bankView.setText(bankNames[which]);
                            }
                        })
                        .show();
                break;
            case R.id.tv_bank_location:
                new CityPickDialog(this)
                        .setTitle("选择城市")
                        .setListener(new CityPickDialog.OnCityPickedListener() {
                            @Override
                            public void onCityPicked(Province province, City city) {
                                // When the province and city share a name it is shown once;
                                // otherwise the label is "province city".
                                String location = province.areaName.equals(city.areaName) ? province.areaName : province.areaName + " " + city.areaName;
                                locationView.setText(location);
                            }
                        }).show();
                break;
            case R.id.btn_bank_validate:
                sendBankCodeValidate();
                break;
            case R.id.btn_exchange_info_confirm:
                sendAccountCreate();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure; the editable fields get an inline error
     * and the two picker text views get a toast instead.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(nameInput.getText())) {
            nameInput.setError("不能为空");
            return false;
        }
        if (TextUtils.isEmpty(numberInput.getText())) {
            numberInput.setError("不能为空");
            return false;
        }
        String newText = numberInput.getText().toString().replaceAll(" ", "");
        // Digits are counted after removing the grouping spaces: "1234 5678 9012 345" has 15 and
        // is rejected, while 16 to 19 pass.
        if (newText.length() < 16 || newText.length() > 19) {
            numberInput.setError("格式不正确");
            return false;
        }
        if (TextUtils.isEmpty(bankView.getText())) {
            CustomToast.show(this, "开户银行不能为空");
            return false;
        }
        if (TextUtils.isEmpty(locationView.getText())) {
            CustomToast.show(this, "支行所在城市不能为空");
            return false;
        }
        if (TextUtils.isEmpty(branchInput.getText())) {
            branchInput.setError("不能为空");
            return false;
        }
        if (TextUtils.isEmpty(validateInput.getText())) {
            validateInput.setError("不能为空");
            return false;
        }
        return true;
    }

    private void sendBankCodeValidate() {
        // Disabled while the request is pending, then re-enabled on both success and failure so a
        // second tap cannot send a duplicate.
        validateButton.setEnabled(false);
        // Addressed by the user's mobile number rather than the account id used by the other
        // requests.
        HttpClient.getInstance().post(String.format(ApiUrls.verificationCodeUrl, DalneLixApplicationLike.user.getMobile().toString()), null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean data) {
                validateButton.setEnabled(true);
                CustomToast.show(PersonalExchangeInfoActivity.this, "验证码将会发到你的手机，请注意查收");
                if (validateButton != null) {
                    // A CountdownTask is started on the button, using a new cached thread pool
                    // instead of AsyncTask's default executor.
                    CountdownTask task = new CountdownTask(validateButton);
                    task.executeOnExecutor(Executors.newCachedThreadPool());
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                validateButton.setEnabled(true);
            }
        });
    }

    private void sendAccountCreate() {
        // On invalid input nothing is sent and no dialog appears.
        if(!checkInput()) {
            return;
        }
        Map<String, Object> request = new HashMap<>();
        request.put("verificationCode", validateInput.getText());
        request.put("deposit", deposit);
        request.put("accountName", nameInput.getText());
        // The card number is sent without the grouping spaces added by the watcher.
        request.put("account", numberInput.getText().toString().replaceAll(" ", ""));
        request.put("openingBank", bankView.getText());
        // The city label and branch text are joined and all spaces removed: "A B" plus "C" gives
        // "ABC".
        request.put("bankSubranch", (locationView.getText().toString() + branchInput.getText().toString()).replaceAll(" ", ""));
        //创建并显示进度框
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // Posted to a URL built from the user's account id; the loading dialog is dismissed in
        // both callbacks.
        HttpClient.getInstance().post(String.format(ApiUrls.referrerWithdrawDepositUrl, DalneLixApplicationLike.user.getHddAccountId()), request, null, new StringCallback() {
            @Override
            public void onFailure(Call call, Exception e) {
                // On success the dialog is dismissed before the activity finishes.
                dialog.dismiss();
            }

            @Override
            public void onSuccess(String data) {
                // Shows the server's reply text, then closes the form.
                CustomToast.show(PersonalExchangeInfoActivity.this, data);
                dialog.dismiss();
                finish();
            }
        });
    }
}
