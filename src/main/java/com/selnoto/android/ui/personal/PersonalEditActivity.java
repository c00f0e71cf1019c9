/*
 * Lets a signed-in customer view and edit their profile on one screen: avatar, nickname, identity,
 * sex, wedding date, birthday, hometown and signature, plus WeChat binding, password reset and
 * logout. bindUserInfo fills the views from the application-wide user object and keeps that same
 * object in customer. Each edit changes its view at once, then posts a cloned customer to the
 * update endpoint. Only a true reply writes the new value back into customer; a false reply or a
 * failed request puts the view back to the stored value. Results from child screens and a local
 * WeChat broadcast feed new values back through onActivityResult and a lazily registered receiver.
 */
package com.selnoto.android.ui.personal;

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
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.component.WhiteItemAlertDialog;
import com.selnoto.android.model.CheckWechatModel;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.model.WeddingPointModel;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideImageLoader;
import com.selnoto.android.ui.tool.EditTextActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.WeChat;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import okhttp3.Call;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every editable row; onClick switches on the clicked view id, so
 * each row's layout id must appear as a case there.
 */
public class PersonalEditActivity extends ToolbarActivity implements View.OnClickListener {
    private ImageView avatarView;
    private TextView phoneView;
    private TextView identityView;
    private TextView sexView;
    private TextView nameView;
    private TextView weddingDateView;
    private TextView birthdayView;
    private TextView hometownView;
    private TextView signatureView;
    private TextView wechatNameView;

    private ProgressBar avatarProgress;
    private LinearLayout avatarLayout;

    /**
     * Holds the same object as DalneLixApplicationLike.user, not a copy, so setting a field here
     * also changes the app-wide user; the update methods do this only after the server confirms.
     */
    private MiniCustomer customer;
    /**
     * Shown only while a logout request is running.
     */
    private LoadingDialog loadingDialog;

    /**
     * These request codes let onActivityResult tell the photo, nickname and signature results
     * apart.
     */
    private static final int REQUEST_PICK_PHOTO = 0;
    private static final int REQUEST_EDIT_TEXT = 1;
    private static final int REQUEST_SIGNATURE = 2;
    private static final int REQUEST_RESET_PASSWORD = 3;
    /**
     * Stays null until the first WeChat row click, is created and registered once, and is
     * unregistered in onDestroy only if it was created.
     */
    private BroadcastReceiver wechatReceiver;

