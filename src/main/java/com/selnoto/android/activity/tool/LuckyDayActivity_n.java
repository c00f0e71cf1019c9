/*
 * Shows a wedding almanac calendar: each day's lunar date, suitable and unsuitable activities, and
 * a marker for days whose suitable list includes marriage. Day data comes from bundled asset
 * files, one JSON array per month, parsed on first use and cached by year-month. The calendar
 * pager, the title's date picker and the "today" menu item all end in selectDate, which stores the
 * date and fills the detail text views. The booking view requires login, either directly or after
 * LoginActivity returns, and then posts an order for the pager's selected date.
 */
package com.selnoto.android.activity.tool;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.util.DateUtil;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.OrderSuccessDialog;
import com.selnoto.android.model.LuckyDay_n;
import com.selnoto.android.widget.calendar.CalendarAdapter;
import com.selnoto.android.ui.calendar.CalendarMonthPager;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniOrder;
import com.selnoto.android.common.util.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具 黄道吉日
 */
public class LuckyDayActivity_n extends BaseActivity3 implements View.OnClickListener {

    /**
     * Request code passed to LoginActivity and matched in onActivityResult to resume the booking.
     */
    private static final int REQUEST_LOGIN = 0;   //登陆

    /**
     * Searched for in a day's yi text, both to flag marriage days in the calendar and to colour
     * that word in the detail view.
     */
    private static final String MARRIAGE_TAG = "嫁娶";

    private CalendarMonthPager calendarPager;
    private TextView dateText;
    private TextView monthText;
    private TextView dayInfoText;
    private TextView lunarText;
    private TextView yiText;
    private TextView jiText;
    private TextView bookText;

    /**
     * Month lists keyed by DateUtil.formatYearMonth; a month whose asset failed to load is stored
     * as null, so containsKey stops it from being read again.
     */
    private Map<String, List<LuckyDay_n>> luckyDaysCache;
    private LuckyDayCalendarAdapter calendarAdapter;

