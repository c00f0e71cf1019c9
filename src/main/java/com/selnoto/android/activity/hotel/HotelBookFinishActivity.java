/*
 * Submits a hotel consultation order to the server and shows the outcome. onCreate reads the
 * hotel, order, name and phone extras, stamps source fields on the order and fills the title and
 * tip texts, then posts the order to "/order" at once. A true response leads to showSuccess,
 * sometimes only after a BookFinishDialog is dismissed. showSuccess sets RESULT_OK, reveals
 * the content and enables the options menu, whose item closes the screen. A false response or a
 * failed call shows a toast and finishes without setting a result.
 */
package com.selnoto.android.activity.hotel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import java.util.HashMap;
import java.util.Map;

public class HotelBookFinishActivity extends BaseActivity3 {

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;

    private LinearLayout contentContainer;
    private TextView contentText;
    private TextView tipsText;
    private TextView bonusText;

    private String name;
    private String phone;

    /**
     * Set only by showSuccess; onPrepareOptionsMenu returns it, so the menu stays hidden until the
     * submission succeeds.
     */
    private boolean submitted;
    private boolean accepted;

    public static void start(Activity context, MiniHotel hotel, MiniHotelConsultOrder order, String name, String phone, int requestCode) {
        Intent intent = new Intent(context, HotelBookFinishActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_book_finish);
        initViews();
        // submitOrder sends the order that initViews has just stamped with its source fields, so
        // these two calls must run in this order.
        if (savedInstanceState == null) {
            submitOrder();
        } else if (savedInstanceState.getBoolean("submitted")) {
            showSuccess();
        }

        EventTracker.track(this, "提交预约", "类型", "酒店", "对象名", hotel.getName());
    }

    private void initViews() {
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");

        submitted = false;

        // With no up arrow, the user leaves through the menu item shown after success or through
        // the back key.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        contentContainer = (LinearLayout) $(R.id.ll_container);

        contentText = (TextView) $(R.id.tv_content);
        tipsText = (TextView) $(R.id.tv_tips);
        bonusText = (TextView) $(R.id.tv_book_bonus);

        // Overwrites the source fields on the order received in the intent, before it is posted.
        order.setSourceCategory("J-移动端");
        order.setSource("J2-APP-Android");

        contentText.setText(buildTitleText());
        tipsText.setText(buildTipText());
    }

    private Spannable buildTitleText() {
        String title;
        // A venue visit time on the order means the venue flow, which gets the first title; an
        // order with no venue time, such as one from the date flow, gets the second.
        if (order.getWatchVenueTime() != null) {
            title = "马上为您预约";
        } else {
            title = "马上为您查询";
        }
        return new SpannableString(title);
    }

    private Spannable buildTipText() {
        String tips;
        String specificText;
        // The first text is used only when the order has neither a first chosen date nor a venue
        // time; otherwise the second is used. Both texts contain specificText.
        if (order.getChosenDate1() == null && order.getWatchVenueTime() == null) {
            tips = "顾问将为您实时查询菜单优惠，\n并24小时内给您致电回复。";
            specificText = "24小时内";
        } else {
            tips = "顾问将24小时内与您联系，\n向您提供酒店档期及最新优惠。";
            specificText = "24小时内";
        }

        Spannable span = new SpannableString(tips);
        // Colours the five characters starting where specificText first occurs; 5 is the length of
        // "24小时内", so changing that text means changing this count too.
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), tips.indexOf(specificText), tips.indexOf(specificText) + 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

    private void submitOrder() {
        setTitle("正在提交订单");
        showLoadingPB();

        // Name and mobile travel as extra request parameters alongside the order body.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", name);
        params.put("mobile", phone);

        // The callback is built for Boolean, and onSuccess casts data to Boolean: true means the
        // order was accepted, while false is routed to onFailure.
        ApiClient.post("/order", order, params, new ApiCallback(Boolean.class) {

            @Override
            public void onFailure() {
                ToastUtil.show(HotelBookFinishActivity.this, "预约失败");
                // Finishing without setResult gives the caller a cancelled result, so the screens
                // that started this one stay open.
                HotelBookFinishActivity.this.finish();
            }

            @Override
            public void onSuccess(Object data) {
                if ((Boolean) data) {
                    accepted = true;
                    hideLoadingPB();
                    // A logged-in user booking for another number skips the dialog
                    if (DalneLixApplicationLike.isLogin()) {
                        // A logged-in user whose submitted phone equals the account mobile sees
                        // the dialog before success. A guest always sees it, in the else branch
                        // below.
                        if (phone.equals(DalneLixApplicationLike.user.getMobile())) {
                            new BookFinishDialog(HotelBookFinishActivity.this, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    showSuccess();
                                }
                            }).show();
                        } else {
                            showSuccess();
                        }
                    } else {
                        new BookFinishDialog(HotelBookFinishActivity.this, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                showSuccess();
                            }
                        }).show();
                    }
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Runs once the submission is confirmed, after any dialog is dismissed. setResult(RESULT_OK)
     * is what lets the calling screens close when this one finishes, and invalidateOptionsMenu
     * makes onPrepareOptionsMenu run again now that submitted is true.
     */
    private void showSuccess() {
        submitted = true;
        setTitle("提交成功");
        setResult(RESULT_OK);
        invalidateOptionsMenu();
        contentContainer.setVisibility(View.VISIBLE);
        // The bonus text is shown only when the hotel's isGiftPack is true.
        bonusText.setVisibility(hotel.isGiftPack() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // An accepted order counts as submitted, even while its confirmation dialog is up.
        outState.putBoolean("submitted", submitted || accepted);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.consult_submitted, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return submitted;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.submit_finish:
                // The normal exit after success: RESULT_OK is already set, so the screens waiting
                // on it close too.
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