    /**
     * Starts the screen with no extras, because all data is read from the app-wide user.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, PersonalEditActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before bindUserInfo, which looks up views, and loadingDialog is
        // created first so logout can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_edit);
        setTitle("个人资料");
        loadingDialog = new LoadingDialog(this);
        bindUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the WeChat receiver so no broadcast reaches the activity after it is
        // destroyed.
        if (wechatReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case only opens a picker, dialog or child screen; saving happens later in the
        // callbacks or in onActivityResult.
        switch (v.getId()) {
            case R.id.personal_edit_avatar_layout://头像
                // The result comes back with REQUEST_PICK_PHOTO and goes to uploadAvatar with the
                // chosen image's Uri.
                PickPhotoActivity.startClip(this, 1, 1, true, REQUEST_PICK_PHOTO);
                break;
            case R.id.personal_edit_name_layout://昵称
                // Opens the text editor seeded with the current nickname; the new value returns
                // under the extra "text" with REQUEST_EDIT_TEXT.
                EditTextActivity.start(this,
                        EditTextActivity.InputType.text,
                        "设置昵称",
                        nameView.getText().toString(),
                        null,
                        "请输入昵称",
                        12,
                        false,
                        REQUEST_EDIT_TEXT);
                break;
            case R.id.personal_edit_wedding_date_layout://婚期
                // The picker opens on today's date, not on the saved wedding date, and its date
                // listener is null, so only the custom positive button below saves.
                Calendar weddingCalendar = Calendar.getInstance();
                final DatePickerDialog weddingPicker = new DatePickerDialog(this, null,
                        weddingCalendar.get(Calendar.YEAR),
                        weddingCalendar.get(Calendar.MONTH),
                        weddingCalendar.get(Calendar.DAY_OF_MONTH));
                weddingPicker.setButton(AlertDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker weddingDatePicker = weddingPicker.getDatePicker();
                        int year = weddingDatePicker.getYear();
                        int month = weddingDatePicker.getMonth();
                        int day = weddingDatePicker.getDayOfMonth();
                        // The deprecated Date constructor takes years counted from 1900 and
                        // zero-based months, which match DatePicker: picking year 2000 passes 100,
                        // and the DatePicker month passes through unchanged.
                        Date weddingDate = new Date(year - 1900, month, day);
                        updateWeddingDate(weddingDate);
                    }
                });
                weddingPicker.show();
                break;
            case R.id.personal_edit_identity_layout://身份
                // The option matching the current text is preselected, and the chosen string
                // itself is saved, so the saved identity is always one of these two strings.
                final String[] optionIdentity = new String[]{"新郎", "新娘"};
                WhiteItemAlertDialog.WhiteItemBuilder identityBuilder = new WhiteItemAlertDialog.WhiteItemBuilder(this, R.style.AlertDialog);
                identityBuilder.setSingleChoiceItems(optionIdentity, indexOfOption(optionIdentity, identityView.getText().toString()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateIdentity(optionIdentity[which]);
                    }
                }).show();
                break;
            case R.id.personal_edit_sex_layout://性别
                // Works like the identity choice: the current text selects the starting item, and
                // tapping an item closes the dialog and saves that option's text.
                final String[] optionSex = new String[]{"男", "女"};
                WhiteItemAlertDialog.WhiteItemBuilder sexBuilder = new WhiteItemAlertDialog.WhiteItemBuilder(this, R.style.AlertDialog);
                sexBuilder.setSingleChoiceItems(optionSex, indexOfOption(optionSex, sexView.getText().toString()), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        updateSex(optionSex[which]);
                    }
                }).show();
                break;
            case R.id.personal_edit_hometown_layout://家乡
                // Builds the hometown text from the picked pair and saves it right away; there is
                // no separate confirm step.
                new CityPickDialog(this).setTitle("选择城市").setListener(new CityPickDialog.OnCityPickedListener() {
                    @Override
                    public void onCityPicked(Province province, City city) {
                        String hometown;
                        // When province and city carry the same name only one is kept; otherwise
                        // they are joined with one space, so "A" and "B" become "A B".
                        if (province.areaName.equals(city.areaName)) {
                            hometown = province.areaName;
                        } else {
                            hometown = province.areaName + " " + city.areaName;
                        }
                        updateHometown(hometown);
                    }
                }).show();
                break;
            case R.id.personal_edit_birthday_layout://生日
                // Same flow as the wedding date picker: it opens on today, and only the positive
                // button reads the picker and saves.
                Calendar birthCalendar = Calendar.getInstance();
                final DatePickerDialog birthdayPicker = new DatePickerDialog(this, null,
                        birthCalendar.get(Calendar.YEAR),
                        birthCalendar.get(Calendar.MONTH),
                        birthCalendar.get(Calendar.DAY_OF_MONTH));
                birthdayPicker.setButton(AlertDialog.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker birthdayDatePicker = birthdayPicker.getDatePicker();
                        int year = birthdayDatePicker.getYear();
                        int month = birthdayDatePicker.getMonth();
                        int day = birthdayDatePicker.getDayOfMonth();
                        // Converted the same way as the wedding date, with year minus 1900 and the
                        // zero-based month kept.
                        Date weddingDate = new Date(year - 1900, month, day);
                        updateBirthday(weddingDate);
                    }
                });
                birthdayPicker.show();
                break;
            case R.id.personal_edit_signature_layout://签名
                Intent intent = new Intent(this, SignatureActivity.class);
                // Passes the current text to the signature screen as "oldSignature"; the result
                // comes back under "signature".
                if (signatureView.getText() != null) {
                    intent.putExtra("oldSignature", signatureView.getText());
                }
                startActivityForResult(intent, REQUEST_SIGNATURE);
                break;
            case R.id.personal_edit_wx_layout: //微信绑定
                // The receiver is built only on the first click, so repeated clicks send new auth
                // requests without adding receivers.
                if (wechatReceiver == null) {
                    wechatReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // Expects the broadcast to carry a serializable HashMap under
                            // "response"; that map is posted unchanged as the binding check
                            // parameters.
                            HashMap<String, Object> response = (HashMap<String, Object>) intent.getSerializableExtra("response");
                            checkWechatBinding(response);
                        }
                    };
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.prireno.wx.entry");
                    // Registered with the local broadcast manager, so only broadcasts sent inside
                    // this app with action "com.prireno.wx.entry" reach it.
                    LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, intentFilter);// 注册广播接收器
                }
                // Starts WeChat authorization; the answer arrives later through the receiver
                // above, not as a return value.
                WeChat.sendAuthRequest();
                break;
            case R.id.personal_edit_reset_password_layout:
                // The reset screen is opened only when the user has a mobile number, since it is
                // given that number; otherwise the click does nothing.
                if (DalneLixApplicationLike.user.getMobile() != null)
                    PersonalResetPasswordActivity.launch(this, DalneLixApplicationLike.user.getMobile(), false, REQUEST_RESET_PASSWORD);
                break;
            case R.id.personal_edit_logout://退出
                // Asks for confirmation first; the negative button only closes the dialog.
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setMessage("是否退出当前账号")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The loading dialog blocks the screen until AppSession reports
                                // the logout result.
                                loadingDialog.show();
                                AppSession.logout(PersonalEditActivity.this, new AppSession.LoginCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // On success the screen closes; on failure only the
                                        // loading dialog goes away and the user stays signed in
                                        // here.
                                        finish();
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onFailure() {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Posts the WeChat auth response to the server to learn whether that WeChat account is already
     * bound before binding it to this customer.
     */
    private void checkWechatBinding(final HashMap<String, Object> params) {
        HttpClient.getInstance().post(ApiUrls.wechatCheckBindingUrl, params, null, new JsonCallback<CheckWechatModel>(CheckWechatModel.class) {
            @Override
            public void onSuccess(CheckWechatModel model) {
                // An unbound account is bound at once; an already bound one needs the user's
                // consent first.
                if (!model.isBinding) { //未绑定
                    bindWechat(params);
                } else { //已绑定
                    // Shows the server's message and rebinds only if the user taps the positive
                    // button; the negative button does nothing.
                    new AlertDialog.Builder(PersonalEditActivity.this, R.style.AlertDialog)
                            .setTitle("提示")
                            .setMessage(model.message)
                            .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    bindWechat(params);
                                }
                            })
                            .setNegativeButton("否", null)
                            .show();
                }
            }
        });

    }

    /**
     * 绑定微信
     */
    private void bindWechat(HashMap<String, Object> params) {
        // The customer id is put into the URL template, and the same auth parameters used for the
        // check are posted again; only success shows a toast.
        HttpClient.getInstance().post(String.format(ApiUrls.customerRelateWechatUrl, DalneLixApplicationLike.user.getId()), params, null, new JsonCallback<Void>(Void.class) {
            @Override
            public void onSuccess(Void cd) {
                CustomToast.show(PersonalEditActivity.this, "绑定成功");
            }
        });
    }

    /**
     * Each branch acts only on RESULT_OK, so cancelling a child screen leaves the profile
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                if (resultCode == RESULT_OK) {
                    // getData carries the Uri of the clipped image from the photo picker.
                    Uri uri = data.getData();
                    uploadAvatar(uri);
                }
                break;
            case REQUEST_EDIT_TEXT:
                if (resultCode == RESULT_OK) {
                    String newName = data.getStringExtra("text");
                    updateName(newName);
                }
                break;
            case REQUEST_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    String newSignature = data.getStringExtra("signature");
                    updateSignature(newSignature);
                }
                break;
            // Codes without a case here, REQUEST_RESET_PASSWORD among them, are ignored.
            default:
                break;
        }
    }

    /**
     * Only defers to the superclass; the handler adds nothing of its own.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads everything from DalneLixApplicationLike.user and fills the views; each optional field
     * is set only when non-null, so missing values keep the layout's default text.
     */
    private void bindUserInfo() {
        customer = DalneLixApplicationLike.user;
        // With no signed-in user the screen shows an error and closes before looking up any view,
        // so the view fields stay null.
        if (customer == null) {
            CustomToast.show(this, "数据错误，请重新进入");
            finish();
            return;
        }
        avatarView = (ImageView) findViewById(R.id.personal_edit_avatar);
        phoneView = (TextView) findViewById(R.id.personal_edit_phone);
        identityView = (TextView) findViewById(R.id.personal_edit_identity);
        sexView = (TextView) findViewById(R.id.personal_edit_sex);
        nameView = (TextView) findViewById(R.id.personal_edit_name);
        weddingDateView = (TextView) findViewById(R.id.personal_edit_wedding_date);
        birthdayView = (TextView) findViewById(R.id.personal_edit_birthday);
        hometownView = (TextView) findViewById(R.id.personal_edit_hometown);
        signatureView = (TextView) findViewById(R.id.personal_edit_signature);
        avatarProgress = (ProgressBar) findViewById(R.id.personal_edit_avatar_pb);
        avatarLayout = (LinearLayout) findViewById(R.id.personal_edit_avatar_layout);
        // The WeChat name view is found through findView rather than findViewById like the others.
        wechatNameView = (TextView) findView(R.id.personal_edit_wx_name);

        // The avatar is loaded by its stored file name through Glide without a placeholder image.
        GlideImageLoader.loadImageNoPlaceholder(this, DalneLixApplicationLike.user.getHeadImageFileName(), avatarView);
        if (DalneLixApplicationLike.user.getMobile() != null)
            phoneView.setText(StringUtils.formatMobile(DalneLixApplicationLike.user.getMobile()));
        if (DalneLixApplicationLike.user.getIdentity() != null)
            identityView.setText(DalneLixApplicationLike.user.getIdentity());
        if (DalneLixApplicationLike.user.getSex() != null)
            sexView.setText(DalneLixApplicationLike.user.getSex());
        if (DalneLixApplicationLike.user.getName() != null)
            nameView.setText(DalneLixApplicationLike.user.getName());
        // Dates are shown as yyyy-MM-dd; the update methods use the same pattern, so text shown
        // here can be restored as-is when a save fails.
        if (DalneLixApplicationLike.user.getWeddingDate() != null)
            weddingDateView.setText(new SimpleDateFormat("yyyy-MM-dd").format(DalneLixApplicationLike.user.getWeddingDate()));
        if (DalneLixApplicationLike.user.getHometown() != null)
            hometownView.setText(DalneLixApplicationLike.user.getHometown());
        if (DalneLixApplicationLike.user.getBirthday() != null)
            birthdayView.setText(new SimpleDateFormat("yyyy-MM-dd").format(DalneLixApplicationLike.user.getBirthday()));
        if (DalneLixApplicationLike.user.getSignature() != null)
            signatureView.setText(DalneLixApplicationLike.user.getSignature());
        // A WeChat user id of 0 hides the WeChat name but keeps its space in the layout.
        if (DalneLixApplicationLike.user.getWechatUserId() == 0) {
            wechatNameView.setVisibility(View.INVISIBLE);
        }
        // Makes the avatar focusable and gives it the first focus when the screen opens.
        avatarView.setFocusable(true);
        avatarView.requestFocus();
    }

    /**
     * Shows the chosen image at once, uploads it, and on failure reloads the stored avatar so the
     * view matches the saved state again.
     */
    private void uploadAvatar(Uri data) {
        // Disabling the avatar row stops a second pick from starting another upload before this
        // one finishes.
        avatarLayout.setEnabled(false);
        GlideImageLoader.loadImageNoPlaceholder(this, data, avatarView);
        avatarProgress.setVisibility(View.VISIBLE);
        // AppClient.uploadImage gets both the image name endpoint and the head image endpoint, and
        // calls back through the two onSuccess forms below.
        AppClient.uploadImage(this, ApiUrls.customerImageFileNameUrl, ApiUrls.customerHeadImageFileNameUrl, data, false, null, new AppClient.Callback2<Object>() {
            @Override
            public void onSuccess(String fileName, Map<String, Object> params) {
                // Adds the uploaded file name to the request parameters under "headImageFileName".
                params.put("headImageFileName", fileName);
            }

            @Override
            public void onSuccess(String fileName, Object o, Map<String, Object> body) {
                // An empty file name counts as failure: the old avatar is reloaded and a failure
                // toast is shown; otherwise the new name is stored on the app-wide user.
                if (!StringUtils.isEmpty(fileName)) {
                    DalneLixApplicationLike.user.setHeadImageFileName(fileName);
                    CustomToast.makeText(PersonalEditActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();
                } else {
                    GlideImageLoader.loadImageNoPlaceholder(PersonalEditActivity.this, DalneLixApplicationLike.user.getHeadImageFileName(), avatarView);
                    CustomToast.makeText(PersonalEditActivity.this, "修改头像失败", Toast.LENGTH_SHORT).show();
                }
                avatarLayout.setEnabled(true);
                avatarProgress.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                // Re-enables the row and restores the stored avatar, with no toast on this path.
                avatarLayout.setEnabled(true);
                GlideImageLoader.loadImageNoPlaceholder(PersonalEditActivity.this, DalneLixApplicationLike.user.getHeadImageFileName(), avatarView);
                avatarProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the new nickname at once and saves it through a cloned customer, so customer keeps the
     * old name until the server agrees.
     */
    private void updateName(final String newName) {
        nameView.setText(newName);
        // Cloning keeps the edit off the shared user object; a rejected or failed save then leaves
        // it untouched, and the view can be restored from it.
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setName(newName);
        // The head image name is set to an empty string on the copy only; customer keeps its own
        // avatar name.
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, IOException ex) {
                nameView.setText(customer.getName());
            }

            @Override
            public void onSuccess(Boolean result) {
                // On success the name is stored before asking about points, so the shared user is
                // current even if the points request fails.
                if (result) {
                    customer.setName(newName);
                    requestNamePoint();
                } else {
                    nameView.setText(customer.getName());
                    CustomToast.makeText(PersonalEditActivity.this, "保存昵称失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 查询修改昵称后是否得积分
     */
    private void requestNamePoint() {
        // Asks the server whether the nickname change earned points, and picks which success
        // message to show.
        HttpClient.getInstance().get(ApiUrls.pointTaskNameUpdateUrl, new JsonCallback<WeddingPointModel>(WeddingPointModel.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                CustomToast.makeText(PersonalEditActivity.this, "保存昵称成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WeddingPointModel weddingPointModel) {
                // A null model ends the callback with no toast at all.
                if (weddingPointModel == null)
                    return;
                // A positive point count shows the server's message in place of the plain success
                // toast, so for example 5 points shows the server text.
                if (weddingPointModel.point > 0) {
                    CustomToast.show(PersonalEditActivity.this, weddingPointModel.message);
                } else {
                    CustomToast.makeText(PersonalEditActivity.this, "保存昵称成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 查询修改婚期后是否得到积分
     */
    private void requestWeddingDatePoint() {
        // Same flow as requestNamePoint, for the wedding date task and its success text.
        HttpClient.getInstance().get(ApiUrls.pointTaskSetWeddingDateUrl, new JsonCallback<WeddingPointModel>(WeddingPointModel.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                CustomToast.makeText(PersonalEditActivity.this, "保存婚期成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WeddingPointModel weddingPointModel) {
                if (weddingPointModel == null)
                    return;
                if (weddingPointModel.point > 0) {
                    CustomToast.show(PersonalEditActivity.this, weddingPointModel.message);
                } else {
                    CustomToast.makeText(PersonalEditActivity.this, "保存婚期成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the wedding date like updateName, but keeps the previously shown text because the
     * stored date may be null and so cannot be formatted.
     */
    private void updateWeddingDate(final Date newWeddingDate) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // This text is the fallback used when a save fails and customer has no wedding date to
        // format.
        final String oldWeddingDate = weddingDateView.getText().toString();
        weddingDateView.setText(format.format(newWeddingDate));
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setWeddingDate(newWeddingDate);
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                // The stored date is preferred when present; otherwise the text shown before the
                // edit, possibly the layout default, is put back.
                if (customer.getWeddingDate() != null) {
                    weddingDateView.setText(format.format(customer.getWeddingDate()));
                } else {
                    weddingDateView.setText(oldWeddingDate);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                // Success stores the new date on the shared user and then asks the points endpoint
                // which message to show.
                if (result) {
                    customer.setWeddingDate(newWeddingDate);
                    requestWeddingDatePoint();
                } else {
                    if (customer.getWeddingDate() != null) {
                        weddingDateView.setText(format.format(customer.getWeddingDate()));
                    } else {
                        weddingDateView.setText(oldWeddingDate);
                    }
                    CustomToast.makeText(PersonalEditActivity.this, "保存婚期失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same optimistic save as the others; success and rejection each show their own toast, and a
     * failed request only restores the view.
     */
    private void updateIdentity(final String newIdentity) {
        identityView.setText(newIdentity);
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setIdentity(newIdentity);
        newCustomer.setHeadImageFileName("");
        // The clone differs from customer only in identity and the empty head image name.
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                identityView.setText(customer.getIdentity());
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    customer.setIdentity(newIdentity);
                    CustomToast.makeText(PersonalEditActivity.this, "保存身份成功", Toast.LENGTH_SHORT).show();
                } else {
                    identityView.setText(customer.getIdentity());
                    CustomToast.makeText(PersonalEditActivity.this, "保存身份失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the sex choice the same way as identity, restoring the view from customer when the
     * save does not succeed.
     */
    private void updateSex(final String newSex) {
        sexView.setText(newSex);
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setSex(newSex);
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                sexView.setText(customer.getSex());
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    customer.setSex(newSex);
                    CustomToast.makeText(PersonalEditActivity.this, "保存性别成功", Toast.LENGTH_SHORT).show();
                } else {
                    sexView.setText(customer.getSex());
                    CustomToast.makeText(PersonalEditActivity.this, "保存性别失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the composed hometown text, restoring it from customer if the save is rejected or
     * fails.
     */
    private void updateHometown(final String newHometown) {
        hometownView.setText(newHometown);
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setHometown(newHometown);
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                hometownView.setText(customer.getHometown());
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    customer.setHometown(newHometown);
                    CustomToast.makeText(PersonalEditActivity.this, "保存家乡成功", Toast.LENGTH_SHORT).show();
                } else {
                    hometownView.setText(customer.getHometown());
                    CustomToast.makeText(PersonalEditActivity.this, "保存家乡失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Mirrors updateWeddingDate: the text shown before the edit is kept because customer's
     * birthday may be null.
     */
    private void updateBirthday(final Date newBirthday) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Used only when customer has no birthday, so a failed save puts back exactly what was
        // shown.
        final String oldBirthday = birthdayView.getText().toString();
        birthdayView.setText(format.format(newBirthday));
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setBirthday(newBirthday);
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                if (customer.getBirthday() != null) {
                    birthdayView.setText(format.format(customer.getBirthday()));
                } else {
                    birthdayView.setText(oldBirthday);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    customer.setBirthday(newBirthday);
                    CustomToast.makeText(PersonalEditActivity.this, "保存生日成功", Toast.LENGTH_SHORT).show();
                } else {
                    if (customer.getBirthday() != null) {
                        birthdayView.setText(format.format(customer.getBirthday()));
                    } else {
                        birthdayView.setText(oldBirthday);
                    }
                    CustomToast.makeText(PersonalEditActivity.this, "保存生日失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves the signature text from SignatureActivity, restoring the view from customer if the
     * save does not succeed.
     */
    private void updateSignature(final String newSignature) {
        signatureView.setText(newSignature);
        MiniCustomer newCustomer = customer.clone();
        newCustomer.setSignature(newSignature);
        newCustomer.setHeadImageFileName("");
        HttpClient.getInstance().post(ApiUrls.customerUpdateUrl, newCustomer, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call call, Exception ex) {
                signatureView.setText(customer.getSignature());
            }

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    customer.setSignature(newSignature);
                    CustomToast.makeText(PersonalEditActivity.this, "保存签名成功", Toast.LENGTH_SHORT).show();
                } else {
                    signatureView.setText(customer.getSignature());
                    CustomToast.makeText(PersonalEditActivity.this, "保存签名失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Linear search with equals on the array items, so the array must hold no nulls; the index
     * tells the choice dialog which item to preselect.
     */
    private int indexOfOption(Object[] objects, Object object) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].equals(object)) {
                return i;
            }
        }
        // When no option matches, for example while the view still shows its layout default, -1 is
        // handed to the dialog as the checked index.
        return -1;
    }
}
