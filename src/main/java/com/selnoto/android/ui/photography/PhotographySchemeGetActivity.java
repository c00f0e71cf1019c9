/*
 * Collects a name and phone number for a free photography scheme request. Each static starter puts
 * one domain object under its own extra key; on submit, onClick checks which keys are present to
 * fill a MiniPhotoConsultOrder with shoot category, entrance label and, for some entries, an
 * interested id. The order then goes to one of two finish screens with the same request code, and
 * a successful result from either closes this form. On open the form prefills from the logged-in
 * user and fetches the recent booking count, shown with the number highlighted.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tripshoot.TripShootSchemeGetFinishActivity;
import com.selnoto.android.util.StringUtils;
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

import okhttp3.Call;

public class PhotographySchemeGetActivity extends ToolbarActivity {

    /**
     * Shared by both finish screens; onActivityResult compares its parameter against this field.
     */
    private final int requestCode = 0;

    private EditText nameInput;
    private EditText phoneInput;
    private TextView countView;

    /**
     * Each starter uses a distinct extra key, and onClick branches on these exact strings, so
     * names here and there must stay in step.
     */
    public static void startWithWorks(Context context, MiniPhotoWorks works) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoWork", works);
        context.startActivity(intent);
    }

    public static void startWithTeam(Context context, MiniPhotoTeam team) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoTeam", team);
        context.startActivity(intent);
    }

    public static void startWithPackage(Context context, MiniPhotoPackage miniPhotoPackage) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("photoPackage", miniPhotoPackage);
        context.startActivity(intent);
    }

    public static void startWithTripShootPackage(Context context, MiniPhotoTripShootPackage miniPhotoTripShootPackage) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripShootPackage", miniPhotoTripShootPackage);
        context.startActivity(intent);
    }

    public static void startWithTripWorks(Context context, MiniPhotoTripWorks miniPhotoTripWorks) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripShootWork", miniPhotoTripWorks);
        context.startActivity(intent);
    }

    public static void startWithTripCity(Context context, MiniPhotoTripCity miniPhotoTripCity) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripCity", miniPhotoTripCity);
        context.startActivity(intent);
    }

    public static void startWithTripGuestWork(Context context, MiniPhotoTripGuestWork work) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("tripGuestWork", work);
        context.startActivity(intent);
    }

    public static void startWithImageCloud(Context context, MiniPhotoImageCloud work) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("imageCloud", work);
        context.startActivity(intent);
    }

    public static void startWithSpecialAlbum(Context context, MiniPhotoSpecialAlbum work) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("specialAlbum", work);
        context.startActivity(intent);
    }

    public static void startWithScenic(Context context, MiniPhotoScenic scenic) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("scenic", scenic);
        context.startActivity(intent);
    }

    public static void startWithGuestWork(Context context, MiniPhotoGuestWork miniPhotoGuestWork) {
        Intent intent = new Intent(context, PhotographySchemeGetActivity.class);
        intent.putExtra("guestWork", miniPhotoGuestWork);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_photography_scheme);
        initViews();

        setTitle("免费获取拍摄方案");
        // Called after initViews so countView exists when the reply arrives.
        loadBookCount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parameter shadows the field, hence this.requestCode; any OK result from a finish
        // screen ends the form.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.photography_team_book_commit:
                if (validateInput()) {
                    // Each branch below is a separate if; the starters put exactly one key, so
                    // normally one branch applies, but with several keys present the later
                    // branches would overwrite shoot category and entrance.
                    Intent intent = getIntent();
                    // 组装预约数据
                    MiniPhotoConsultOrder order = new MiniPhotoConsultOrder();

                    // 摄影作品
                    if (intent.hasExtra("photoWork")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoWorks works = (MiniPhotoWorks) intent.getSerializableExtra("photoWork");
                        order.setInterestedWorkId(works.getId());
                        order.setEntrance("摄影作品-立即预约");
                    }

                    // 摄影套餐
                    if (intent.hasExtra("photoPackage")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoPackage photoPackage = (MiniPhotoPackage) intent.getSerializableExtra("photoPackage");
                        order.setInterestedPackageId(photoPackage.getId());
                        order.setEntrance("摄影套餐-立即预约");
                    }

                    // 旅拍套餐
                    if (intent.hasExtra("tripShootPackage")) {
                        // Trip packages record the package id and entrance but set no shoot
                        // category.
                        MiniPhotoTripShootPackage tripShootPackage = (MiniPhotoTripShootPackage) intent.getSerializableExtra("tripShootPackage");
                        order.setInterestedTripPackageId(tripShootPackage.getId());
                        order.setEntrance("旅拍套餐-立即预约");
                    }

                    // 旅拍作品
                    if (intent.hasExtra("tripShootWork")) {
                        order.setShootCategory("境内旅拍");
                        order.setAffairCategory("境内旅拍");
                        order.setEntrance("旅拍作品-立即预约");
                        MiniPhotoTripWorks tripWorks = (MiniPhotoTripWorks) intent.getSerializableExtra("tripShootWork");
                    }

                    // 旅拍城市
                    if (intent.hasExtra("tripCity")) {
                        order.setShootCategory("境内旅拍");
                        order.setAffairCategory("境内旅拍");
                        order.setEntrance("旅拍-城市");
                        MiniPhotoTripCity tripCity = (MiniPhotoTripCity) intent.getSerializableExtra("tripCity");
                    }

                    // 旅拍每月客照
                    if (intent.hasExtra("tripGuestWork")) {
                        order.setShootCategory("境内旅拍");
                        order.setAffairCategory("境内旅拍");
                        order.setEntrance("旅拍-每月客照");
                        MiniPhotoTripGuestWork tripGuestWork = (MiniPhotoTripGuestWork) intent.getSerializableExtra("tripGuestWork");
                    }

                    // 摄影团队
                    if (intent.hasExtra("photoTeam")) {
                        // Team entries are the only ones recording an interested team id.
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoTeam photoTeam = (MiniPhotoTeam) intent.getSerializableExtra("photoTeam");
                        order.setInterestedTeamId(photoTeam.getId());
                        order.setEntrance("摄影-摄影师");
                    }


                    // 摄影客照
                    if (intent.hasExtra("guestWork")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoGuestWork guestWork = (MiniPhotoGuestWork) intent.getSerializableExtra("guestWork");
                        order.setEntrance("摄影-每月客照");
                    }

                    // 摄影美图
                    if (intent.hasExtra("imageCloud")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoImageCloud imageCloud = (MiniPhotoImageCloud) intent.getSerializableExtra("imageCloud");
                        order.setEntrance("摄影-婚照美图");
                    }

                    // 摄影专题
                    if (intent.hasExtra("specialAlbum")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoSpecialAlbum specialAlbum = (MiniPhotoSpecialAlbum) intent.getSerializableExtra("specialAlbum");
                        order.setEntrance("摄影-专题");
                    }

                    // 摄影景点
                    if (intent.hasExtra("scenic")) {
                        order.setShootCategory("婚纱摄影");
                        MiniPhotoScenic scenic = (MiniPhotoScenic) intent.getSerializableExtra("scenic");
                        order.setEntrance("摄影-景点");
                    }

                    // Raw text is used here; validateInput has already rejected an empty name and
                    // an empty or malformed phone.
                    order.setName(nameInput.getText().toString());
                    order.setMobile(phoneInput.getText().toString());
                    order.setSourceCategory("J-移动端");
                    order.setSource("J2-Android");

                    // The four trip keys route to the trip finish screen; every other key, or
                    // none, goes to the photography one. For example startWithTripCity leads to
                    // TripShootSchemeGetFinishActivity and startWithScenic to
                    // PhotographySchemeGetFinishActivity.
                    if (intent.hasExtra("tripShootPackage") || intent.hasExtra("tripShootWork")
                            || intent.hasExtra("tripCity") || intent.hasExtra("tripGuestWork")) {
                        TripShootSchemeGetFinishActivity.start(this, order, requestCode);
                    } else {
                        PhotographySchemeGetFinishActivity.start(this, order, requestCode);
                    }
                }
                break;
        }
    }

    private boolean validateInput() {
        // Checks run in order (empty name, empty phone, then StringUtils.isMobile) and stop at the
        // first failure, so one toast shows at a time.
        if (nameInput.getText().length() == 0) {
            CustomToast.show(this, "称呼不能为空");
            return false;
        } else if (phoneInput.getText().length() == 0) {
            CustomToast.show(this, "手机不能为空");
            return false;
        } else if (!StringUtils.isMobile(phoneInput.getText().toString())) {
            CustomToast.show(this, "手机格式不正确");
            return false;
        }
        return true;
    }

    private void initViews() {
        nameInput = (EditText) findView(R.id.photography_team_book_name);
        phoneInput = (EditText) findView(R.id.photography_team_book_phone);
        countView = (TextView) findView(R.id.tv_book_count);

        // Prefills from the logged-in user so a member only has to confirm the fields.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer user = DalneLixApplicationLike.user;
            nameInput.setText(user.getName());
            phoneInput.setText(user.getMobile());
        }

        // The hint is cleared while the field has focus and set to a prompt on blur, so it never
        // shows next to the cursor.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameInput.setHint("");
                } else {
                    nameInput.setHint("怎么称呼您");
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneInput.setHint("");
                } else {
                    phoneInput.setHint("请输入常用手机");
                }
            }
        });
    }

    private void loadBookCount() {
        // The loading dialog is dismissed in onSuccess and onFailure.
        showProgress();
        HttpClient.getInstance().get(ApiUrls.photoConsultOrderRecentCountUrl, new JsonCallback<Integer>(Integer.class) {
            @Override
            public void onSuccess(Integer data) {
                hideProgress();
                // The count's digits are located with indexOf to color only them: 37 gives
                // "本月已有37人预约", index 4, span 4 to 6. The prefix holds no digits, so the first
                // match is the count itself.
                String contentTips = String.format("本月已有%1$d人预约", data);
                int index = contentTips.indexOf(String.valueOf(data));
                SpannableStringBuilder style = new SpannableStringBuilder(contentTips);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), index,
                        index + String.valueOf(data).length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                countView.setText(style);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // On failure countView keeps whatever text the layout gave it.
                hideProgress();
            }
        });
    }
}
