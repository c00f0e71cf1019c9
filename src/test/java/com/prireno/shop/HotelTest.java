package com.prireno.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.hotel.HotelBanquetHallActivity;
import com.selnoto.android.ui.hotel.HotelBookFillActivity;
import com.selnoto.android.ui.hotel.HotelBookFinishActivity;
import com.selnoto.android.ui.hotel.HotelBookScheduleActivity;
import com.selnoto.android.ui.hotel.HotelBookVenueActivity;
import com.selnoto.android.ui.hotel.HotelDetailActivity;
import com.selnoto.android.ui.hotel.HotelPanoramaActivity;
import com.selnoto.android.ui.hotel.HotelServiceActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.common.mini.domain.MiniHotel;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HotelTest extends ShopTest {

    static HotelDetailActivity openDetail(JSONObject hotel) {
        MiniHotel fromList = new MiniHotel();
        fromList.setId(hotel.getIntValue("id"));
        fromList.setName(hotel.getString("name"));
        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class,
                new Intent(RuntimeEnvironment.application, HotelDetailActivity.class).putExtra("hotel", fromList)).setup().get();
        RecyclerView featured = detail.findViewById(R.id.hotel_detail_featured_recycler);
        waitFor("the hotel", () -> hotel.getString("name").equals(((TextView) detail.findViewById(R.id.hotel_detail_name)).getText().toString())
                && featured.getAdapter().getItemCount() > 0);
        return detail;
    }

    /** Whether the hotel's like button shows the given icon. */
    static boolean likeShows(HotelDetailActivity detail, int icon) {
        Drawable shown = ((ImageView) detail.findViewById(R.id.btn_like)).getDrawable();
        return shown != null && shown.getConstantState() == ContextCompat.getDrawable(detail, icon).getConstantState();
    }

    static int likes(JSONObject hotel, JSONObject customer) {
        return AppServer.get().store.table("mallFollow").where(f -> "Hotel".equals(f.getString("type"))
                && f.getIntValue("targetId") == hotel.getIntValue("id") && f.getIntValue("cid") == customer.getIntValue("id")).size();
    }

    @Test
    public void hotelLikesAreKeptForEachUser() {
        JSONObject hotel = hotel("白云宾馆");
        JSONObject first = login("13900000033", "小陈");
        HotelDetailActivity detail = openDetail(hotel);
        detail.findViewById(R.id.fl_like).performClick();
        waitFor("the like", () -> likes(hotel, first) == 1 && likeShows(detail, R.drawable.icon_liked));

        JSONObject second = login("13900000034", "小周");
        HotelDetailActivity other = openDetail(hotel);
        long end = System.currentTimeMillis() + 1000;
        waitFor("the other user's like state", () -> System.currentTimeMillis() > end);
        other.findViewById(R.id.fl_like).performClick();
        waitFor("the other user's like", () -> likes(hotel, second) == 1 && likeShows(other, R.drawable.icon_liked));
        other.findViewById(R.id.fl_like).performClick();
        waitFor("the other user's unlike", () -> likes(hotel, second) == 0);
        assertEquals(1, likes(hotel, first));
    }

    @Test
    public void hotelShowsItsHallAndThePanoramas() {
        JSONObject hotel = hotel("白天鹅宾馆");
        hotel.put("banquetHalls", JSONObject.parseArray("[{id:7,name:'金色大厅',floor:2,minTableCount:10,maxTableCount:40,fullView:true,slideImages:[{url:'hall.jpg'}]}]"));
        HotelDetailActivity detail = openDetail(hotel);
        assertEquals("白天鹅宾馆", ((TextView) detail.findViewById(R.id.hotel_detail_name)).getText().toString());
        assertEquals("1 间", ((TextView) detail.findViewById(R.id.hotel_detail_banquet_hall_count)).getText().toString());

        ListView halls = detail.findViewById(R.id.hotel_detail_hall_list);
        View row = halls.getAdapter().getView(0, null, halls);
        assertEquals("金色大厅", ((TextView) row.findViewById(R.id.banquethall_temp_name)).getText().toString());
        row.findViewById(R.id.tv_3d_preview).performClick();
        HotelPanoramaActivity panorama = follow(detail, HotelPanoramaActivity.class);
        assertEquals("金色大厅", panorama.getTitle().toString());
        assertTrue(panorama.getIntent().getDataString().contains("7"));

        halls.performItemClick(row, 0, 0);
        HotelBanquetHallActivity hall = follow(detail, HotelBanquetHallActivity.class);
        assertEquals("金色大厅", hall.getTitle().toString());
    }

    @Test
    public void hotelOfAnotherBusinessTypeOpensForASignedInUser() {
        login("13900000031", "小李");
        JSONObject hotel = hotel("流花宾馆");
        hotel.put("businessType", "partner");
        HotelDetailActivity detail = openDetail(hotel);
        long end = System.currentTimeMillis() + 1000;
        waitFor("the follow state", () -> System.currentTimeMillis() > end);
        assertNull(detail.findViewById(R.id.fl_like));
    }

    @Test
    public void venueVisitIsCheckedFilledAndBooked() {
        if (DalneLixApplicationLike.isLogin()) {
            AppSession.logout(RuntimeEnvironment.application, null);
            waitFor("logout", () -> !DalneLixApplicationLike.isLogin());
        }
        JSONObject hotel = hotel("花园酒店");
        HotelDetailActivity detail = openDetail(hotel);
        detail.findViewById(R.id.tv_book_watch_venue).performClick();
        HotelBookVenueActivity venue = follow(detail, HotelBookVenueActivity.class);
        venue.findViewById(R.id.hotel_book_venue_next).performClick();
        assertNull(Shadows.shadowOf(venue).peekNextStartedActivity());
        ((RadioButton) venue.findViewById(R.id.hotel_book_venue_time_weekend)).setChecked(true);
        venue.findViewById(R.id.hotel_book_venue_next).performClick();
        HotelBookFillActivity fill = follow(venue, HotelBookFillActivity.class);

        EditText name = fill.findViewById(R.id.et_name);
        EditText phone = fill.findViewById(R.id.et_phone);
        fill.findViewById(R.id.tv_commit).performClick();
        name.setText("小王");
        phone.setText("1390000");
        fill.findViewById(R.id.tv_commit).performClick();
        assertNull(Shadows.shadowOf(fill).peekNextStartedActivity());
        phone.setText("13900000021");
        fill.findViewById(R.id.tv_commit).performClick();
        HotelBookFinishActivity finish = follow(fill, HotelBookFinishActivity.class);
        waitFor("the order", () -> AppServer.get().store.table("order").first(o -> "小王".equals(o.getString("name"))
                && "周末".equals(o.getString("watchVenueTime")) && o.getIntValue("interestedHotelId1") == hotel.getIntValue("id")) != null);
        waitFor("the done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, finish.findViewById(R.id.ll_container).getVisibility());
    }

    @Test
    public void aBookedVisitIsSentOnceWhenTheScreenTurns() {
        login("13900000035", "小赵");
        HotelDetailActivity detail = openDetail(hotel("越秀宾馆"));
        detail.findViewById(R.id.tv_book_watch_venue).performClick();
        HotelBookVenueActivity venue = follow(detail, HotelBookVenueActivity.class);
        ((RadioButton) venue.findViewById(R.id.hotel_book_venue_time_weekend)).setChecked(true);
        venue.findViewById(R.id.hotel_book_venue_next).performClick();
        waitFor("the finish screen", () -> Shadows.shadowOf(venue).peekNextStartedActivity() != null);
        ActivityController<HotelBookFinishActivity> finish = Robolectric.buildActivity(HotelBookFinishActivity.class,
                Shadows.shadowOf(venue).getNextStartedActivity()).setup();
        waitFor("the order", () -> AppServer.get().store.table("order").first(o -> "小赵".equals(o.getString("name"))) != null);
        waitFor("the done dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        finish.recreate();
        waitFor("the success screen", () -> finish.get().findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        assertEquals(1, AppServer.get().store.table("order").where(o -> "小赵".equals(o.getString("name"))).size());
    }

    @Test
    public void scheduleNeedsADateTakesAtMostThreeAndIsSentForASignedInUser() {
        login("13900000032", "小张");
        JSONObject hotel = hotel("珠江宾馆");
        HotelDetailActivity detail = openDetail(hotel);
        detail.findViewById(R.id.tv_book_schedule).performClick();
        HotelBookScheduleActivity schedule = follow(detail, HotelBookScheduleActivity.class);
        schedule.findViewById(R.id.hotel_book_schedule_next).performClick();
        assertNull(Shadows.shadowOf(schedule).peekNextStartedActivity());
        ViewGroup calendar = schedule.findViewById(R.id.hotel_book_schedule_calendar);
        ViewGroup nextMonth = (ViewGroup) ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(1);
        for (int day = 1; day <= 4; day++) {
            nextMonth.getChildAt(day).performClick();
        }
        assertFalse(nextMonth.getChildAt(4).isSelected());
        schedule.findViewById(R.id.hotel_book_schedule_next).performClick();
        follow(schedule, HotelBookFinishActivity.class);
        waitFor("the order", () -> AppServer.get().store.table("order").first(o -> "小张".equals(o.getString("name"))
                && "13900000032".equals(o.getString("mobile")) && o.get("chosenDate3") != null
                && "酒店详情档期查询".equals(o.getString("entrance"))) != null);
    }

    @Test
    public void aScheduledDateIsSentAsThatDayAtMidnight() {
        // The local clock is put at 15 o'clock, the afternoon, when the calendar is built.
        TimeZone zone = TimeZone.getDefault();
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
        try {
            login("13900000037", "小吴");
            HotelDetailActivity detail = openDetail(hotel("流花宾馆"));
            detail.findViewById(R.id.tv_book_schedule).performClick();
            HotelBookScheduleActivity schedule = follow(detail, HotelBookScheduleActivity.class);
            ViewGroup calendar = schedule.findViewById(R.id.hotel_book_schedule_calendar);
            ViewGroup nextMonth = (ViewGroup) ((ViewGroup) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0)).getChildAt(1);
            nextMonth.getChildAt(1).performClick();
            schedule.findViewById(R.id.hotel_book_schedule_next).performClick();
            follow(schedule, HotelBookFinishActivity.class);
            waitFor("the order", () -> AppServer.get().store.table("order").first(o -> "小吴".equals(o.getString("name"))
                    && o.get("chosenDate1") != null) != null);
            Calendar sent = Calendar.getInstance();
            sent.setTime(AppServer.get().store.table("order").first(o -> "小吴".equals(o.getString("name"))).getDate("chosenDate1"));
            assertEquals(0, sent.get(Calendar.HOUR_OF_DAY));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    static String textIn(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(' ').append(textIn(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    @Test
    public void theHotelsOffersShowWithTheExclusiveOneApart() {
        JSONObject hotel = hotel("东方宾馆");
        insert("specialOffer", "{hotelId:" + hotel.getIntValue("id") + ",name:'冬季特惠',tags:[{tagName:'香槟塔',tagCategory:'given'}]}");
        insert("specialOffer", "{hotelId:" + hotel.getIntValue("id") + ",name:'独家礼遇',exclusive:true,tags:[{tagName:'婚车接送',tagCategory:'given'}]}");
        HotelDetailActivity detail = openDetail(hotel);
        detail.findViewById(R.id.hotel_detail_info_discount_layout).performClick();
        HotelServiceActivity service = follow(detail, HotelServiceActivity.class);
        ViewPager pages = service.findViewById(R.id.viewpager);
        waitFor("the offers", () -> pages.getAdapter() != null);
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(2, false);
        assertTrue(textIn(pages).contains("冬季特惠") && textIn(pages).contains("香槟塔") && !textIn(pages).contains("独家礼遇"));
        pages.setCurrentItem(3, false);
        assertTrue(textIn(pages).contains("婚车接送"));
    }
}
