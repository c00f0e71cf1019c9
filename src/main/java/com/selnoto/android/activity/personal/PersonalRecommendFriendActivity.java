/*
 * Collects a friend's name, mobile number, city and optional wedding date, then posts them as a
 * referral for the signed-in account. onCreate closes the screen at once when no user is logged
 * in, so the later read of the account id only runs with a session. One onClick handles two views.
 * The date field opens a picker and stores the chosen day in weddingDate. The apply button
 * validates the form, sends the map and reacts to the server's status string.
 */
package com.selnoto.android.activity.personal;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.TitleBarActivity;
import com.selnoto.android.component.ObjectHttpHandler;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.util.AppClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PersonalRecommendFriendActivity extends TitleBarActivity {

    private EditText nameEdit;
    private EditText mobileEdit;
    private Spinner citySpinner;
    private TextView dateText;

    /**
     * Display labels passed straight to the spinner; the selected label itself is what gets sent
     * as the city.
     */
    final String[] cities = new String[]{"广州", "深圳", "其他"};
    /**
     * Null until the user picks a date; apply then leaves the timestamp field out of the request
     * entirely.
     */
    private Date weddingDate;

    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend_friend);
        setTitle("推荐好友");

        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            // Returning keeps initViews from running on an activity that is already finishing.
            return;
        }
        initViews();
    }



    private void initViews() {
        nameEdit = $(R.id.personal_recommend_friend_name);
        mobileEdit = $(R.id.personal_recommend_friend_mobile);
        citySpinner = $(R.id.personal_recommend_friend_city);
        dateText = $(R.id.personal_recommend_friend_date);
        // spinner_item styles the closed spinner, while the drop-down rows use the platform's
        // simple layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,R.layout.spinner_item, cities);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(adapter);
    }

    public void onClick(View view){

        switch (view.getId()){
            case R.id.personal_recommend_friend_date:
                final DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                Calendar calendar = Calendar.getInstance();
                // Reopening the picker starts from the day chosen before; otherwise
                // Calendar.getInstance gives today.
                if(weddingDate != null){
                    calendar.setTime(weddingDate);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The deprecated Date constructor takes years since 1900 and a zero-based
                        // month, which matches DatePicker's zero-based month. Picking 2020, month
                        // 4, day 1 gives Date(120, 4, 1), which is 1 May 2020 at local midnight.
                        weddingDate = new Date(year-1900,month,day);
                        dateText.setText(dateFormat.format(weddingDate));
                    }
                },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;


            case R.id.personal_recommend_friend_apply:
                // Errors appear on the fields themselves, so nothing is sent and no dialog is
                // shown.
                if(!validateForm()){
                    return;
                }
                Map<String,Object> inviteInfo = new HashMap<>();
                inviteInfo.put("name",nameEdit.getText());
                inviteInfo.put("mobile",mobileEdit.getText());
                inviteInfo.put("city",citySpinner.getSelectedItem());
                if(weddingDate != null){
                    // Sent as milliseconds since the epoch for that local midnight.
                    inviteInfo.put("weddingDateTimestamp",weddingDate.getTime());
                }
                final LoadingDialog loadingDialog =new LoadingDialog(this);
                loadingDialog.show();
                // The account id fills the path slot; the loading dialog stays up until
                // handleResult or onFailure dismisses it.
                AppClient.post(String.format("/referrer/%s/inviteFriend",DalneLixApplicationLike.user.getHddAccountId()),null,inviteInfo,new ObjectHttpHandler(HashMap.class) {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((HashMap<String, String>) o);
                    }

                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                    }

                    // Not an override, but a helper of this handler that maps the status string to
                    // a message. "success" shows a toast and closes the screen, and "invited"
                    // means the person was already recommended, so the form stays open. Any other
                    // value, including a missing status, counts as failure.
                    public void handleResult(HashMap<String,String> result){
                        String status = result.get("status");
                        if("success".equals(status)){
                            ToastUtil.show(PersonalRecommendFriendActivity.this,"推荐成功");
                            PersonalRecommendFriendActivity.this.finish();
                        }else if("invited".equals(status)){
                            ToastUtil.show(PersonalRecommendFriendActivity.this,"该用户已被推荐");
                        }else{
                            ToastUtil.show(PersonalRecommendFriendActivity.this,"推荐失败");
                        }
                        // Runs for all three statuses, so the dialog is dismissed whatever the
                        // server answered.
                        loadingDialog.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first problem, putting the error on that field,
     * so only one error shows at a time.
     */
    private boolean validateForm(){
        // Only the length is checked, so a name made of spaces passes.
        if(nameEdit.getText().length() == 0){
            nameEdit.setError("不能为空");
            return false;
        }
        if(mobileEdit.getText().length() == 0){
            mobileEdit.setError("不能为空");
            return false;
        }
        String mobile = mobileEdit.getText().toString();
        // Requires exactly 11 digits starting with 1: "13800138000" passes, while "1380013800" (10
        // digits) or "+8613800138000" fails.
        Pattern mobilePattern = Pattern.compile("^1\\d{10}$");
        if(!mobilePattern.matcher(mobile).matches()){
            mobileEdit.setError("请输入正确号码");
            return false;
        }

        return true;
    }
}
