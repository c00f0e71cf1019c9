/*
 * Shows the signed-in customer's profile and lets each field be edited in place: a row click opens
 * a picker, dialog or child screen, and the chosen value goes to a matching update method. Most
 * update methods set the new label at once, send a modified clone of the cached customer to the
 * update endpoint, and copy the value into user only when the server replies true; a false reply
 * or a failure puts the label back from user. The avatar goes through an image upload instead, and
 * WeChat linking runs through a local broadcast, a binding check and a relate call. Saving a name
 * or wedding date also triggers a point-task request that picks the success toast. initViews must
 * run before any click or update path, since those read the views and user it sets.
 */
package com.selnoto.android.activity.personal;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.EditTextActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.tool.ArrayUtil;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.api.WeChatApi;
import com.selnoto.android.common.dialog.AlertDialogHelper;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the profile rows, dispatching on the clicked view's id in
 * onClick.
 */
public class PersonalEditActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Starts this screen with no extras; the customer is read from the application-wide user, not
     * from the intent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PersonalEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request codes handed to child screens and matched in onActivityResult; they must stay
     * distinct, or one screen's result would reach another's handler.
     */
    private static final int REQUEST_PICK_AVATAR = 0;
    private static final int REQUEST_EDIT_NAME = 1;
    private static final int REQUEST_EDIT_SIGNATURE = 2;
    private static final int REQUEST_RESET_PASSWORD = 3;

    /**
     * The loading dialog is built before initViews, which may finish the activity early when no
     * customer is cached; the dialog is used later by the logout flow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        setTitle("个人资料");

        EventTracker.onEvent(this, "完善资料");
        loadingDialog = new LoadingDialog(this);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // wxReceiver is created only on the first WeChat row click, so it can still be null here;
        // this unregistering pairs with the registration in onClick.
        if(wxReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.personal_edit_avatar_layout:
                // Opens the photo picker; its result returns under REQUEST_PICK_AVATAR and goes to
                // uploadAvatar.
                PickPhotoActivity.startClipPick(this, 1, 1, true, REQUEST_PICK_AVATAR);
                break;
            case R.id.personal_edit_name_layout:
                // The editor is prefilled with the current nickname; the edited text comes back in
                // the "text" extra and goes to updateName.
                EditTextActivity.start(this, EditTextActivity.InputType.text, "设置昵称", nameView.getText().toString(), null, "请输入昵称", 12, false, REQUEST_EDIT_NAME);
                break;
            case R.id.personal_edit_wedding_date_layout:
                final Calendar today = Calendar.getInstance();
                // The picker opens on today's date, not on the stored wedding date, and gets no
                // date-set listener, so the chosen value is read only when the positive button is
                // pressed.
                final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // Date's deprecated constructor counts years from 1900 and months from
                        // zero, so the picker's year is shifted down by 1900 while its zero-based
                        // month passes through unchanged; a picker year of 1900 + n becomes n.
                        Date date = new Date(year - 1900, month, day);
                        updateWeddingDate(date);
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.personal_edit_identity_layout:
                // The list is preselected at the index ArrayUtil.search finds for the current
                // label; picking an item closes the dialog and saves that label through
                // updateIdentity.
                final String[] identity = new String[]{"新郎", "新娘"};
                new AlertDialogHelper.AlertDialogBuilder(this, R.style.AlertDialog).setSingleChoiceItems(identity, ArrayUtil.search(identity, identityView.getText().toString()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateIdentity(identity[which]);
                    }
                }).show();
                break;
            case R.id.personal_edit_sex_layout:
                final String[] sex = new String[]{"男", "女"};
                // Same single-choice flow as identity, saving through updateSex.
                new AlertDialogHelper.AlertDialogBuilder(this, R.style.AlertDialog).setSingleChoiceItems(sex, ArrayUtil.search(sex, sexView.getText().toString()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateSex(sex[which]);
                    }
                }).show();
                break;
            case R.id.personal_edit_hometown_layout:
                new CityPickDialog(this)
                        .setTitle("选择城市")
                        .setListener(new CityPickDialog.OnCityPickedListener() {
                            @Override
                            public void onCityPicked(Province province, City city) {
                                // When province and city share a name only one copy is kept;
                                // otherwise they are joined with a space, so province A with city
                                // B is saved as "A B".
                                String name = province.areaName.equals(city.areaName) ? province.areaName : province.areaName + " " + city.areaName;
                                updateHometown(name);
                            }
                        }).show();
                break;
            case R.id.personal_edit_birthday_layout:
                final Calendar now = Calendar.getInstance();
                // Same flow as the wedding date picker, but the chosen date goes to
                // updateBirthday.
                final DatePickerDialog birthdayPickerDialog = new DatePickerDialog(this, null, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                birthdayPickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = birthdayPickerDialog.getDatePicker();
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        Date date = new Date(year - 1900, month, day);
                        updateBirthday(date);
                    }
                });
                birthdayPickerDialog.show();
                break;
            case R.id.personal_edit_signature_layout:
                Intent signatureIntent = new Intent(this, SignatureActivity.class);
                // The current signature is passed as "oldSignature"; the new text returns in the
                // "signature" extra and goes to updateSignature.
                if(signatureView.getText() != null)
                    signatureIntent.putExtra("oldSignature", signatureView.getText());
                startActivityForResult(signatureIntent, REQUEST_EDIT_SIGNATURE);
                break;
            case R.id.personal_edit_wx_layout:
                // The receiver is registered once and kept for later clicks, so repeated taps add
                // no duplicate registrations; it hands the broadcast's "response" map to
                // checkWechatBinding.
                if(wxReceiver == null) {
                    wxReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            checkWechatBinding((HashMap) intent.getSerializableExtra("response"));
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.prireno.wx.entry");
                    LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, intentFilter);
                }
                // The reply to this request is expected through the receiver registered above,
                // which is set up before the call is made.
                WeChatApi.requestAuth();
                break;
            case R.id.personal_edit_reset_password_layout:
                // Password reset is offered only when the customer has a mobile number; otherwise
                // the click does nothing. Its result is only tracked, in onActivityResult.
                if (DalneLixApplicationLike.user.getMobile() != null)
                    PersonalResetPasswordActivity.start(this, DalneLixApplicationLike.user.getMobile(), false, REQUEST_RESET_PASSWORD);
                break;
            case R.id.personal_edit_logout:
                new AlertDialog.Builder(this, R.style.AlertDialog).setMessage("是否退出当前账号").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The loading dialog stays up until logout reports back; on success the
                        // screen finishes, on failure only the dialog closes and the user stays on
                        // this screen.
                        loadingDialog.show();
                        LoginHelper.logout(PersonalEditActivity.this, new LoginHelper.LoginCallback() {
                            @Override
                            public void onSuccess() {
                                finish();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure() {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the WeChat authorization map to the binding check, then either links at once or asks
     * first. The same params map is reused for relateWechat, so both requests carry identical
     * authorization data.
     */
    private void checkWechatBinding(final HashMap<String, Object> params) {
        ApiClient.request("/wechat/checkBinding", params, null, new ApiCallback(HashMap.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((HashMap<String, Object>) entity);
            }

            // Nothing more is done here when the check fails, so no link is attempted.
            @Override
            public void onFailure() {
            }

            public void handle(final HashMap<String, Object> entity) {
                // Links immediately only when the reply carries isBinding set to false; a true
                // value or a missing key leads to the dialog, which shows the server's message and
                // links only if the user confirms.
                if(entity.containsKey("isBinding") && !(boolean) entity.get("isBinding")) {
                    relateWechat(params);
                }
                else {
                    new AlertDialog.Builder(PersonalEditActivity.this, R.style.AlertDialog)
                            .setTitle("提示")
                            .setMessage((String) entity.get("message"))
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    relateWechat(params);
                                }
                            })
                            .setNegativeButton("否", null)
                            .show();
                }
            }
        });
    }

    private void relateWechat(HashMap<String, Object> params) {
        // The customer id is formatted into the path with %d, so getId() must return an integer
        // type. On success only a toast is shown; wxNameView keeps whatever visibility initViews
        // gave it.
        ApiClient.request(String.format("/customer/%d/relateWechat", DalneLixApplicationLike.user.getId()), params, null, new ApiCallback(Void.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Void) entity);
            }

            @Override
            public void onFailure() {

            }

            public void handle(Void entity) {
                ToastUtil.show(PersonalEditActivity.this, "绑定成功");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each edit branch checks RESULT_OK, so a cancelled child screen changes nothing; the
        // reset-password branch logs its event whatever the result code.
        switch (requestCode) {
            case REQUEST_PICK_AVATAR:
                if (resultCode == RESULT_OK) {
                    // getData() holds the picked image's Uri, which uploadAvatar both previews and
                    // uploads.
                    uploadAvatar(data.getData());
                }
                break;
            case REQUEST_EDIT_NAME:
                if (resultCode == RESULT_OK) {
                    final String name = data.getStringExtra("text");
                    updateName(name);
                }
                break;
            case REQUEST_EDIT_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    final String signature = data.getStringExtra("signature");
                    updateSignature(signature);
                }
                break;
            case REQUEST_RESET_PASSWORD:
                EventTracker.onEvent(this, "重置密码");
                break;
            default:
                break;
        }
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Created in onCreate and used only around logout.
     */
    private LoadingDialog loadingDialog;
    /**
     * Cached customer that every rollback reads from: update methods change it only after the
     * server accepts a change, and failure paths restore labels from it.
     */
    private MiniCustomer user;

    private AvatarImageView avatarView;
    private TextView phoneView;
    private TextView identityView;
    private TextView sexView;
    private TextView nameView;
    private TextView weddingDateView;
    private TextView birthdayView;
    private TextView hometownView;
    private TextView signatureView;
    private TextView wxNameView;

    private ProgressBar avatarProgressBar;
    private LinearLayout avatarLayout;

    /**
     * Created lazily on the first WeChat click and unregistered in onDestroy.
     */
    private BroadcastReceiver wxReceiver;

    /**
     * Copies the application's customer into user and fills each label from it; with no cached
     * customer it shows an error toast and finishes before any view is looked up.
     */
    private void initViews(){
        user = DalneLixApplicationLike.user;
        if(user == null){
            ToastUtil.show(this, "数据错误，请重新进入");
            finish();
            return;
        }

        avatarView = (AvatarImageView) findViewById(R.id.personal_edit_avatar);
        phoneView = (TextView) findViewById(R.id.personal_edit_phone);
        identityView = (TextView) findViewById(R.id.personal_edit_identity);
        sexView = (TextView) findViewById(R.id.personal_edit_sex);
        nameView = (TextView) findViewById(R.id.personal_edit_name);
        weddingDateView = (TextView) findViewById(R.id.personal_edit_wedding_date);
        birthdayView = (TextView) findViewById(R.id.personal_edit_birthday);
        hometownView = (TextView) findViewById(R.id.personal_edit_hometown);
        signatureView = (TextView) findViewById(R.id.personal_edit_signature);

        avatarProgressBar = (ProgressBar) findViewById(R.id.personal_edit_avatar_pb);
        avatarLayout = (LinearLayout) findViewById(R.id.personal_edit_avatar_layout);
        wxNameView = $(R.id.personal_edit_wx_name);

        avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
        // Each field is set only when present, so absent values keep the layout's default text;
        // the phone number is shown masked through StringUtils.maskPhone.
        if (DalneLixApplicationLike.user.getMobile() != null)
            phoneView.setText(StringUtils.maskPhone(DalneLixApplicationLike.user.getMobile()));
        if (DalneLixApplicationLike.user.getIdentity() != null)
            identityView.setText(DalneLixApplicationLike.user.getIdentity());
        if (DalneLixApplicationLike.user.getSex() != null)
            sexView.setText(DalneLixApplicationLike.user.getSex());
        if (DalneLixApplicationLike.user.getName() != null)
            nameView.setText(DalneLixApplicationLike.user.getName());
        // Dates use yyyy-MM-dd, the same pattern the update methods use, so restored labels match
        // freshly set ones.
        if (DalneLixApplicationLike.user.getWeddingDate() != null)
            weddingDateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(DalneLixApplicationLike.user.getWeddingDate()));
        if (DalneLixApplicationLike.user.getHometown() != null)
            hometownView.setText(DalneLixApplicationLike.user.getHometown());
        if (DalneLixApplicationLike.user.getBirthday() != null)
            birthdayView.setText(new SimpleDateFormat("yyyy-MM-dd").format(DalneLixApplicationLike.user.getBirthday()));
        if (DalneLixApplicationLike.user.getSignature() != null)
            signatureView.setText(DalneLixApplicationLike.user.getSignature());
        // When getWechatUserId() returns 0 the WeChat name is hidden with INVISIBLE, which keeps
        // its space in the layout.
        if(DalneLixApplicationLike.user.getWechatUserId() == 0)
            wxNameView.setVisibility(View.INVISIBLE);

        avatarView.setFocusable(true);
        avatarView.requestFocus();
    }

    /**
     * Shows the picked image at once, then uploads it through ApiClient.uploadImage with the token
     * endpoint and the head image update endpoint. The avatar row is disabled while the upload
     * runs, so a second pick cannot start until onComplete or onFailure enables it again.
     */
    private void uploadAvatar(Uri uri){
        avatarLayout.setEnabled(false);
        avatarView.setAvatarUrl(uri.toString());
        avatarProgressBar.setVisibility(View.VISIBLE);
        ApiClient.uploadImage(this, "/customer/getImageFileNameAndToken", "/customer/updateHeadImageFileName", uri, false, null, new ApiClient.UploadCallback<Object>() {
            @Override
            public void fillParams(String fileName, Map<String, Object> params) {
                // Supplies the uploaded file's name under headImageFileName for the update
                // request.
                params.put("headImageFileName", fileName);
            }

            @Override
            public void onComplete(String fileName, Object result, Map<String, Object> params) {
                // An empty file name counts as failure, and the preview is replaced by the stored
                // avatar of the application user; on success that user's head image name is
                // updated so later screens show the new image.
                if(!StringUtils.isEmpty(fileName)){
                    DalneLixApplicationLike.user.setHeadImageFileName(fileName);
                    ToastUtil.make(PersonalEditActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    PersonalEditActivity.this.avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                    ToastUtil.make(PersonalEditActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                }
                // Both completion outcomes enable the row again and hide the progress bar.
                PersonalEditActivity.this.avatarLayout.setEnabled(true);
                PersonalEditActivity.this.avatarProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                // A failed upload also discards the local preview by redrawing the stored avatar.
                PersonalEditActivity.this.avatarLayout.setEnabled(true);
                PersonalEditActivity.this.avatarView.setCustomerAvatar(DalneLixApplicationLike.user);
                PersonalEditActivity.this.avatarProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Optimistic update: the label shows the new name before the request, the request body is
     * user's clone with the name changed and the head image name blanked, and user itself changes
     * only on a true reply. A false reply or a failure puts the label back from user.getName();
     * success goes on to requestNamePoint, which shows the toast.
     */
    private void updateName(final String name) {
        nameView.setText(name);
        MiniCustomer updated = user.clone();
        updated.setName(name);
        updated.setHeadImageFileName("");

        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                PersonalEditActivity.this.nameView.setText(PersonalEditActivity.this.user.getName());
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setName(name);
                    PersonalEditActivity.this.requestNamePoint();
                }
                else{
                    PersonalEditActivity.this.nameView.setText(PersonalEditActivity.this.user.getName());
                    ToastUtil.make(PersonalEditActivity.this, "保存昵称失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports the name change to the point task and picks the toast: a positive "point" shows the
     * server's message, otherwise the plain saved-name text. A failed request still shows the
     * saved-name toast, since the name was already accepted; a null reply shows nothing.
     */
    private void requestNamePoint(){
        ApiClient.requestWithParams("/pointTask/setName", (RequestParams) null, new ApiCallback(Map.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Map<String, Object>) entity);
            }

            @Override
            public void onFailure() {
                ToastUtil.make(PersonalEditActivity.this, "保存昵称成功", Toast.LENGTH_SHORT).show();
            }

            public void handle(Map<String, Object> entity) {
                if(entity != null) {
                    Log.d("setWeddingDate", entity.toString());
                    // The cast unboxes the reply's point value, so it must be a non-null Integer;
                    // point 5 shows the server message, while point 0 shows the default text.
                    if ((int)entity.get("point") > 0)
                        ToastUtil.show(PersonalEditActivity.this, (String)entity.get("message"));
                    else
                        ToastUtil.make(PersonalEditActivity.this, "保存昵称成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same logic as requestNamePoint for the wedding-date task, with the saved-wedding-date text
     * as the default toast.
     */
    private void requestWeddingDatePoint(){
        ApiClient.requestWithParams("/pointTask/setWeddingDate", (RequestParams) null, new ApiCallback(Map.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Map<String, Object>) entity);
            }

            @Override
            public void onFailure() {
                ToastUtil.make(PersonalEditActivity.this, "保存婚期成功", Toast.LENGTH_SHORT).show();
            }

            public void handle(Map<String, Object> entity) {
                if(entity != null) {
                    Log.d("setWeddingDate", entity.toString());
                    if ((int)entity.get("point") > 0)
                        ToastUtil.show(PersonalEditActivity.this, (String)entity.get("message"));
                    else
                        ToastUtil.make(PersonalEditActivity.this, "保存婚期成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps the label's previous text as a fallback: on a failure or a false reply the label is
     * rebuilt from user's stored date when there is one, and reset to that saved text when there
     * is none, as on a first entry. Success stores the date in user and leaves the toast to
     * requestWeddingDatePoint.
     */
    private void updateWeddingDate(final Date date) {
        // One formatter serves the immediate label and both rollback paths, so every shown date
        // uses the same yyyy-MM-dd pattern.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String oldWeddingDate = weddingDateView.getText().toString();
        weddingDateView.setText(sdf.format(date));
        MiniCustomer updated = user.clone();
        updated.setWeddingDate(date);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                if(user.getWeddingDate() != null)
                    PersonalEditActivity.this.weddingDateView.setText(sdf.format(PersonalEditActivity.this.user.getWeddingDate()));
                else
                    PersonalEditActivity.this.weddingDateView.setText(oldWeddingDate);
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setWeddingDate(date);
                    requestWeddingDatePoint();
                }
                else{
                    if(user.getWeddingDate() != null)
                        PersonalEditActivity.this.weddingDateView.setText(sdf.format(PersonalEditActivity.this.user.getWeddingDate()));
                    else
                        PersonalEditActivity.this.weddingDateView.setText(oldWeddingDate);
                    ToastUtil.make(PersonalEditActivity.this, "保存婚期失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same optimistic pattern as updateName for the identity label, with its own success and
     * failure toasts and no point request.
     */
    private void updateIdentity(final String identity) {
        identityView.setText(identity);
        MiniCustomer updated = user.clone();
        updated.setIdentity(identity);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                PersonalEditActivity.this.identityView.setText(PersonalEditActivity.this.user.getIdentity());
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setIdentity(identity);
                    ToastUtil.make(PersonalEditActivity.this, "保存身份成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    PersonalEditActivity.this.identityView.setText(PersonalEditActivity.this.user.getIdentity());
                    ToastUtil.make(PersonalEditActivity.this, "保存身份失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same pattern for the sex label; the value is one of the two labels offered in onClick.
     */
    private void updateSex(final String sex) {
        sexView.setText(sex);
        MiniCustomer updated = user.clone();
        updated.setSex(sex);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                PersonalEditActivity.this.sexView.setText(PersonalEditActivity.this.user.getSex());
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setSex(sex);
                    ToastUtil.make(PersonalEditActivity.this, "保存性别成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    PersonalEditActivity.this.sexView.setText(PersonalEditActivity.this.user.getSex());
                    ToastUtil.make(PersonalEditActivity.this, "保存性别失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same pattern; the saved string is the combined province and city name built in onClick.
     */
    private void updateHometown(final String hometown) {
        hometownView.setText(hometown);
        MiniCustomer updated = user.clone();
        updated.setHometown(hometown);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                PersonalEditActivity.this.hometownView.setText(PersonalEditActivity.this.user.getHometown());
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setHometown(hometown);
                    ToastUtil.make(PersonalEditActivity.this, "保存家乡成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    PersonalEditActivity.this.hometownView.setText(PersonalEditActivity.this.user.getHometown());
                    ToastUtil.make(PersonalEditActivity.this, "保存家乡失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Mirrors updateWeddingDate, including the fallback to the label's previous text, but shows a
     * success toast directly instead of making a point request.
     */
    private void updateBirthday(final Date date) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String oldBirthday = birthdayView.getText().toString();
        birthdayView.setText(sdf.format(date));
        MiniCustomer updated = user.clone();
        updated.setBirthday(date);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                if(user.getBirthday() != null)
                    PersonalEditActivity.this.birthdayView.setText(sdf.format(PersonalEditActivity.this.user.getBirthday()));
                else
                    PersonalEditActivity.this.birthdayView.setText(oldBirthday);
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setBirthday(date);
                    ToastUtil.make(PersonalEditActivity.this, "保存生日成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    if(user.getBirthday() != null)
                        PersonalEditActivity.this.birthdayView.setText(sdf.format(PersonalEditActivity.this.user.getBirthday()));
                    else
                        PersonalEditActivity.this.birthdayView.setText(oldBirthday);
                    ToastUtil.make(PersonalEditActivity.this, "保存生日失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same pattern for the signature; the text comes from the signature screen's "signature"
     * extra.
     */
    private void updateSignature(final String signature) {
        signatureView.setText(signature);
        MiniCustomer updated = user.clone();
        updated.setSignature(signature);
        updated.setHeadImageFileName("");
        ApiClient.request("/customer/update", updated, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                PersonalEditActivity.this.signatureView.setText(PersonalEditActivity.this.user.getSignature());
            }

            public void handle(Boolean entity) {
                if(entity){
                    PersonalEditActivity.this.user.setSignature(signature);
                    ToastUtil.make(PersonalEditActivity.this, "保存签名成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    PersonalEditActivity.this.signatureView.setText(PersonalEditActivity.this.user.getSignature());
                    ToastUtil.make(PersonalEditActivity.this, "保存签名失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Unlike the other update methods, sends user itself, with its head image name set to null,
     * rather than a clone. On a true reply it restores the head image name and makes user the
     * application-wide customer; on a false reply or a failure it writes textField back into
     * textView.
     */
    private void updateUserField(final TextView textView, final String textField) {
        user.setHeadImageFileName(null);
        ApiClient.request("/customer/update", user, null, new ApiCallback(Boolean.class) {
            @Override
            public void onSuccess(Object entity) {
                handle((Boolean) entity);
            }

            @Override
            public void onFailure() {
                textView.setText(textField);
            }

            public void handle(Boolean entity) {
                if(entity){
                    // The head image name is read from the application user before that reference
                    // is replaced by user on the next line.
                    user.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
                    DalneLixApplicationLike.user = user;
                    ToastUtil.make(PersonalEditActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }
                else{
                    ToastUtil.make(PersonalEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    textView.setText(textField);
                }
            }
        });
    }
}
