/*
 * Form for recommending a friend: name, mobile number, city from a fixed list and an optional
 * wedding date. Tapping the date view opens a date picker whose choice is stored in weddingDate
 * and shown as formatted text. Tapping apply validates the form and posts it under the user's
 * account id, with a loading dialog shown while the request runs. The server's status string
 * decides whether the screen closes or stays with a message.
 */
package com.selnoto.android.ui.personal;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.RecommendStatusModel;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;

import okhttp3.Call;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PersonalRecommendFriendActivity extends ToolbarActivity {

    private EditText nameEdit;
    private EditText mobileEdit;
    private Spinner citySpinner;
    private TextView dateView;

    /**
     * Null until a date is picked; while null, the request leaves out the timestamp entirely.
     */
    private Date weddingDate;
    /**
     * Spinner order follows this array, and the chosen element itself is sent as the city.
     */
    final String[] cities = {"广州", "深圳", "其他"};

    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend_friend);
        setTitle("推荐好友");

        // Leaves before bindViews when nobody is logged in, since the submit step reads the user's
        // account id.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }

        bindViews();
    }

    private void bindViews() {
        nameEdit = (EditText) findView(R.id.personal_recommend_friend_name);
        mobileEdit = (EditText) findView(R.id.personal_recommend_friend_mobile);
        citySpinner = (Spinner) findView(R.id.personal_recommend_friend_city);
        dateView = (TextView) findView(R.id.personal_recommend_friend_date);

        // Closed spinner uses spinner_item, while the open list uses the platform dropdown layout.
        ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_recommend_friend_date:
                // Declared final so the picker callback below can use it.
                final DateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
                Calendar calendar = Calendar.getInstance();

                // The picker opens on the previous pick if there is one, otherwise on the current
                // day.
                if (weddingDate != null) {
                    calendar.setTime(weddingDate);
                }

                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // This Date constructor counts years from 1900, hence the subtraction. Its
                        // month is 0-based like the picker's, so the month passes through
                        // unchanged, and the time is local midnight.
                        weddingDate = new Date(year - 1900, month, dayOfMonth);
                        dateView.setText(formatter.format(weddingDate));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dialog.show();
                break;
            case R.id.personal_recommend_friend_apply:
                if (validateForm()) {
                    Map<String, Object> params = new HashMap<>();
                    // The Editable and the selected spinner item go in as objects, not converted
                    // to String here.
                    params.put("name", nameEdit.getText());
                    params.put("mobile", mobileEdit.getText());
                    params.put("city", citySpinner.getSelectedItem());

                    if (weddingDate != null) {
                        // Sent as milliseconds since the epoch.
                        params.put("weddingDateTimestamp", weddingDate.getTime());
                    }

                    // Shown before the post; both the error and success callbacks dismiss it.
                    final LoadingDialog loadingDialog = new LoadingDialog(this);
                    loadingDialog.show();
                    HttpClient.getInstance().post(String.format(ApiUrls.referrerInviteFriendUrl, DalneLixApplicationLike.user.getHddAccountId())
                            , null, params, new JsonCallback<RecommendStatusModel>(RecommendStatusModel.class) {
                                @Override
                                public void onFailure(Call call, Exception e) {
                                    loadingDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(RecommendStatusModel value) {
                                    String status = value.status;
                                    // "success" closes the screen and "invited" keeps it open with
                                    // a message. Any other value, including a null status, counts
                                    // as failure.
                                    if ("success".equals(status)) {
                                        CustomToast.show(PersonalRecommendFriendActivity.this, "推荐成功");
                                        finish();
                                    } else if ("invited".equals(status)) {
                                        CustomToast.show(PersonalRecommendFriendActivity.this, "该用户已被推荐");
                                    } else {
                                        CustomToast.show(PersonalRecommendFriendActivity.this, "推荐失败");
                                    }
                                    loadingDialog.dismiss();
                                }
                            }
                    );
                }
                break;
        }
    }

    /**
     * Checks fields in order and stops at the first failure, so only that field shows an error.
     */
    private boolean validateForm() {
        if (nameEdit.getText().length() == 0) {
            nameEdit.setError("不能为空");
            return false;
        }
        // The empty case gets its own message, although the pattern below would also reject it.
        if (mobileEdit.getText().length() == 0) {
            mobileEdit.setError("不能为空");
            return false;
        }
        String mobile = mobileEdit.getText().toString();
        // Requires exactly 11 digits starting with 1. A 10-digit entry fails, and so does an
        // 11-digit entry starting with 2.
        Pattern pattern = Pattern.compile("^1\\d{10}$");
        if (!pattern.matcher(mobile).matches()) {
            mobileEdit.setError("请输入正确号码");
            return false;
        }
        return true;
    }
}
