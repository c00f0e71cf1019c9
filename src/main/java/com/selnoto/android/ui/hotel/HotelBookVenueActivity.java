/*
 * Lets the user pick a venue-visit time from a radio group and passes the booking on. initViews
 * reads the hotel and order from the extras and shows a summary of the hotel. The next button
 * requires a checked time, whose label text becomes the order's watch-venue time. A logged-in user
 * then goes straight to submission and anyone else goes to the fill screen. A RESULT_OK from that
 * step is passed back and this screen closes.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

/**
 * Description 预约到店 选择时间
 *
 * 登录之后，提交全部信息。
 *
 */
public class HotelBookVenueActivity extends ToolbarActivity {

    /**
     * Shared by both possible next screens, so a success from either one is handled in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0;

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;
    private RadioGroup timeGroup;
    private NetworkDraweeView coverView;
    private TextView nameView;
    private TextView tableCountView;
    private TextView priceView;
    private TextView nextButton;

    public static void start(Activity activity, MiniHotel hotel, MiniHotelConsultOrder order, int requestCode) {
        Intent intent = new Intent(activity, HotelBookVenueActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_book_venue);
        setTitle("预约到店");

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a success closes this screen; otherwise the user stays and can pick another time.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.hotel_book_venue_next && validateSelection()) {
            AnalyticsUtils.trackEvent(this, "OrderTapNextBtn");

            // validateSelection has already made sure a button is checked, so this lookup finds
            // the chosen one.
            RadioButton radioButton = (RadioButton) timeGroup.findViewById(timeGroup.getCheckedRadioButtonId());
            String time = radioButton.getText().toString();
            // The stored time is the button's visible label, so changing a label changes the value
            // sent with the order.
            order.setWatchVenueTime(time);

            // Logged-in users skip the fill screen, and their profile name and mobile are used
            // instead.
            if (DalneLixApplicationLike.isLogin()) {
                MiniCustomer customer = DalneLixApplicationLike.user;
                HotelBookFinishActivity.start(this, hotel, order, customer.getName(), customer.getMobile(), REQUEST_CODE);
            } else {
                HotelBookFillActivity.start(this, hotel, order, REQUEST_CODE);
            }
        }
    }

    private boolean validateSelection() {
        // RadioGroup reports -1 when no button is checked.
        if (timeGroup.getCheckedRadioButtonId() == -1) {
            CustomToast.show(this, "请选择看场时间");
            return false;
        }
        return true;
    }

    private void initViews() {
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");

        coverView = (NetworkDraweeView) findView(R.id.iv_cover);
        nameView = (TextView) findView(R.id.tv_name);
        tableCountView = (TextView) findView(R.id.tv_table_count);
        priceView = (TextView) findView(R.id.edt_price);
        nextButton = (TextView) findView(R.id.hotel_book_venue_next);
        timeGroup = (RadioGroup) findView(R.id.hotel_book_venue_time_layout);

        // The cover uses the first image, then the first slide image, and otherwise stays unset;
        // the suffix is added to the stored URL.
        if (hotel.getFirstImage() != null) {
            coverView.setImageUrl(hotel.getFirstImage().getUrl() + "-app.c.jpg");
        } else if (hotel.getSlideImageGroup() != null && !hotel.getSlideImageGroup().isEmpty()) {
            coverView.setImageUrl(hotel.getSlideImageGroup().get(0).getUrl() + "-app.c.jpg");
        }
        nameView.setText(hotel.getName());
        tableCountView.setText(String.format("%d-%d桌子", hotel.getMinTableCount(), hotel.getMaxTableCount()));
        priceView.setText(String.format("￥%d-￥%d", hotel.getMinPricePerTable(), hotel.getMaxPricePerTable()));
        // The label reads 提交 for logged-in users because their next step submits at once.
        nextButton.setText(DalneLixApplicationLike.isLogin() ? "提交" : "下一步");
    }
}