    /**
     * today is the lower bound and the base of the day count; min and max are exclusive bounds for
     * isSelectable; selectedDate is the date shown in the detail views and in the picker.
     */
    private Calendar today;
    private Calendar minSelectable;
    private Calendar maxSelectable;
    private Calendar selectedDate;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_luckyday_n);
        setTitle("黄道吉日");
        initView();
        EventTracker.onEvent(this,"进入黄道吉日");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lucky_day, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_today:
                calendarPager.refreshMonth(today);
                selectDate(today);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initView() {
        luckyDaysCache = new HashMap<>();
        calendarAdapter = new LuckyDayCalendarAdapter();
        today = Calendar.getInstance();
        // Clears today's time fields so it can be compared with picked dates and used for the day
        // count in showDay.
        DateUtil.clearFields(today, Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        today.set(Calendar.HOUR_OF_DAY, 0);
        minSelectable = (Calendar) today.clone();
        // isSelectable uses a strict after(), so moving the bound back one millisecond keeps today
        // selectable.
        minSelectable.add(Calendar.MILLISECOND, -1);
        maxSelectable = Calendar.getInstance();
        // Moves to the last day of 2027, the last year of the bundled month data, and then one day
        // on, e.g. 31 Dec becomes 1 Jan of the next year; with the strict before() the last
        // selectable day is 31 Dec.
        maxSelectable.set(Calendar.YEAR, 2027);
        maxSelectable.set(Calendar.DAY_OF_YEAR, maxSelectable.getActualMaximum(Calendar.DAY_OF_YEAR));
        maxSelectable.add(Calendar.DAY_OF_MONTH, 1);
        loadingDialog = new LoadingDialog(this);

        calendarPager = $(R.id.tool_luckyday_calendar);
        dateText = $(R.id.tv_date);
        monthText = $(R.id.tv_month);
        dayInfoText = $(R.id.tv_day_info);
        lunarText = $(R.id.tv_lunar);
        yiText = $(R.id.tv_yi);
        jiText = $(R.id.tv_ji);
        bookText = $(R.id.tv_book);

        MiniCity city = CityHelper.getCurrentCity();
        // The booking view is shown only when the current city's hotel business is direct; a null
        // city or business hides it.
        if (city != null && city.getHotelBusiness() != null && city.getHotelBusiness() == MiniCity.Business.direct) {
            bookText.setVisibility(View.VISIBLE);
        } else {
            bookText.setVisibility(View.GONE);
        }

        // The title gets a down arrow and opens the date picker when tapped.
        ViewUtils.setRightDrawable(getTitleTV(), R.drawable.icon_arrow_down);
        getTitleTV().setCompoundDrawablePadding(DensityUtil.dp2px(this, 10.0F));
        getTitleTV().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        // The adapter must be set before refreshMonth so the cells can query it, and selectDate
        // must run here so selectedDate is set before the title can open the picker.
        calendarPager.setCalendarAdapter(calendarAdapter);
        calendarPager.refreshMonth(today);
        selectDate(today);
    }

    private void showDatePicker() {
        // The date-set listener is null because the positive button is replaced below and reads
        // the picker directly; the dialog opens on selectedDate.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
        Calendar maxCalendar = (Calendar) maxSelectable.clone();
        // The picker's max is inclusive, so it is set one day before the exclusive maxSelectable,
        // i.e. the last selectable day.
        maxCalendar.add(Calendar.DAY_OF_MONTH, -1);
        datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // Keeps the current time of day, which is later than minSelectable when today is
                // picked, so isSelectable accepts it.
                Calendar selectDate = Calendar.getInstance();
                selectDate.set(Calendar.YEAR, year);
                selectDate.set(Calendar.MONTH, month);
                selectDate.set(Calendar.DAY_OF_MONTH, day);

                // Re-checked with the adapter's own bounds; a rejected date gets the same toast as
                // tapping a disabled cell.
                if (calendarAdapter.isSelectable(selectDate)) {
                    calendarPager.refreshMonth(selectDate);
                    selectDate(selectDate);
                } else {
                    calendarAdapter.onDisabledDateClick(selectDate);
                }
            }
        });
        datePickerDialog.show();
    }

    /**
     * Supplies the pager with per-day flags and labels; every query goes through getLuckyDay, so
     * the first query for a month loads that month's asset.
     */
    private class LuckyDayCalendarAdapter extends CalendarAdapter {

        @Override
        public boolean isMarriageDay(Calendar calendar) {
            LuckyDay_n luckyDay = getLuckyDay(calendar);
            // A substring match on the space-separated yi text.
            return luckyDay != null && luckyDay.yi.contains(MARRIAGE_TAG);
        }

        @Override
        public String getFestivalName(Calendar calendar) {
            LuckyDay_n luckyDay = getLuckyDay(calendar);
            // A non-blank jieri is cut to its first two characters for the cell label; blank or
            // missing data gives no label.
            return luckyDay != null && !TextUtils.isEmpty(luckyDay.jieri.trim()) ? luckyDay.jieri.substring(0, 2) : null;
        }

        @Override
        public boolean isSelectable(Calendar calendar) {
            // Both bounds are exclusive: from today through the last day before maxSelectable.
            return calendar.after(minSelectable) && calendar.before(maxSelectable);
        }

        @Override
        public void onDateSelected(Calendar date) {
            selectDate(date);
        }

        @Override
        public void onDisabledDateClick(Calendar date) {
            ToastUtil.showToast(LuckyDayActivity_n.this, "过去的就让她过去吧");
        }

    }

    /**
     * The month list is indexed by day of month minus one, e.g. the 15th reads index 14; a missing
     * list, or one shorter than the day, gives null.
     */
    private LuckyDay_n getLuckyDay(Calendar calendar) {
        LuckyDay_n luckyDay = null;
        List<LuckyDay_n> luckyDays = getLuckyDaysForMonth(calendar);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (luckyDays != null && luckyDays.size() >= day) {
            luckyDay = luckyDays.get(day - 1);
        }
        return luckyDay;
    }

    private List<LuckyDay_n> getLuckyDaysForMonth(Calendar calendar) {
        List<LuckyDay_n> luckyDays;
        // Calendars in the same month share one key, so they share one load.
        String key = DateUtil.formatYearMonth(calendar);
        if (luckyDaysCache.containsKey(key)) {
            luckyDays = luckyDaysCache.get(key);
        } else {
            luckyDays = loadLuckyDays(calendar);
            // Cached even when null, so a missing asset is tried only once per activity.
            luckyDaysCache.put(key, luckyDays);
        }
        return luckyDays;
    }

    private List<LuckyDay_n> loadLuckyDays(Calendar calendar) {
        List<LuckyDay_n> luckyDays = null;
        // e.g. a date in March 2019 reads the asset "2019-03.js".
        String fileName = new SimpleDateFormat("yyyy-MM").format(calendar.getTime()) + ".js";
        InputStream is = null;
        try {
            is = getResources().getAssets().open(fileName);
            // available() sets the buffer size and a single read fills it.
            int length = is.available();//获取文件的字节个数
            byte[] buffer = new byte[length];
            is.read(buffer);
            String json = new String(buffer);
            luckyDays = JSON.parseArray(json, LuckyDay_n.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(is);
        }
        return luckyDays;
    }

    private void selectDate(Calendar calendar) {
        // Stored as a copy so later changes to the caller's Calendar do not move selectedDate.
        this.selectedDate = (Calendar) calendar.clone();
        LuckyDay_n luckyDay = getLuckyDay(calendar);
        showDay(calendar, luckyDay);
    }

    private void showDay(Calendar calendar, LuckyDay_n luckyDay) {
        setTitle(String.format("%s月 %tY", DateUtil.getMonthText(calendar), calendar.getTime()));
        dateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        monthText.setText(String.format("%1$tY年%1$tm月", calendar.getTime()));
        dayInfoText.setText("");
        dayInfoText.append(String.format("%ta  ", calendar.getTime()));
        // Whole days after today, rounded down by integer division: a date 3 days and some hours
        // ahead gives 259200000 ms or more, divided by 86400000 gives 3, shown as "3天后"; 0 shows
        // "今天".
        int day = (int) ((calendar.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60 / 60 / 24);
        dayInfoText.append(day == 0 ? "今天" : String.format("%d天后", day));

        if (luckyDay != null) {
            lunarText.setText(luckyDay.nongli);
            String[] yiArray = luckyDay.yi.split(" ");
            // Both lists start with at most nine items, which showYi and showJi cut further until
            // they fit on one line.
            showYi(yiArray, 9);
            String[] jiArray = luckyDay.ji.split(" ");
            showJi(jiArray, 9);
        } else {
            lunarText.setText("");
            yiText.setText("");
            jiText.setText("");
        }
    }

    /**
     * Joins up to number items with single spaces and colours the first marriage tag; after
     * layout, if the text wraps, it calls itself with one item fewer. E.g. nine items on two lines
     * become eight, and so on until a single line remains.
     */
    private void showYi(String[] yiArray, int number) {
        // Stops the shrinking before a negative count reaches Math.min and the loop.
        if (number < 0) {
            return;
        }
        int len = Math.min(yiArray.length, number);
        StringBuilder displayBuilder = new StringBuilder();
        String divider = " ";
        for (int i = 0; i < len; i++) {
            if (i != 0) {
                displayBuilder.append(divider);
            }
            displayBuilder.append(yiArray[i]);
        }
        String display = displayBuilder.toString();
        Spannable spannable = new SpannableString(display);
        int start = display.indexOf(MARRIAGE_TAG);
        if (start != -1) {
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), start, start + MARRIAGE_TAG.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        yiText.setText(spannable);
        // 超过一行时去掉最后一项再显示
        yiText.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the post, once the new text has been laid out, so getLineCount counts
                // its real lines; the next call re-splits the shown text, not the original array.
                if (yiText.getLineCount() >= 2) {
                    String yi = yiText.getText().toString();
                    String[] yiArray = yi.split(divider);
                    showYi(yiArray, yiArray.length - 1);
                }
            }
        });
    }

    /**
     * Shortens the ji list in the same way as showYi, without any highlighting.
     */
    private void showJi(String[] jiArray, int number) {
        if (number < 0) {
            return;
        }
        int len = Math.min(jiArray.length, number);
        StringBuilder displayBuilder = new StringBuilder();
        String divider = " ";

        for (int i = 0; i < len; i++) {
            if (i != 0) {
                displayBuilder.append(divider);
            }
            displayBuilder.append(jiArray[i]);
        }

        jiText.setText(displayBuilder.toString());
        // 超过一行时去掉最后一项再显示
        jiText.post(new Runnable() {
            @Override
            public void run() {
                if (jiText.getLineCount() >= 2) {
                    String ji = jiText.getText().toString();
                    String[] jiArray = ji.split(divider);
                    showJi(jiArray, jiArray.length - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the booking view is handled; a logged-out user is sent to log in first.
            case R.id.tv_book:
                if (DalneLixApplicationLike.isLogin()) {
                    submitBooking();
                } else {
                    // Booking resumes in onActivityResult only when login returns RESULT_OK.
                    LoginActivity.startForResult(this, "工具-黄道吉日", REQUEST_LOGIN);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    submitBooking();
                }
                break;
        }
    }

    private void submitBooking() {
        // The date comes from the pager's own selection, not from the selectedDate field.
        Calendar calendar = calendarPager.getSelectCalendar();
        MiniOrder miniOrder = new MiniOrder();
        miniOrder.setCid(DalneLixApplicationLike.user.getId());
        miniOrder.setInterestedHotelId1(0);
        miniOrder.setSource("Android");
        miniOrder.setEntrance("吉日查询");
        miniOrder.setChosenDate(calendar.getTime());
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", DalneLixApplicationLike.user.getMobile());
        // Posts the order with the user's mobile as an extra parameter; the response is parsed as
        // a Boolean for success or failure.
        ApiClient.post("/order", miniOrder, params, new ApiCallback(Boolean.class) {
            @Override
            public void onResponse(Object response) {
                onSubmitResult((Boolean) response);
            }

            @Override
            public void onRequestFinished() {
                // Closes the loading dialog when the request ends, whatever the outcome.
                loadingDialog.dismiss();
            }

            public void onSubmitResult(Boolean isSuccess) {
                if (isSuccess) {
                    new OrderSuccessDialog(LuckyDayActivity_n.this).show();
                } else {
                    ToastUtil.makeText(LuckyDayActivity_n.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
                loadingDialog.dismiss();
            }
        });
        // The tracking event is recorded as soon as the request is sent, before any response.
        EventTracker.onEventWithAttribute(this, "档期", "类型", "黄道吉日");
    }
}
