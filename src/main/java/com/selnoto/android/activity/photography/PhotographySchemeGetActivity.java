/*
 * Collects a name and mobile number to request a free shooting plan, tied to whichever photography
 * or trip-shoot item opened the form. Each static start overload stores its item under its own
 * extra key. onCreate binds the fields, prefills them for a logged-in customer, and loads a recent
 * booking count into a banner with the number highlighted. On submit, onClick validates the input
 * and reads back the extra to build a MiniPhotoConsultOrder and a tracking event. It then opens a
 * finish screen for result with defaultCode, and onActivityResult closes this form when that
 * screen returns RESULT_OK.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tripshoot.TripShootSchemeGetFinishActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniPhotoGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoImageCloud;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoScenic;
import com.selnoto.common.mini.domain.MiniPhotoSpecialAlbum;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

public class PhotographySchemeGetActivity extends BaseActivity3 {
    /**
     * Request code passed to both finish screens; onActivityResult only reacts to this value, so
     * the launch and the result check stay matched through this one field.
     */
    private final int defaultCode = 0;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView countText;

    /**
     * Every start overload puts exactly one extra whose key names the item type. onClick
     * identifies the entry point only by which of these keys is present, so a new overload needs a
     * matching hasExtra branch there.
     */
    public static void start(Context context, MiniPhotoWorks photoWorks) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoWork", photoWorks);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoTeam miniPhotoTeam) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoTeam", miniPhotoTeam);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoPackage miniPhotoPackage) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoPackage", miniPhotoPackage);
        context.startActivity(intent);
    }

    /**
     * Stored under tripShootPackage, which onClick later uses both to fill the order and to route
     * it to the trip-shoot finish screen.
     */
    public static void start(Context context, MiniPhotoTripShootPackage photoWorks) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripShootPackage", photoWorks);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoTripWorks photoWorks) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripShootWork", photoWorks);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoTripCity city) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripCity", city);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoTripGuestWork guestWork) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripGuestWork", guestWork);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoImageCloud miniPhotoImageCloud) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("imageCloud", miniPhotoImageCloud);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoSpecialAlbum miniPhotoSpecialAlbum) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("specialAlbum", miniPhotoSpecialAlbum);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoScenic miniPhotoScenic) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("scenic", miniPhotoScenic);
        context.startActivity(intent);
    }

    public static void start(Context context, MiniPhotoGuestWork guestWork) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("guestWork", guestWork);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before loadRecentCount runs because its callback writes into countText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photography_scheme);
        bindViews();
        setTitle("免费获取拍摄方案");
        loadRecentCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves the form open with its input intact, so the user
        // can submit again.
        switch (requestCode) {
            case defaultCode:
                // the order was submitted successfully, close this form as well
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    public void onClick(View v) {
        // Only the commit button acts here. When validateInput fails, nothing is built or sent,
        // and the toast it already showed is the only feedback.
        switch (v.getId()) {
            case R.id.photography_team_book_commit:
                if (validateInput()) {
                    // Each start overload stores a single extra, so normally only one of the
                    // branches below matches. That branch sets the shoot category and entrance
                    // label sent to the server and reports the item to EventTracker, some by name
                    // and some by id.
                    Intent intent = getIntent();
                    MiniPhotoConsultOrder consultOrder = new MiniPhotoConsultOrder();
                    if (intent.hasExtra("photoWork")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setInterestedWorkId(((MiniPhotoWorks) intent.getSerializableExtra("photoWork")).getId());
                        consultOrder.setEntrance("摄影作品-立即预约");
                        EventTracker.track(this, "提交预约", "类型", "作品", "对象名", ((MiniPhotoWorks) intent.getSerializableExtra("photoWork")).getName());
                    }
                    if (intent.hasExtra("photoPackage")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setInterestedPackageId(((MiniPhotoPackage) intent.getSerializableExtra("photoPackage")).getId());
                        consultOrder.setEntrance("摄影套餐-立即预约");
                        EventTracker.track(this, "提交预约", "类型", "摄影套餐", "对象名", ((MiniPhotoPackage) intent.getSerializableExtra("photoPackage")).getName());
                    }
                    if (intent.hasExtra("tripShootPackage")) {
                        MiniPhotoTripShootPackage miniPhotoPackage = (MiniPhotoTripShootPackage) intent.getSerializableExtra("tripShootPackage");
                        consultOrder.setInterestedTripPackageId(miniPhotoPackage.getId());
                        consultOrder.setEntrance("旅拍套餐-立即预约");
                        EventTracker.track(this, "提交预约", "类型", "旅拍套餐", "对象名", miniPhotoPackage.getName());
                    }

                    // Trip-shoot works, cities and guest works put no item id into the order; only
                    // the categories and the entrance label record where the request came from.
                    if (intent.hasExtra("tripShootWork")) {
                        consultOrder.setShootCategory("境内旅拍");
                        consultOrder.setAffairCategory("境内旅拍");
                        consultOrder.setEntrance("旅拍作品-立即预约");
                        EventTracker.track(this, "提交预约", "类型", "旅拍作品", "对象名", ((MiniPhotoTripWorks) intent.getSerializableExtra("tripShootWork")).getName());
                    }
                    if (intent.hasExtra("tripCity")) {
                        consultOrder.setShootCategory("境内旅拍");
                        consultOrder.setAffairCategory("境内旅拍");
                        consultOrder.setEntrance("旅拍-城市");
                        EventTracker.track(this, "提交预约", "类型", "旅拍城市", "对象名", ((MiniPhotoTripCity) intent.getSerializableExtra("tripCity")).getName());
                    }
                    if (intent.hasExtra("tripGuestWork")) {
                        consultOrder.setShootCategory("境内旅拍");
                        consultOrder.setAffairCategory("境内旅拍");
                        consultOrder.setEntrance("旅拍-每月客照");
                        EventTracker.track(this, "提交预约", "类型", "旅拍每月客照", "对象名", ((MiniPhotoTripGuestWork) intent.getSerializableExtra("tripGuestWork")).getName());
                    }
                    // The team id becomes the interested team, and the team is tracked twice: by
                    // id under one event name, and by the photographer's name under the shared
                    // submit event.
                    if (intent.hasExtra("photoTeam")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        MiniPhotoTeam photoTeam = (MiniPhotoTeam) intent.getSerializableExtra("photoTeam");
                        consultOrder.setInterestedTeamId(photoTeam.getId());
                        consultOrder.setEntrance("摄影-摄影师");
                        EventTracker.track(this, "摄影-提交预约", "类型", "摄影师", "对象", photoTeam.getId() + "");

                        EventTracker.track(this, "提交预约", "类型", "摄影师", "对象名", ((MiniPhotoTeam) intent.getSerializableExtra("photoTeam")).getPhotographer().getName());
                    }
                    if (intent.hasExtra("guestWork")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setEntrance("摄影-每月客照");
                        EventTracker.track(this, "摄影-提交预约", "类型", "客照", "对象", ((MiniPhotoGuestWork) intent.getSerializableExtra("guestWork")).getId()+"");
                    }
                    if (intent.hasExtra("imageCloud")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setEntrance("摄影-婚照美图");
                        EventTracker.track(this, "摄影-提交预约", "类型", "美图", "对象", ((MiniPhotoImageCloud) intent.getSerializableExtra("imageCloud")).getId()+"");
                    }
                    if (intent.hasExtra("specialAlbum")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setEntrance("摄影-专题");
                        EventTracker.track(this, "摄影-提交预约", "类型", "专题", "对象", ((MiniPhotoSpecialAlbum) intent.getSerializableExtra("specialAlbum")).getId()+"");
                    }
                    if (intent.hasExtra("scenic")) {
                        consultOrder.setShootCategory("婚纱摄影");
                        consultOrder.setEntrance("摄影-景点");
                        EventTracker.track(this, "摄影-提交预约", "类型", "景点", "对象", ((MiniPhotoScenic) intent.getSerializableExtra("scenic")).getId()+"");
                    }
                    // The raw field text is copied untrimmed; validateInput has already checked
                    // that it is non-empty and that the phone is in mobile format.
                    consultOrder.setName(nameEdit.getText().toString());
                    consultOrder.setMobile(phoneEdit.getText().toString());
                    consultOrder.setSourceCategory("J-移动端");
                    consultOrder.setSource("J2-APP-Android");
                    // Any of the four trip-shoot keys selects the trip finish screen. Everything
                    // else, including a launch with none of the known extras, goes to
                    // PhotographySchemeGetFinishActivity. Both screens use defaultCode so
                    // onActivityResult can close this form.
                    if (intent.hasExtra("tripShootPackage") || intent.hasExtra("tripShootWork") || intent.hasExtra("tripCity") || intent.hasExtra("tripGuestWork")) {
                        TripShootSchemeGetFinishActivity.start(this, consultOrder, defaultCode);
                    } else {
                        PhotographySchemeGetFinishActivity.start(this, consultOrder, defaultCode);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty name, then
     * empty phone, then StringUtils.isMobile. A name of only spaces has a length above zero and
     * passes.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (name.length() == 0) {
            ToastUtil.show(PhotographySchemeGetActivity.this, "称呼不能为空");
            return false;
        } else if (phone.length() == 0) {
            ToastUtil.show(PhotographySchemeGetActivity.this, "手机不能为空");
            return false;
        } else if (!StringUtils.isMobile(phoneEdit.getText().toString())) {
            ToastUtil.show(PhotographySchemeGetActivity.this, "手机格式不正确");
            return false;
        }
        return true;
    }

    private void bindViews() {
        nameEdit = (EditText) $(R.id.photography_team_book_name);
        phoneEdit = (EditText) $(R.id.photography_team_book_phone);
        countText = (TextView) $(R.id.tv_book_count);
        // DalneLixApplicationLike.user is read only after isLogin returns true. A guest starts
        // with the fields as the layout defines them.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer customer = DalneLixApplicationLike.user;
            nameEdit.setText(customer.getName());
            phoneEdit.setText(customer.getMobile());
        }
        // The placeholder hint is cleared while the field has focus and restored when focus
        // leaves, for both the name and phone fields.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setHint("");
                } else {
                    nameEdit.setHint("怎么称呼您");
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneEdit.setHint("");
                } else {
                    phoneEdit.setHint("请输入常用手机");
                }
            }
        });
    }

    private void loadRecentCount() {
        // Shows the loading indicator, then fetches the recent consult count, which arrives as an
        // Integer.
        showLoadingPB();
        ApiClient.request("/photoConsultOrder/recentCount", null, new ApiCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer result) {
                hideLoadingPB();
                String banner = String.format("本月已有%1$d人预约", result);
                // The number's position is found by searching the banner for its digits. For a
                // result of 37 the four leading characters put the digits at index 4, so the span
                // covers indexes 4 to 6 and colours only the number.
                int countIndex = banner.indexOf(String.valueOf(result));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(banner);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), countIndex,
                        countIndex + String.valueOf(result).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                countText.setText(spannableStringBuilder);
            }

            @Override
            public void onFailure() {
                hideLoadingPB();
            }
        });
    }

}
