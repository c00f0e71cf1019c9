/*
 * Lets the user pick up to three wanted dates on a HotelCalendarView, beneath the hotel's cover,
 * name, table range and price range. DateSelectionAdapter keeps selectedDates in the order they
 * were picked and refuses picks beyond MAX_DATE_COUNT. On next, the dates fill the order's three
 * chosen-date slots, and the order goes straight to HotelBookFinishActivity for a logged-in user
 * or to HotelBookFillActivity for contact details otherwise. RESULT_OK coming back from either
 * screen closes this one with RESULT_OK as well.
 */
package com.selnoto.android.activity.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.ui.HotelCalendarView;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HotelBookScheduleActivity extends BaseActivity3 {

    /**
     * Used for both next screens, so onActivityResult handles their results alike.
     */
    private static final int REQUEST_CODE = 0;

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;

    private NetworkDraweeView coverImage;
    private TextView nameText;
    private TextView tableCountText;
    private TextView priceText;
    private TextView nextButton;
    private HotelCalendarView calendar;

    private static final int MAX_DATE_COUNT = 3;
    /**
     * Kept in the order the user picked the dates. canSelect refuses further picks once the list
     * holds MAX_DATE_COUNT entries.
     */
    private List<Calendar> selectedDates;

    public static void start(Activity context, MiniHotel hotel, MiniHotelConsultOrder order, int requestCode) {
        Intent intent = new Intent(context, HotelBookScheduleActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_book_schedule);
        setTitle("查询档期");
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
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
            case R.id.hotel_book_schedule_next:
                if (validateDates()) {
                    // Slots follow the order of selection, and unused slots are set to null.
                    // Example: pick A, B and C, then clear B, giving [A, C], so date1 = A, date2 =
                    // C and date3 = null.
                    List<Calendar> calendars = selectedDates;
                    order.setChosenDate1(calendars.size() > 0 ? calendars.get(0).getTime() : null);
                    order.setChosenDate2(calendars.size() > 1 ? calendars.get(1).getTime() : null);
                    order.setChosenDate3(calendars.size() > 2 ? calendars.get(2).getTime() : null);

                    // A logged-in user skips the contact form, and the account's name and mobile
                    // are sent instead.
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

    /**
     * Rejects only an empty selection; the upper limit is enforced while dates are being picked.
     */
    private boolean validateDates() {
        if (selectedDates.isEmpty()) {
            ToastUtil.show(this, "请选择要查询的日期");
            return false;
        }
        return true;
    }

    private void initViews() {
        selectedDates = new ArrayList<Calendar>();

        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");

        coverImage = (NetworkDraweeView) $(R.id.iv_cover);
        nameText = (TextView) $(R.id.tv_name);
        tableCountText = (TextView) $(R.id.tv_table_count);
        priceText = (TextView) $(R.id.edt_price);
        nextButton = (TextView) $(R.id.hotel_book_schedule_next);
        calendar = (HotelCalendarView) $(R.id.hotel_book_schedule_calendar);

        // Prefers the hotel's first image and falls back to its first slide image, appending a
        // suffix to the URL; if the hotel has neither, nothing is loaded.
        if (hotel.getFirstImage() != null) {
            coverImage.loadImage(hotel.getFirstImage().getUrl() + "-app.c.jpg");
        } else if (hotel.getSlideImageGroup() != null && !hotel.getSlideImageGroup().isEmpty()) {
            coverImage.loadImage(hotel.getSlideImageGroup().get(0).getUrl() + "-app.c.jpg");
        }
        nameText.setText(hotel.getName());
        tableCountText.setText(String.format("%d-%d桌子", hotel.getMinTableCount(), hotel.getMaxTableCount()));
        priceText.setText(String.format("￥%d-￥%d", hotel.getMinPricePerTable(), hotel.getMaxPricePerTable()));
        // The label shows where the button leads: "提交" when a logged-in user goes straight to
        // submission, "下一步" when the contact form comes next.
        nextButton.setText(DalneLixApplicationLike.isLogin() ? "提交" : "下一步");
        calendar.setAdapter(new DateSelectionAdapter());
    }

    private class DateSelectionAdapter implements HotelCalendarView.DateSelectionListener {

        @Override
        public boolean canSelect(Calendar date) {
            // When three dates are already held, the pick is refused and a toast explains the
            // limit.
            boolean can = selectedDates.size() < MAX_DATE_COUNT;
            if (!can) {
                ToastUtil.show(HotelBookScheduleActivity.this, "只能选三个日期哦");
            }
            return can;
        }

        @Override
        public void onDateSelected(Calendar date) {
            selectedDates.add(date);
        }

        @Override
        public void onDateCleared(Calendar date) {
            // Removal relies on Calendar.equals, so the cleared Calendar must match a stored one
            // in both time and settings.
            selectedDates.remove(date);
        }
    }

}
