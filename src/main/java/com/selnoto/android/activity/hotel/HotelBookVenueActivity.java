/*
 * Lets the user pick a time to visit the hotel venue from a RadioGroup, beneath the same hotel
 * header as the schedule screen. On next, the checked button's text becomes the order's venue
 * time, which HotelBookFinishActivity later reads to choose its title. The order then goes
 * straight to the finish screen for a logged-in user, or through HotelBookFillActivity otherwise.
 * RESULT_OK from that chain is passed up, and this screen closes.
 */
package com.selnoto.android.activity.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

public class HotelBookVenueActivity extends BaseActivity3 {

    /**
     * Shared by both next screens, so a single case handles their results.
     */
    private static final int REQUEST_CODE = 0;

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;

    private NetworkDraweeView coverImage;
    private TextView nameText;
    private TextView tableCountText;
    private TextView priceText;
    private TextView nextButton;

    private RadioGroup timeGroup;

    public static void start(Activity context, MiniHotel hotel, MiniHotelConsultOrder order, int requestCode) {
        Intent intent = new Intent(context, HotelBookVenueActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        context.startActivityForResult(intent, requestCode);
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
        switch (requestCode) {
            case REQUEST_CODE:
                // Any other result leaves the screen open, so the user can change the time and try
                // again.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotel_book_venue_next:
                if (validateSelection()) {
                    // validateSelection has already confirmed a checked id, so the lookup finds a
                    // button. Its visible label is stored as the time, so changing the layout's
                    // labels changes what is sent.
                    RadioButton button = (RadioButton) timeGroup.findViewById(timeGroup.getCheckedRadioButtonId());
                    String time = button.getText().toString();
                    order.setWatchVenueTime(time);

                    // A logged-in user skips the contact form and submits with the account's name
                    // and mobile.
                    if (DalneLixApplicationLike.isLogin()) {
                        MiniCustomer user = DalneLixApplicationLike.user;
                        HotelBookFinishActivity.start(this, hotel, order, user.getName(), user.getMobile(), REQUEST_CODE);
                    } else {
                        HotelBookFillActivity.start(this, hotel, order, REQUEST_CODE);
                    }
                }
                break;

            default:
                break;
        }
    }

    private boolean validateSelection() {
        // RadioGroup reports -1 when no button is checked.
        if (timeGroup.getCheckedRadioButtonId() == -1) {
            ToastUtil.show(this, "请选择看场时间");
            return false;
        }
        return true;
    }

    private void initViews() {
        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");

        coverImage = (NetworkDraweeView) $(R.id.iv_cover);
        nameText = (TextView) $(R.id.tv_name);
        tableCountText = (TextView) $(R.id.tv_table_count);
        priceText = (TextView) $(R.id.edt_price);
        nextButton = (TextView) $(R.id.hotel_book_venue_next);
        timeGroup = (RadioGroup) $(R.id.hotel_book_venue_time_layout);

        // Uses the first image, or else the first slide image; if the hotel has neither, no cover
        // is loaded.
        if (hotel.getFirstImage() != null) {
            coverImage.loadImage(hotel.getFirstImage().getUrl() + "-app.c.jpg");
        } else if (hotel.getSlideImageGroup() != null && !hotel.getSlideImageGroup().isEmpty()) {
            coverImage.loadImage(hotel.getSlideImageGroup().get(0).getUrl() + "-app.c.jpg");
        }
        nameText.setText(hotel.getName());
        tableCountText.setText(String.format("%d-%d桌子", hotel.getMinTableCount(), hotel.getMaxTableCount()));
        priceText.setText(String.format("￥%d-￥%d", hotel.getMinPricePerTable(), hotel.getMaxPricePerTable()));
        // The label names the next step: submission for a logged-in user, the contact form
        // otherwise.
        nextButton.setText(DalneLixApplicationLike.isLogin() ? "提交" : "下一步");
    }

}
