/*
 * Shows almanac details for a chosen day, and lets a logged-in user in a city with direct hotel
 * business submit an order for that date. Month data is read from a bundled asset, one file per
 * month, into the days list with one LuckyDay per JSON entry. setMessage then fills the text views
 * from the entry for the selected day of month. Tapping a calendar day stores selectedDate,
 * reloads the list only when the month changes, and redraws the views. The search button sends the
 * user through login if needed, then determine posts a MiniOrder and shows a confirmation dialog
 * when the server answers true.
 */
package com.selnoto.android.activity.tool;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.Toaster;
import com.prireno.R;
import com.selnoto.android.DalneLixApplication;
import com.selnoto.android.activity.ToolbarBaseActivity;
import com.selnoto.android.activity.personal.LoginActivity;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.model.LuckyDay;
import com.selnoto.android.tool.AppClient;
import com.selnoto.android.tool.CityUtil;
import com.selnoto.android.tool.ZhugeUtil;
import com.selnoto.android.ui.CalendarView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniOrder;
import com.selnoto.android.common.util.IoUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import cz.msebera.android.httpclient.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黄道吉日
 */
public class LuckyDayActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private CalendarView calendar;
    private TextView day;
    private TextView date;
    private TextView should;
    private TextView festival;
    private TextView constellation;
    private TextView flower;
    private ImageView shouldIcon;
    private TextView festivalIcon;
    /**
     * Parsed entries of the month currently shown. The list is reused and cleared on each load,
     * and stays empty when the asset cannot be read or parsed.
     */
    private List<LuckyDay> days;
    /**
     * Selected day as yyyy-MM-dd. Its first seven characters give the loaded month, so it must be
     * set before the first calendar tap, which initView does.
     */
    private String dateString;
    private TextView search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_luckyday);
        setTitle("黄道吉日");
        initView();
        ZhugeUtil.track(this, "进入黄道吉日");
    }

    private void initView() {
        calendar = (CalendarView) findViewById(R.id.tool_luckyday_calendar);
        calendar.setShowLuckyDay(true);
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void OnItemClick(Date date) {
                // 用于搜索
                selectedDate = date;
                // Compares the yyyy-MM prefix of the loaded month with the tapped date's month. A
                // tap in the following month differs, so that month's asset is loaded before
                // setMessage indexes into days.
                String temp = dateString.substring(0, 7);
                Date selectedMonthDate = date;
                if (!temp.equals(new SimpleDateFormat("yyyy-MM").format(selectedMonthDate))) {
                    getDays(selectedMonthDate);
                }
                dateString = new SimpleDateFormat("yyyy-MM-dd").format(date);
                String currentDay = new SimpleDateFormat("dd").format(date);
                day.setText(currentDay);
                // The "dd" text is parsed to an int, so "07" becomes 7, the 1-based position of
                // the day in days.
                setMessage(Integer.parseInt(currentDay));
            }
        });

        day = (TextView) findViewById(R.id.tool_luckyday_day);
        festivalIcon = (TextView) findViewById(R.id.tool_luckyday_festival_icon);
        shouldIcon = (ImageView) findViewById(R.id.tool_luckyday_should_icon);
        date = (TextView) findViewById(R.id.tool_luckyday_date);
        should = (TextView) findViewById(R.id.tool_luckyday_should);
        festival = (TextView) findViewById(R.id.tool_luckyday_festival);
        constellation = (TextView) findViewById(R.id.tool_luckyday_constellation);
        flower = (TextView) findViewById(R.id.tool_luckyday_flower);

        search = (TextView) findViewById(R.id.tool_luckyday_search);
        search.setOnClickListener(this);
        MiniCity city = CityUtil.getCity();
        // The search entry is shown only when the current city's hotel business is direct. A null
        // city or null business hides it.
        if (city != null && city.getHotelBusiness() != null && city.getHotelBusiness() == MiniCity.Business.direct) {
            search.setVisibility(View.VISIBLE);
        } else {
            search.setVisibility(View.GONE);
        }

        Date today = new Date();
        // Loads today's month first so setMessage below finds entries. getDays also creates
        // loadingDialog, which determine later shows.
        getDays(today);
        dateString = new SimpleDateFormat("yyyy-MM-dd").format(today);
        String currentDay = new SimpleDateFormat("dd").format(today);
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/MYRIAD-SARAY.TTF");
        day.setTypeface(tf);
        day.setText(currentDay);
        setMessage(Integer.parseInt(currentDay));
    }

    private void getDays(Date date) {
        if (days == null) {
            days = new ArrayList<LuckyDay>();
        } else {
            days.clear();
        }
        // Starts as an empty array, so if the asset is missing or malformed the loop below adds
        // nothing and setMessage blanks the views.
        JSONArray month = new JSONArray();
        InputStream in = null;
        try {
            String temp = new SimpleDateFormat("yyyy-MM").format(date);
            // The asset name is the month plus ".js". Its JSON object holds a "detail" array with
            // one element per day.
            String fileName = temp + ".js";
            in = getResources().getAssets().open(fileName);
            int lenght = in.available();
            // The buffer is sized from available() and filled by a single read call before being
            // decoded as UTF-8.
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            String result = EncodingUtils.getString(buffer, "UTF-8");
            JSONObject json = new JSONObject(result);
            month = json.getJSONArray("detail");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtil.closeQuietly(in);
        }

        // Each field is read in its own try block, so a missing key leaves only that field unset.
        // The entry is still added, which keeps list position equal to day of month minus one.
        for (int i = 0; i < month.length(); i++) {
            LuckyDay day1 = new LuckyDay();
            try {
                String gongli = month.getJSONObject(i).getString("gongli");
                // Stores the gongli string without its first two characters.
                day1.setGregorianCalendar(gongli.substring(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String item = month.getJSONObject(i).getString("nongli");
                // A well-formed nongli string splits on spaces into exactly three parts: lunar
                // date, weekday and constellation.
                String[] message = item.split(" ");

                // Otherwise the three parts are rebuilt. The constellation is the second
                // space-separated token, the lunar date is everything before "星期", and the weekday
                // is "星期" plus the next character, three characters in all.
                if (message.length != 3) {
                    message = new String[3];
                    message[2] = item.split(" ")[1];
                    int index = item.indexOf("星期");
                    message[0] = item.substring(0, index);
                    message[1] = item.substring(index, index + 3);
                }
                day1.setLunarCalendar(message[0]);
                day1.setDayOfWeek(message[1]);
                day1.setConstellation(message[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                day1.setThings(month.getJSONObject(i).getString("yi"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                day1.setFestival(month.getJSONObject(i).getString("jieri"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                day1.setFlower(month.getJSONObject(i).getString("hua"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            days.add(day1);

        }
        // A new LoadingDialog is created on every month load. determine shows and dismisses
        // whichever one is current.
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * index is a day of month counting from 1, and entry index - 1 is displayed. With an empty
     * list, every view is cleared and both icons are hidden.
     */
    private void setMessage(int index) {

        if (days.size() > 0) {
            date.setText(days.get(index - 1).getGregorianCalendar() + "  " + days.get(index - 1).getDayOfWeek() + "\n"
                    + days.get(index - 1).getLunarCalendar());
            String thingsString = days.get(index - 1).getThings();
            // When 嫁娶 is among the suitable things, it is removed from the list and shown first in
            // the main color, and the remainder is cut shorter.
            if (days.get(index - 1).getThings().contains("嫁娶")) {
                thingsString = thingsString.replace("嫁娶 ", "");

                int i = 0;
                int j = 0;
                // Cuts the remainder at the fifth space, or at the first space at position 12 or
                // later, whichever comes first. If no space qualifies, the string is kept whole.
                for (; i < thingsString.length(); i++) {
                    if (thingsString.charAt(i) == ' ') {
                        j++;
                        if (j == 5 || i >= 12) {
                            thingsString = thingsString.substring(0, i);
                            break;
                        }
                    }
                }

                // highlight
                SpannableString spanString = new SpannableString("嫁娶 ");
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.main_color));
                // Colors only the two characters of 嫁娶, not the trailing space.
                spanString.setSpan(span, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shouldIcon.setVisibility(View.VISIBLE);
                should.setText("宜事：");
                should.append(spanString);
                should.append(thingsString);
            } else {
                shouldIcon.setVisibility(View.INVISIBLE);

                int i = 0;
                int j = 0;
                // Without 嫁娶, the cut comes at the sixth space or at a space at position 15 or
                // later. For "a b c d e f g" the spaces sit at 1, 3, 5, 7, 9 and 11; the sixth, at
                // 11, ends the loop and "a b c d e f" remains.
                for (; i < thingsString.length(); i++) {
                    if (thingsString.charAt(i) == ' ') {
                        j++;
                        if (j == 6 || i >= 15) {
                            thingsString = thingsString.substring(0, i);
                            break;
                        }
                    }
                }
                should.setText("宜事：" + thingsString);
            }

            // An empty festival hides the icon and blanks the text. The flower line below follows
            // the same empty-string rule but has no icon.
            if (!"".equals(days.get(index - 1).getFestival())) {
                festivalIcon.setVisibility(View.VISIBLE);
                festival.setText("节日：" + days.get(index - 1).getFestival());
            } else {
                festivalIcon.setVisibility(View.INVISIBLE);
                festival.setText("");
            }
            constellation.setText("幸运星座：" + days.get(index - 1).getConstellation());
            if (!"".equals(days.get(index - 1).getFlower())) {
                flower.setText("幸运花：" + days.get(index - 1).getFlower());
            } else {
                flower.setText("");
            }
        } else {
            date.setText("");
            shouldIcon.setVisibility(View.INVISIBLE);
            should.setText("");
            festivalIcon.setVisibility(View.INVISIBLE);
            festival.setText("");
            constellation.setText("");
            flower.setText("");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_luckyday_search:
                if (DalneLixApplication.isLogin()) {
                    determine();
                } else {
                    // Request code 0 is matched in onActivityResult, which submits the order once
                    // login returns RESULT_OK.
                    LoginActivity.startForResult(this, "工具-黄道吉日", 0);

                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled login, does nothing.
        if (resultCode == RESULT_OK && requestCode == 0) {
            determine();
        }
    }

    /**
     * Set only by a calendar tap, so it stays null until the user picks a day, even though today
     * is displayed when the screen opens.
     */
    private Date selectedDate;

    LoadingDialog loadingDialog;

    /**
     * 确定搜索
     */

    private void determine() {
        if (selectedDate == null) {
            Toaster.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
        } else {
            // The cutoff is 24 hours before now; 1000*60*60*24 is 86,400,000 ms, which fits in an
            // int. A date earlier today therefore still passes, while one more than a day back is
            // rejected with a toast.
            Date now = new Date(new Date().getTime() - 1000 * 60 * 60 * 24);
            if (selectedDate.before(now)) {
                Toaster.makeText(getApplicationContext(), "过去虽美好，但我们还是展望将来吧！", Toast.LENGTH_SHORT).show();
            } else {
                // 接口
                MiniOrder order = new MiniOrder();
                // DalneLixApplication.user is read without a null check. This path runs only after
                // isLogin() or a successful login result.
                order.setCid(DalneLixApplication.user.getId());
                order.setInterestedHotelId1(0);
                order.setSource("Android");
                order.setEntrance("吉日查询");
                order.setChosenDate(selectedDate);

                loadingDialog.show();

                HashMap<String, Object> params = new HashMap<String, Object>();
                // The mobile number is sent as a separate request parameter alongside the order
                // object.
                params.put("mobile", DalneLixApplication.user.getMobile());
                AppClient.post("/order", order, params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
                    @Override
                    public void onFailure() {
                        loadingDialog.dismiss();
                        Toaster.makeText(LuckyDayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Boolean response) {
                        // A false answer is handled like a network failure, so both cases dismiss
                        // the dialog and show the failure toast.
                        if (response) {
                            loadingDialog.dismiss();
                            new HotelBookFinishDialog(LuckyDayActivity.this).show();
                        } else {
                            onFailure();
                        }
                    }
                });

                // The tracking event fires when the request is started, whether or not it later
                // succeeds.
                ZhugeUtil.trackWithParams(this, "档期", "类型", "黄道吉日");
            }
        }
    }

}
