/*
 * Lets the user pick up to three dates on a hotel calendar and passes them to the next booking
 * step. initViews reads the hotel and order from the extras, shows a summary of the hotel and
 * wires up DateSelectionAdapter. The adapter keeps selectedDates in step with the calendar and
 * refuses a fourth date. The next button copies the dates into the order's three date slots. It
 * then opens the finish screen directly for a logged-in user, or the fill screen otherwise. When
 * that screen returns RESULT_OK, this one passes the result on and closes.
 */
package com.selnoto.android.ui.hotel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AnalyticsUtils;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.HotelCalendarView;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelConsultOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description 查档期 选择时间
 *
 * 登录之后，提交全部信息。最多只能选三个日期
 *
 */
public class HotelBookScheduleActivity extends ToolbarActivity {

    /**
     * The upper bound on selectedDates, enforced in isDateSelectable.
     */
    private static final int MAX_DATES = 3;
    /**
     * Used for both the finish screen and the fill screen, so onActivityResult treats a success
     * from either one the same way.
     */
    private static final int REQUEST_CODE = 0;

    private MiniHotel hotel;
    private MiniHotelConsultOrder order;
    /**
     * Filled in the order the dates are picked, and that order decides which date lands in
     * chosenDate1, 2 and 3.
     */
    private List<Calendar> selectedDates;
    private NetworkDraweeView coverView;
    private TextView nameView;
    private TextView tableCountView;
    private TextView priceView;
    private TextView nextButton;
    private HotelCalendarView calendarView;

    public static void start(Activity activity, MiniHotel hotel, MiniHotelConsultOrder order, int requestCode) {
        Intent intent = new Intent(activity, HotelBookScheduleActivity.class);
        intent.putExtra("hotel", hotel);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, requestCode);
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
        // If the next step is cancelled or fails, this screen stays open so the dates can be
        // changed.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onClick(View view) {
        // The order is changed only for the next button and only when at least one date is picked;
        // otherwise validateSelection shows a toast.
        if (view.getId() == R.id.hotel_book_schedule_next && validateSelection()) {
            AnalyticsUtils.trackEvent(this, "DateViewTapNextBtn");

            List<Calendar> dates = selectedDates;
            // Slots beyond the number of picked dates are set to null, so with two dates
            // chosenDate3 is cleared even if the order held a value there before.
            order.setChosenDate1(dates.size() > 0 ? dates.get(0).getTime() : null);
            order.setChosenDate2(dates.size() > 1 ? dates.get(1).getTime() : null);
            order.setChosenDate3(dates.size() > 2 ? dates.get(2).getTime() : null);

            // A logged-in user's stored name and mobile go straight to submission; otherwise the
            // fill screen collects them.
            if (DalneLixApplicationLike.isLogin()) {
                MiniCustomer customer = DalneLixApplicationLike.user;
                HotelBookFinishActivity.start(this, hotel, order, customer.getName(), customer.getMobile(), REQUEST_CODE);
            } else {
                HotelBookFillActivity.start(this, hotel, order, REQUEST_CODE);
            }
        }
    }

    private boolean validateSelection() {
        if (selectedDates.isEmpty()) {
            CustomToast.show(this, "请选择要查询的日期");
            return false;
        }
        return true;
    }

    private void initViews() {
        selectedDates = new ArrayList<>();

        hotel = (MiniHotel) getIntent().getSerializableExtra("hotel");
        order = (MiniHotelConsultOrder) getIntent().getSerializableExtra("order");

        coverView = (NetworkDraweeView) findView(R.id.iv_cover);
        nameView = (TextView) findView(R.id.tv_name);
        tableCountView = (TextView) findView(R.id.tv_table_count);
        priceView = (TextView) findView(R.id.edt_price);
        nextButton = (TextView) findView(R.id.hotel_book_schedule_next);
        calendarView = (HotelCalendarView) findView(R.id.hotel_book_schedule_calendar);

        if (hotel.getFirstImage() != null) {
            // The cover falls back to the first slide image when there is no first image, and with
            // neither no image is set. The suffix is added to the stored URL.
            coverView.setImageUrl(hotel.getFirstImage().getUrl() + "-app.c.jpg");
        } else if (hotel.getSlideImageGroup() != null && !hotel.getSlideImageGroup().isEmpty()) {
            coverView.setImageUrl(hotel.getSlideImageGroup().get(0).getUrl() + "-app.c.jpg");
        }
        nameView.setText(hotel.getName());
        // For example, a minimum of 10 and a maximum of 30 tables shows as 10-30桌子.
        tableCountView.setText(String.format("%d-%d桌子", hotel.getMinTableCount(), hotel.getMaxTableCount()));
        priceView.setText(String.format("￥%d-￥%d", hotel.getMinPricePerTable(), hotel.getMaxPricePerTable()));
        // The label reads 提交 for logged-in users because their next step submits at once.
        nextButton.setText(DalneLixApplicationLike.isLogin() ? "提交" : "下一步");

        calendarView.setAdapter(new DateSelectionAdapter());
    }

    private class DateSelectionAdapter implements HotelCalendarView.OnDateSelectListener {
        @Override
        public boolean isDateSelectable(Calendar date) {
            // Checked before a date is added, so with three dates already chosen a further pick is
            // refused with a toast.
            boolean canSelect = selectedDates.size() < MAX_DATES;
            if (!canSelect) {
                CustomToast.show(HotelBookScheduleActivity.this, "只能选三个日期哦");
            }
            return canSelect;
        }

        @Override
        public void onDateSelected(Calendar date) {
            selectedDates.add(date);
        }

        @Override
        public void onDateDeselected(Calendar date) {
            // Removal relies on Calendar.equals, so it drops only an entry equal to the deselected
            // date.
            selectedDates.remove(date);
        }
    }

}
