/*
 * Collects a name and a phone number to book a photography consultation. Each startBook overload
 * stores exactly one serializable extra under its own key. On submit, onClick validates the fields
 * and fills a MiniPhotoConsultOrder from whichever extra is present, the form values and fixed
 * source labels, then hands it to TripShootSchemeGetFinishActivity for a result. When that result
 * is RESULT_OK this screen finishes, and logged-in users see the form prefilled from their
 * profile.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tripshoot.TripShootSchemeGetFinishActivity;
import com.selnoto.android.util.StringUtils;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniPhotoConsultOrder;
import com.selnoto.common.mini.domain.MiniPhotoPackage;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripShootPackage;
import com.selnoto.common.mini.domain.MiniPhotoTripWorks;
import com.selnoto.common.mini.domain.MiniPhotoWorks;

public class PhotographyBookActivity extends ToolbarActivity {

    /**
     * Request code for the finish screen; onActivityResult compares against this.requestCode
     * because its own parameter has the same name.
     */
    private final int requestCode = 0;
    private EditText nameET;
    private EditText phoneET;

    /**
     * Each overload uses a distinct key, and onClick tests each key to decide which id and
     * entrance label go into the order.
     */
    public static void startBook(Context context, MiniPhotoWorks photoWork) {
        Intent intent = new Intent(context, PhotographyBookActivity.class);
        intent.putExtra("photoWork", photoWork);
        context.startActivity(intent);
    }

    public static void startBook(Context context, MiniPhotoTeam photoTeam) {
        Intent intent = new Intent(context, PhotographyBookActivity.class);
        intent.putExtra("photoTeam", photoTeam);
        context.startActivity(intent);
    }

    public static void startBook(Context context, MiniPhotoPackage photoPackage) {
        Intent intent = new Intent(context, PhotographyBookActivity.class);
        intent.putExtra("photoPackage", photoPackage);
        context.startActivity(intent);
    }

    public static void startBook(Context context, MiniPhotoTripShootPackage tripShootPackage) {
        Intent intent = new Intent(context, PhotographyBookActivity.class);
        intent.putExtra("tripShootPackage", tripShootPackage);
        context.startActivity(intent);
    }

    public static void startBook(Context context, MiniPhotoTripWorks tripWork) {
        Intent intent = new Intent(context, PhotographyBookActivity.class);
        // The key is "tripShootWork", which is the key onClick checks.
        intent.putExtra("tripShootWork", tripWork);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photography_team_book);
        initViews();
        setTitle("预约");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Because the screen closes only on RESULT_OK, the form stays open after any other result
        // so the user can submit again.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photography_team_book_commit:
                // Nothing is built when validation fails; validateInput has already shown the
                // reason.
                if (validateInput()) {
                    Intent intent  = getIntent();
                    MiniPhotoConsultOrder order = new MiniPhotoConsultOrder();
                    // The start methods set just one extra, so one block runs; if several were
                    // present, every matching id would be set and the last entrance label would
                    // win.
                    if (intent.hasExtra("photoWork")) {
                        order.setInterestedWorkId(((MiniPhotoWorks) intent.getSerializableExtra("photoWork")).getId());
                        order.setEntrance("摄影作品-立即预约");
                    }
                    if (intent.hasExtra("photoTeam")) {
                        order.setInterestedTeamId(((MiniPhotoTeam)intent.getSerializableExtra("photoTeam")).getId());
                        order.setEntrance("摄影师-立即预约");
                    }
                    if (intent.hasExtra("photoPackage")) {
                        order.setInterestedPackageId(((MiniPhotoPackage)intent.getSerializableExtra("photoPackage")).getId());
                        order.setEntrance("摄影套餐-立即预约");
                    }
                    if (intent.hasExtra("tripShootPackage")) {
                        order.setInterestedTripPackageId(((MiniPhotoTripShootPackage)intent.getSerializableExtra("tripShootPackage")).getId());
                        order.setEntrance("旅拍套餐-立即预约");
                    }
                    // A trip-shoot work sets a shoot category instead of an id; the work object is
                    // read, but none of its fields reach the order.
                    if (intent.hasExtra("tripShootWork")) {
                        order.setShootCategory("境内旅拍");
                        order.setEntrance("旅拍作品-立即预约");
                        MiniPhotoTripWorks tripShootWork = (MiniPhotoTripWorks) intent.getSerializableExtra("tripShootWork");

                    }
                    // Name and phone are copied as typed, after validation has passed.
                    order.setName(nameET.getText().toString());
                    order.setMobile(phoneET.getText().toString());
                    order.setSourceCategory("J-移动端");
                    order.setSource("J2-Android");
                    // The order is not sent from here; starting with requestCode lets
                    // onActivityResult close this screen when the next one succeeds.
                    TripShootSchemeGetFinishActivity.start(this, order, requestCode);
                }

                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so an empty phone gets the
     * empty-field message rather than the format one.
     */
    private boolean validateInput() {
        if (nameET.getText().length() == 0) {
            CustomToast.show(this, "称呼不能为空");
            return false;
        }
        if (phoneET.getText().length() == 0) {
            CustomToast.show(this, "手机不能为空");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phoneET.getText().toString())) {
            CustomToast.show(this, "手机格式不正确");
            return false;
        }
        return true;
    }


    private void initViews() {
        nameET = (EditText) findView(R.id.photography_team_book_name);
        phoneET = (EditText) findView(R.id.photography_team_book_phone);
        // Prefills only when logged in, the only case in which DalneLixApplicationLike.user is
        // read.
        if (DalneLixApplicationLike.isLogin()) {
            MiniCustomer user = DalneLixApplicationLike.user;
            nameET.setText(user.getName());
            phoneET.setText(user.getMobile());
        }
        // The hint is cleared while the field has focus and restored when focus leaves; the
        // restored text replaces any hint set in the layout.
        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameET.setHint("");
                } else {
                    nameET.setHint("怎么称呼您");
                }
            }
        });
        phoneET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phoneET.setHint("");
                } else {
                    phoneET.setHint("请输入常用手机");
                }
            }
        });
    }
}
