/*
 * Almanac calendar that shows, for each day, the lunar date and the lists of recommended (yi) and
 * avoided (ji) activities, and can submit a booking order for the selected date. Day data comes
 * from bundled asset files, one JSON array per month named "yyyy-MM.js", loaded on demand and
 * cached per month. findLuckyDay serves both the calendar adapter (highlights and labels) and
 * selectDate, which refreshes the detail views. Dates come from the calendar pager, from the date
 * picker opened by tapping the title, or from the Today menu item, and only days from today
 * through the end of 2027 are allowed. Booking requires login; a user who is not logged in goes
 * through LoginActivity, and the order is submitted on its OK result.
 */
package com.selnoto.android.ui.tool;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DateUtils;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.android.model.LuckyDay_n;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.calendar.CalendarAdapter;
import com.selnoto.android.widget.calendar.CalendarMonthPager;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniOrder;

import okhttp3.Call;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuckyDayActivity_n extends ToolbarActivity implements View.OnClickListener {

    /**
     * Activity name that is coloured in the yi text and that marks highlighted days on the
     * calendar.
     */
    private static final String marriageKeyword = "嫁娶";
    private static final int REQUEST_LOGIN = 0;

    private Calendar today;
    private Calendar minDate;
    private Calendar maxDate;
    private Calendar selectedDate; // 当前选中的日期

    private CalendarMonthPager calendarPager;
    private TextView dateView;
    private TextView monthView;
    private TextView dayInfoView;
    private TextView lunarView;
    private TextView yiView;
    private TextView jiView;
    private TextView bookView;

    private LuckyDayCalendarAdapter calendarAdapter;
    /**
     * Keyed by DateUtils.formatYearMonth. A month whose asset failed to load is stored as null, so
     * its asset is not read again.
     */
    private Map<String, List<LuckyDay_n>> luckyDayCache;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_luckyday_n);
        setTitle("黄道吉日");
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lucky_day, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_today:
                // Moves the pager to today's month and then refreshes the details, the same
                // two-step order used after the date picker.
                calendarPager.setCalendar(today);
                selectDate(today);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        luckyDayCache = new HashMap<>();
        calendarAdapter = new LuckyDayCalendarAdapter();

        today = Calendar.getInstance();
        // DateUtils.setToMinimum resets the listed time fields of today. minDate sits one
        // millisecond earlier so that the strict after() test in isSelectable still admits today.
        DateUtils.setToMinimum(today, Calendar.HOUR, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        today.set(Calendar.HOUR_OF_DAY, 0);
        minDate = (Calendar) today.clone();
        minDate.add(Calendar.MILLISECOND, -1);

        maxDate = Calendar.getInstance();
        // maxDate ends up one day after 31 December 2027 and keeps the current time of day, so the
        // strict before() test admits the last day of 2027, the last year of the bundled data.
        maxDate.set(Calendar.YEAR, 2027); // 可选日期截止到 2027年12月31日
        maxDate.set(Calendar.DAY_OF_YEAR, maxDate.getActualMaximum(Calendar.DAY_OF_YEAR));
        maxDate.add(Calendar.DATE, 1);

        loadingDialog = new LoadingDialog(this);

        calendarPager = (CalendarMonthPager) findView(R.id.tool_luckyday_calendar);
        dateView = (TextView) findView(R.id.tv_date);
        monthView = (TextView) findView(R.id.tv_month);
        dayInfoView = (TextView) findView(R.id.tv_day_info);
        lunarView = (TextView) findView(R.id.tv_lunar);
        yiView = (TextView) findView(R.id.tv_yi);
        jiView = (TextView) findView(R.id.tv_ji);
        bookView = (TextView) findView(R.id.tv_book);

        MiniCity currentCity = CityManager.getCurrentCity();
        // The booking entry is shown only when the current city's hotel business is direct; a
        // missing city or a missing business hides it.
        if (currentCity != null && currentCity.getHotelBusiness() != null
                && currentCity.getHotelBusiness() == MiniCity.Business.direct) {
            bookView.setVisibility(View.VISIBLE);
        } else {
            bookView.setVisibility(View.GONE);
        }

        // The title also opens the date picker, and a down arrow marks it.
        ViewUtils.setRightDrawable(getTitleView(), R.drawable.icon_arrow_down);
        getTitleView().setCompoundDrawablePadding(DensityUtil.dpToPx(this, 10.0F));
        getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        calendarPager.setCalendarAdapter(calendarAdapter);

        // Initially the pager shows today's month and the details show today.
        calendarPager.setCalendar(today);
        selectDate(today);
    }

    private void showDatePicker() {
        // The date-set listener is null; the chosen date is read from the picker when the positive
        // button is pressed.
        final DatePickerDialog dialog = new DatePickerDialog(this, null, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DATE));
        dialog.getDatePicker().setMinDate(today.getTimeInMillis());
        Calendar copyMaxDate = (Calendar) maxDate.clone();
        // The picker's maximum is inclusive, so it is given the last allowed day rather than the
        // exclusive maxDate.
        copyMaxDate.add(Calendar.DATE, -1);
        dialog.getDatePicker().setMaxDate(copyMaxDate.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DatePicker datePicker = dialog.getDatePicker();
                int year = datePicker.getYear();
                int monthOfYear = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                // The Calendar built from the picked year, month and day keeps the current time of
                // day. It still goes through isSelectable, and an out-of-range date shows the same
                // toast as tapping an unselectable day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if (calendarAdapter.isSelectable(calendar)) {
                    calendarPager.setCalendar(calendar);
                    selectDate(calendar);
                } else {
                    calendarAdapter.onUnselectableClick(calendar);
                }
            }
        });
        dialog.show();
    }

    private LuckyDay_n findLuckyDay(Calendar calendar) {
        List<LuckyDay_n> luckyDays = getLuckyDays(calendar);
        int date = calendar.get(Calendar.DATE);
        // Each month list is taken to hold one entry per day in order, so day N is at index N-1.
        // For example, 15 March reads index 14 of the March list. A missing month or a list that
        // is too short gives null.
        if (luckyDays != null && luckyDays.size() >= date) {
            return luckyDays.get(date - 1);
        }
        return null;
    }

    private List<LuckyDay_n> getLuckyDays(Calendar calendar) {
        String key = DateUtils.formatYearMonth(calendar);
        List<LuckyDay_n> luckyDays;
        if (luckyDayCache.containsKey(key)) {
            luckyDays = luckyDayCache.get(key);
        } else {
            // The result, null included, is cached, so each month's asset is read at most once
            // while this Activity lives.
            luckyDays = loadLuckyDays(calendar);
            luckyDayCache.put(key, luckyDays);
        }
        return luckyDays;
    }

    private List<LuckyDay_n> loadLuckyDays(Calendar calendar) {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM");
        // For example, any date in March 2019 reads the asset "2019-03.js".
        String jsFile = dateformat.format(calendar.getTime()) + ".js";
        List<LuckyDay_n> luckyDays = null;
        InputStream in = null;
        try {
            in = getResources().getAssets().open(jsFile);
            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset. fastjson then parses them into LuckyDay_n objects, and an
            // IOException leaves the result null.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            String jsonStr = new String(bytes);
            luckyDays = JSON.parseArray(jsonStr, LuckyDay_n.class);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(in);
        }
        return luckyDays;
    }

    private void selectDate(Calendar calendar) {
        // Stored as a clone, so later changes to the caller's Calendar do not move the date the
        // picker opens on.
        selectedDate = (Calendar) calendar.clone();
        LuckyDay_n luckyDay = findLuckyDay(calendar);
        updateDisplay(calendar, luckyDay);
    }

    private void updateDisplay(Calendar calendar, LuckyDay_n luckyDay) {
        // The title combines DateUtils.chineseMonthName with the four-digit year, for example the
        // month name followed by "月 2019".
        setTitle(String.format("%s月 %tY", DateUtils.chineseMonthName(calendar), calendar.getTime()));
        dateView.setText("" + calendar.get(Calendar.DATE));
        monthView.setText(String.format("%1$tY年%1$tm月", calendar.getTime()));
        dayInfoView.setText("");
        dayInfoView.append(String.format("%ta  ", calendar.getTime()));
        // Whole days between the selected date and today, truncated by integer division. For
        // example, 259,200,000 ms gives 3, shown as "3天后", and 0 shows "今天".
        long days = (calendar.getTimeInMillis() - today.getTimeInMillis()) / 1000 / 60 / 60 / 24;
        dayInfoView.append(days == 0 ? "今天" : String.format("%d天后", days));
        if (luckyDay != null) {
            lunarView.setText(luckyDay.nongli);
            // Items are separated by spaces; at most nine are tried first, and the list is then
            // trimmed until it fits on one line.
            showYiItems(luckyDay.yi.split(" "), 9);
            showJiItems(luckyDay.ji.split(" "), 9);
        } else {
            lunarView.setText("");
            yiView.setText("");
            jiView.setText("");
        }
    }

    /**
     * Shows up to num items joined by single spaces and colours the first occurrence of the
     * marriage keyword. After layout it checks the line count: if the text wraps onto two or more
     * lines, it splits what is shown and calls itself with one item fewer. This repeats until the
     * text fits on one line or num falls below zero.
     */
    private void showYiItems(String[] items, final int num) {
        if (num < 0) {
            return;
        }
        int length = Math.min(items.length, num);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                builder.append(" ");
            }
            builder.append(items[i]);
        }
        String content = builder.toString();
        Spannable sp = new SpannableString(content);
        // 为嫁娶变色
        int index = content.indexOf(marriageKeyword);
        if (index != -1) {
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_main_color)), index, index + marriageKeyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        yiView.setText(sp);
        yiView.post(new Runnable() {
            @Override
            public void run() {
                // Runs in a posted Runnable because the line count is known only after the new
                // text has been laid out.
                if (yiView.getLineCount() < 2) {
                    return;
                }
                String[] items = yiView.getText().toString().split(" ");
                showYiItems(items, items.length - 1);
            }
        });
    }

    /**
     * Fits the ji list onto one line the same way as showYiItems, without colouring any keyword.
     */
    private void showJiItems(String[] items, final int num) {
        if (num < 0) {
            return;
        }
        int length = Math.min(items.length, num);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i != 0) {
                builder.append(" ");
            }
            builder.append(items[i]);
        }
        jiView.setText(builder.toString());
        jiView.post(new Runnable() {
            @Override
            public void run() {
                if (jiView.getLineCount() < 2) {
                    return;
                }
                String[] items = jiView.getText().toString().split(" ");
                showJiItems(items, items.length - 1);
            }
        });
    }

    private class LuckyDayCalendarAdapter extends CalendarAdapter {
        @Override
        public boolean isAuspicious(Calendar calendar) {
            LuckyDay_n luckyDay = findLuckyDay(calendar);
            return luckyDay != null && luckyDay.yi.contains("嫁娶");
        }

        @Override
        public String getLabel(Calendar calendar) {
            LuckyDay_n luckyDay = findLuckyDay(calendar);
            // A day with a non-blank jieri field is labelled with its first two characters; other
            // days get no label.
            if (luckyDay != null && !TextUtils.isEmpty(luckyDay.jieri.trim())) {
                return luckyDay.jieri.substring(0, 2);
            }
            return null;
        }

        @Override
        public boolean isSelectable(Calendar calendar) {
            // Both ends are strict, relying on minDate and maxDate sitting just outside the
            // allowed range.
            return calendar.after(minDate) && calendar.before(maxDate);
        }

        @Override
        public void onSelect(Calendar calendar) {
            selectDate(calendar);
        }

        @Override
        public void onUnselectableClick(Calendar calendar) {
            // Shown for taps on out-of-range days and also for out-of-range dates chosen in the
            // picker.
            CustomToast.show(LuckyDayActivity_n.this, "过去的就让她过去吧");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_book:
                // A logged-in user books at once; otherwise login starts for a result, and
                // onActivityResult completes the booking.
                if (DalneLixApplicationLike.isLogin()) {
                    submitBooking();
                } else {
                    LoginActivity.startForResult(this, "工具-黄道吉日", REQUEST_LOGIN);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
            submitBooking();
        }
    }

    private void submitBooking() {
        // The date comes from the pager's own selection rather than from selectedDate.
        Calendar calendar = calendarPager.getSelectCalendar();
        MiniOrder order = new MiniOrder();
        // The order carries the user id, interested hotel id 0, fixed source and entrance tags,
        // and the chosen date; the user's mobile number is sent as a separate request parameter.
        order.setCid(DalneLixApplicationLike.user.getId());
        order.setInterestedHotelId1(0);
        order.setSource("Android");
        order.setEntrance("吉日查询");
        order.setChosenDate(calendar.getTime());
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile", DalneLixApplicationLike.user.getMobile());
        HttpClient.getInstance().post(
                ApiUrls.orderUrl,
                order,
                params,
                new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean booleanResult) {
                        // True shows the confirmation dialog and false shows a failure toast. The
                        // loading dialog is dismissed on this path and on the failure callback
                        // alike.
                        if (booleanResult) {
                            new HotelBookFinishDialog(LuckyDayActivity_n.this).show();
                        } else {
                            CustomToast.makeText(LuckyDayActivity_n.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call call, Exception exception) {
                        loadingDialog.dismiss();
                    }
                }
        );
    }
}
