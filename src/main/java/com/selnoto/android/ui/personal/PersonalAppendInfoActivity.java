/*
 * Collects optional profile details (avatar, nickname, sex, wedding date, hometown and birthday)
 * and saves them to the server. The avatar is handled on its own: picking one opens a cropping
 * photo picker, and onActivityResult uploads the result at once and writes the new name straight
 * into the global user. The other fields are read only when the commit button is pressed. At that
 * point saveProfile copies them onto a clone of the global user, sends the clone, and swaps it in
 * on success. Back and skip close the screen without saving anything.
 */
package com.selnoto.android.ui.personal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.util.Calendar;
import java.util.Map;

public class PersonalAppendInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code used both to start the photo picker and to recognise its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_AVATAR = 0;

    private AvatarImageView avatarView;
    private CircleProgressBar avatarProgress;
    private TextView nicknameView;
    private RadioGroup sexGroup;
    private TextView weddingDateView;
    private TextView hometownView;
    private TextView birthdayView;

    /**
     * Hold the dates chosen in the pickers; initViews sets both to the current date, and
     * saveProfile sends each one only when its text view is non-empty, which means a date was
     * actually picked.
     */
    private Calendar weddingDate;
    private Calendar birthday;

    private LoadingDialog progressDialog;

    /**
     * Started for a result, but no result code is set anywhere here, so the caller gets the
     * default canceled result whether the profile was saved or skipped.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PersonalAppendInfoActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_append_info);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is handled; data.getData() is the cropped image's Uri, which is
        // shown as a preview before the upload finishes.
        if (requestCode == REQUEST_CODE_AVATAR && resultCode == RESULT_OK) {
            avatarView.setImageUrl(data.getData().toString());
            // The avatar is disabled and the progress ring shown while the upload runs, so a
            // second pick cannot start; every callback below re-enables the avatar and hides the
            // ring.
            avatarView.setEnabled(false);
            avatarProgress.setVisibility(View.VISIBLE);
            AppClient.uploadImage(this, ApiUrls.customerImageFileNameUrl, ApiUrls.customerHeadImageFileNameUrl, data.getData(), false, null, new AppClient.Callback2<Object>() {
                // Receives the uploaded file name together with the args map, and records the name
                // in that map under headImageFileName.
                @Override
                public void onSuccess(String imageFileName, Map<String, Object> args) {
                    args.put("headImageFileName", imageFileName);
                }

                @Override
                public void onSuccess(String imageFileName, Object result, Map<String, Object> args) {
                    // An empty name counts as a failed upload: the preview reverts to the stored
                    // avatar and a toast is shown. Otherwise the global user takes the new name at
                    // once, without waiting for saveProfile.
                    if (!TextUtils.isEmpty(imageFileName)) {
                        DalneLixApplicationLike.user.setHeadImageFileName(imageFileName);
                    } else {
                        avatarView.setImageUrl(DalneLixApplicationLike.user.getHeadImageFileName());
                        CustomToast.makeText(PersonalAppendInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    }
                    avatarView.setEnabled(true);
                    avatarProgress.setVisibility(View.GONE);
                }

                @Override
                public void onFailure() {
                    // On failure the preview goes back to the stored avatar without any message.
                    avatarView.setImageUrl(DalneLixApplicationLike.user.getHeadImageFileName());
                    avatarView.setEnabled(true);
                    avatarProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.tv_skip:
                finish();
                break;
            case R.id.login_complete_avatar:
                // Opens the photo picker with a 1:1 crop; the picked image comes back through
                // onActivityResult with REQUEST_CODE_AVATAR.
                PickPhotoActivity.startClip(this, 1, 1, true, REQUEST_CODE_AVATAR);
                break;
            case R.id.login_complete_wedding_layout:
                // The picker opens on the stored wedding date, which is today until one is chosen.
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged, and
                // %tF then renders the date as year-month-day with a one-based month.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        weddingDate.set(year, monthOfYear, dayOfMonth);
                        weddingDateView.setText(String.format("%tF", weddingDate));
                    }
                }, weddingDate.get(Calendar.YEAR), weddingDate.get(Calendar.MONTH), weddingDate.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.login_complete_hometown_layout:
                new CityPickDialog(this).setTitle("选择城市").setListener(new CityPickDialog.OnCityPickedListener() {
                    @Override
                    public void onCityPicked(Province province, City city) {
                        // When the province and city share an areaId, only the city name is shown;
                        // otherwise the province and city names are joined with a space.
                        hometownView.setText((province.areaId == city.areaId) ? city.areaName : province.areaName + " " + city.areaName);
                    }
                }).show();
                break;
            case R.id.login_complete_birthday_layout:
                // Same flow as the wedding date, but it reads and writes the birthday Calendar and
                // view.
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthday.set(year, monthOfYear, dayOfMonth);
                        birthdayView.setText(String.format("%tF", birthday));
                    }
                }, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.login_complete_commit:
                // The nickname is the only required field; all other fields may stay blank.
                if (checkNickname()) saveProfile();
                break;
        }
    }

    private void initViews() {
        weddingDate = Calendar.getInstance();
        birthday = Calendar.getInstance();
        avatarView = (AvatarImageView) findView(R.id.login_complete_avatar);
        avatarProgress = (CircleProgressBar) findView(R.id.login_complete_avatar_pb);
        nicknameView = (TextView) findView(R.id.login_complete_name);
        sexGroup = (RadioGroup) findView(R.id.login_complete_sex);
        weddingDateView = (TextView) findView(R.id.login_complete_wedding);
        hometownView = (TextView) findView(R.id.login_complete_hometown);
        birthdayView = (TextView) findView(R.id.login_complete_birthday);

        avatarView.setCustomerAvatar((MiniCustomer) null);

        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.login_complete_avatar).setOnClickListener(this);
    }

    private boolean checkNickname() {
        if (StringUtils.isEmpty(nicknameView.getText().toString())) {
            CustomToast.show(this, "想一个昵称吧");
            return false;
        }
        return true;
    }

    private void saveProfile() {
        // The loading dialog is created on the first save and reused afterwards; every callback
        // branch below dismisses it.
        if (progressDialog == null) progressDialog = new LoadingDialog(this);
        progressDialog.show();

        // Edits go onto a clone, so the global user stays unchanged unless the server accepts the
        // update.
        final MiniCustomer customer = DalneLixApplicationLike.user.clone();
        customer.setName(nicknameView.getText().toString().trim());
        // Sex is taken as the text of the checked radio button; with none checked, the clone keeps
        // the sex it copied from the user.
        if (sexGroup.getCheckedRadioButtonId() != View.NO_ID) {
            customer.setSex(((RadioButton) sexGroup.findViewById(sexGroup.getCheckedRadioButtonId())).getText().toString());
        }
        // An empty date view means the picker was never used, so null is sent instead of today's
        // date, which the Calendar still holds.
        customer.setWeddingDate(weddingDateView.length() == 0 ? null : weddingDate.getTime());
        // Hometown is always sent as text, which is an empty string when no city was picked.
        customer.setHometown(hometownView.getText().toString());
        customer.setBirthday(birthdayView.length() == 0 ? null : birthday.getTime());

        // The update request carries no head image file name. On success the clone takes back the
        // current user's name, which may already hold an avatar uploaded while this screen was
        // open.
        customer.setHeadImageFileName(null);
        HttpClient.getInstance().request(ApiUrls.customerUpdateUrl, customer, null,
                new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onFailure(Call call, Exception ex) {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        // On true, the clone (with its avatar restored) replaces the global user
                        // and the screen closes; on false, a toast is shown and the form stays
                        // open so the user can retry.
                        if (data) {
                            customer.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
                            DalneLixApplicationLike.user = customer;
                            finish();
                        } else {
                            CustomToast.makeText(PersonalAppendInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

}
