/*
 * Submits a hotel consult order as soon as the screen opens, then shows the outcome. onCreate
 * reads the hotel, order, customer name and phone from the extras that start writes. It tags the
 * order with its source, fills the header and tips text, and posts the order with the name and
 * phone as extra parameters. On a true response the screen switches to its success state,
 * sometimes after a dialog; a false response or a network failure shows a toast and closes the
 * screen. The submitted flag is set only by onSubmitSuccess and controls whether the options menu
 * shows.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.BookFinishDialog;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import okhttp3.Call;

import java.util.HashMap;

/**
 * Description 酒店预订信息提交页
 */
public class HotelBookFinishActivity extends ToolbarActivity {

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;
    private String customerName;
    private String customerPhone;

    /**
     * Starts false and becomes true only in onSubmitSuccess; onPrepareOptionsMenu returns it, so
     * the finish item stays hidden until the order has gone through.
     */
    private boolean submitted;  // 订单是否已提交
    private boolean accepted;   // 服务器已接受订单

    private LinearLayout containerLayout;
    private TextView contentView;
    private TextView tipsView;
    private TextView bonusView;

    /**
     * Opens the screen for a result, and these extra keys must match the ones read in initData.
     * The caller gets RESULT_OK only when submission succeeds.
     */
    public static void start(Activity activity, MiniHotel hotel, MiniHotelConsultOrder order, String customerName, String customerPhone, int requestCode) {
        Intent intent = new Intent(activity, HotelBookFinishActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        intent.putExtra("name", customerName);
        intent.putExtra("phone", customerPhone);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_book_finish);
        // initData must run first, because submitOrder posts the order object and uses the
        // customer fields that initData loads.
        initData();
        if (savedInstanceState == null) {
            submitOrder();
        } else if (savedInstanceState.getBoolean("submitted")) {
            onSubmitSuccess();
        }
    }

    private void initData() {
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");
        customerName = getIntent().getStringExtra("name");
        customerPhone = getIntent().getStringExtra("phone");
        submitted = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        containerLayout = (LinearLayout) findView(R.id.ll_container);
        contentView = (TextView) findView(R.id.tv_content);
        tipsView = (TextView) findView(R.id.tv_tips);
        bonusView = (TextView) findView(R.id.tv_book_bonus);

        // The source fields are set before submitOrder posts the order, so they travel with the
        // request.
        order.setSourceCategory("J-移动端");
        order.setSource("J2-Android");

        contentView.setText(buildHeaderText());
        tipsView.setText(buildTipsText());
    }

    private Spannable buildHeaderText() {
        String text;
        // A watch-venue time marks a venue-visit booking and gets the 预约 wording; any other order
        // gets the 查询 wording.
        if (order.getWatchVenueTime() != null) {
            text = "马上为您预约";
        } else {
            text = "马上为您查询";
        }
        return new SpannableString(text);
    }

    private Spannable buildTipsText() {
        String text;
        // An order with a first chosen date or a venue time gets the schedule-and-offers message;
        // any other order gets the menu-offer message.
        if (order.getChosenDate1() != null || order.getWatchVenueTime() != null) {
            text = "顾问将24小时内与您联系，\n向您提供酒店档期及最新优惠。";
        } else {
            text = "顾问将为您实时查询菜单优惠，\n并24小时内给您致电回复。";
        }

        Spannable spannable = new SpannableString(text);
        // Colours the five-character substring 24小时内, which both messages contain. In the first
        // message it starts at index 3, so the span covers 3 to 8; in the second it starts at 16
        // and covers 16 to 21.
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), text.indexOf("24小时内"),
                          text.indexOf("24小时内") + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannable;
    }

    private void submitOrder() {
        setTitle("正在提交订单");
        // The progress indicator is hidden only on the success path; the failure paths close the
        // screen instead.
        showProgress();

        // Name and phone are sent as extra request parameters, keyed name and mobile, alongside
        // the order body.
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("name", customerName);
        extras.put("mobile", customerPhone);
        HttpClient.getInstance().post(ApiUrls.orderUrl, order, extras, new JsonCallback<Boolean>(Boolean.class) {

            @Override
            public void onSuccess(Boolean response) {
                if (response) {
                    accepted = true;
                    // Reported once, when the server accepts the order. A chosen date takes
                    // precedence, so an order with both a date and a venue time is tracked as
                    // DateViewSubmit. An order with neither sends no event.
                    if (order.getChosenDate1() != null) {
                        AnalyticsUtils.trackEvent(HotelBookFinishActivity.this, "DateViewSubmit");
                    } else if (order.getWatchVenueTime() != null) {
                        AnalyticsUtils.trackEvent(HotelBookFinishActivity.this, "OrderSubmit");
                    }
                    hideProgress();
                    // The confirmation dialog appears when nobody is logged in, or when the
                    // entered phone equals the logged-in user's mobile. If a user is logged in
                    // with a different phone, the dialog is skipped and the screen goes straight
                    // to its success state.
                    if ((DalneLixApplicationLike.isLogin() && customerPhone.equals(DalneLixApplicationLike.user.getMobile())) || !DalneLixApplicationLike.isLogin()) {
                        // 用户未登录 或 登录手机号与输入的手机号一致
                        BookFinishDialog dialog = new BookFinishDialog(HotelBookFinishActivity.this, new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The success state is applied only after the dialog is dismissed,
                                // so the title and result stay unchanged while the dialog is
                                // showing.
                                onSubmitSuccess();
                            }
                        });
                        dialog.show();
                    } else {
                        onSubmitSuccess();
                    }
                } else {
                    CustomToast.show(HotelBookFinishActivity.this, "预约失败");
                    // A false response is treated like a network failure: a toast, then the screen
                    // closes without setting a result, so the caller never sees RESULT_OK.
                    HotelBookFinishActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(HotelBookFinishActivity.this, "预约失败");
                HotelBookFinishActivity.this.finish();
            }
        });
    }

    /**
     * Puts the screen into its success state: it marks the order submitted, returns RESULT_OK to
     * the caller and shows the result container.
     */
    private void onSubmitSuccess() {
        submitted = true;
        setTitle("提交成功");
        setResult(RESULT_OK);
        // Rebuilds the options menu so that onPrepareOptionsMenu now sees submitted as true and
        // shows the finish item.
        invalidateOptionsMenu();
        containerLayout.setVisibility(View.VISIBLE);
        // The bonus line is shown only when the hotel has a gift pack.
        bonusView.setVisibility(hotel.isGiftPack() ? View.VISIBLE : View.GONE);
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
        // Returning false keeps the menu from being displayed until a submission has succeeded.
        return submitted;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The finish item only closes the screen, since RESULT_OK was already set in
        // onSubmitSuccess.
        if (item.getItemId() == R.id.submit_finish) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
