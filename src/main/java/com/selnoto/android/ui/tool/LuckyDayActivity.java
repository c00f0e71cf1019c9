/*
 * Shows a month calendar and, for the picked day, its Gregorian and lunar date, weekday,
 * favourable activities, festival, lucky constellation and lucky flower, all read from a bundled
 * asset file for each month. At start, and whenever a click lands in a different month,
 * loadMonthData rebuilds luckyDays. showDay then reads that list at day-of-month minus one, so the
 * list must hold the month's days in order. selectedDateText carries the last picked yyyy-MM-dd
 * value between clicks so that month changes can be detected. A search button, shown only when the
 * current city's hotel business is direct, posts an order for the picked date and goes through
 * login first when no user is logged in.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.util.IoUtil;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.android.model.LuckyDay;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.ui.CalendarView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCity;
import com.selnoto.common.mini.domain.MiniOrder;

import cz.msebera.android.httpclient.util.EncodingUtils;
import okhttp3.Call;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LuckyDayActivity extends ToolbarActivity implements View.OnClickListener {
    private CalendarView calendarView;
    private TextView dayText;
    private TextView festivalIcon;
    private ImageView shouldIcon;
    private TextView dateText;
    private TextView shouldText;
    private TextView festivalText;
    private TextView constellationText;
    private TextView flowerText;
    private TextView searchView;
    /**
     * Stays null until the user clicks a date on the calendar, so submitOrder refuses to post even
     * though today's details are on screen at start.
     */
    private Date selectedDate;

    private List<LuckyDay> luckyDays;
    private String selectedDateText;  //格式为yyyy-MM-dd
    /**
     * Created anew at the end of every loadMonthData call; submitOrder shows it while the order
     * post is in flight.
     */
    LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_luckyday);
        setTitle("黄道吉日");
        initViews();
    }


    private void initViews() {
        calendarView = (CalendarView) findViewById(R.id.tool_luckyday_calendar);
        calendarView.setShowLuckyDay(true);
        calendarView.setOnItemClickListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                selectedDate = date;
                // Compares the yyyy-MM prefix of the previous pick with the clicked date: going
                // from "2020-03-15" to a date in April reloads from "2020-04.js", while clicks
                // within the same month reuse luckyDays. This must run before selectedDateText is
                // overwritten below.
                if (!selectedDateText.substring(0, 7).equals(new SimpleDateFormat("yyyy-MM").format(date))) {
                    loadMonthData(date);
                }
                selectedDateText = new SimpleDateFormat("yyyy-MM-dd").format(date);
                String day = new SimpleDateFormat("dd").format(date);
                dayText.setText(day);
                // "dd" parses to 1 through 31, which showDay uses as a one-based index into the
                // month list.
                showDay(Integer.parseInt(day));
            }
        });
        dayText = (TextView) findViewById(R.id.tool_luckyday_day);
        festivalIcon = (TextView) findViewById(R.id.tool_luckyday_festival_icon);
        shouldIcon = (ImageView) findViewById(R.id.tool_luckyday_should_icon);
        dateText = (TextView) findViewById(R.id.tool_luckyday_date);
        shouldText = (TextView) findViewById(R.id.tool_luckyday_should);
        festivalText = (TextView) findViewById(R.id.tool_luckyday_festival);
        constellationText = (TextView) findViewById(R.id.tool_luckyday_constellation);
        flowerText = (TextView) findViewById(R.id.tool_luckyday_flower);
        searchView = (TextView)findViewById(R.id.tool_luckyday_search);
        searchView.setOnClickListener(this);
        MiniCity currentCity = CityManager.getCurrentCity();
        // The search entry is offered only for a known city whose hotel business is exactly
        // direct; a null city or a null business hides it.
        if(currentCity != null && currentCity.getHotelBusiness() != null && currentCity.getHotelBusiness() == MiniCity.Business.direct) {
            searchView.setVisibility(View.VISIBLE);
        }else{
            searchView.setVisibility(View.GONE);
        }
        Date current = new Date();
        // The month is loaded before showDay runs because showDay reads luckyDays, and
        // selectedDateText is seeded so the first calendar click has a prefix to compare against.
        loadMonthData(current);
        selectedDateText = new SimpleDateFormat("yyyy-MM-dd").format(current);
        String day = new SimpleDateFormat("dd").format(current);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/MYRIAD-SARAY.TTF");
        dayText.setTypeface(typeFace);
        dayText.setText(day);
        int i = Integer.parseInt(day);
        showDay(i);
    }

    /**
     * Reads the asset named after the month, e.g. "2020-04.js", as a JSON array with one object
     * per day, and appends one LuckyDay per object in file order. If the file can't be opened or
     * parsed, the array stays empty, so luckyDays ends up empty and showDay blanks every field.
     * Each key is read in its own try block, so a missing key leaves only that field unset and the
     * day is still added.
     */
    private void loadMonthData(Date date) {
        if (luckyDays == null) {
            luckyDays = new ArrayList<>();
        } else {
            luckyDays.clear();
        }
        JSONArray jsonArray = new JSONArray();
        InputStream in = null;
        try{
            String file_name = new SimpleDateFormat("yyyy-MM").format(date) + ".js";
            in = getResources().getAssets().open(file_name);
            // The buffer is sized from available(), and a single read call fills it.
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            String json = EncodingUtils.getString(buffer,"UTF-8");
            jsonArray = new JSONArray(json);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            IoUtil.closeQuietly(in);
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            LuckyDay luckyDay = new LuckyDay();
            try {
                // The first two characters of the "gongli" value are dropped before it is stored.
                luckyDay.setGregorianCalendar(jsonArray.getJSONObject(i).getString("gongli").substring(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String lunarCalendar = jsonArray.getJSONObject(i).getString("nongli");
                // Normally "nongli" splits on spaces into lunar date, weekday and constellation.
                // With any other count, the second token becomes the constellation and the text is
                // cut at "星期": everything before it is the lunar date and the three characters
                // starting there are the weekday. For example "XX星期一 YY" gives "XX", "星期一" and
                // "YY".
                String[] temp = lunarCalendar.split(" ");
                if (temp.length != 3) {
                    temp = new String[3];
                    temp[0] = null;
                    temp[1] = null;
                    temp[2] = lunarCalendar.split(" ")[1];
                    int index = lunarCalendar.indexOf("星期");
                    temp[0] = lunarCalendar.substring(0, index);
                    temp[1] = lunarCalendar.substring(index, index + 3);
                }
                luckyDay.setLunarCalendar(temp[0]);
                luckyDay.setDayOfWeek(temp[1]);
                luckyDay.setConstellation(temp[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                luckyDay.setThings(jsonArray.getJSONObject(i).getString("yi"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try{
                // These two blocks catch any Exception, so a day without a festival or flower
                // still gets added with that field unset.
                luckyDay.setFestival(jsonArray.getJSONObject(i).getString("jieri"));
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                luckyDay.setFlower(jsonArray.getJSONObject(i).getString("hua"));
            }catch (Exception e){
                e.printStackTrace();
            }
            luckyDays.add(luckyDay);
        }
        loadingDialog = new LoadingDialog(this);
    }



    /**
     * Fills the detail views from luckyDays at index day - 1. When the list is empty, every text
     * is cleared and both icons are hidden.
     */
    private void showDay(int day) {
        if(luckyDays.size() > 0) {
            dateText.setText(luckyDays.get(day - 1).getGregorianCalendar() + "  " + luckyDays.get(day - 1).getDayOfWeek() + "\n" + luckyDays.get(day - 1).getLunarCalendar());
            String luckyThings = luckyDays.get(day - 1).getThings();
            // When the day lists "嫁娶", it is taken out of the text and shown first in the main
            // colour, with the should icon visible. The rest is cut at the fifth space, or at the
            // first space at index 12 or later. For "a b c d e f g", the spaces fall at 1, 3, 5, 7
            // and 9, so the cut at 9 leaves "a b c d e".
            if (luckyDays.get(day - 1).getThings().contains("嫁娶")) {
                luckyThings = luckyThings.replace("嫁娶 ", "");
                int num = 0;
                for (int i = 0;i<luckyThings.length();i++) {
                    // ++num is evaluated only when the character is a space, so num counts spaces,
                    // not characters.
                    if(luckyThings.charAt(i) == ' ' && (++num == 5 || i >= 12)){
                        luckyThings = luckyThings.substring(0,i);
                        break;
                    }
                }
                SpannableString spannableString = new SpannableString("嫁娶 ");
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                shouldIcon.setVisibility(View.VISIBLE);
                shouldText.setText("宜事：");
                shouldText.append(spannableString);
                shouldText.append(luckyThings);
            } else {
                shouldIcon.setVisibility(View.INVISIBLE);
                // Without "嫁娶", the limit is the sixth space or the first space at index 15 or
                // later, and the icon is made invisible so it keeps its place in the layout.
                int num = 0;
                for (int i = 0;i<luckyThings.length();i++){
                    if(luckyThings.charAt(i) == ' ' && (++num == 6 || i >= 15)){
                        luckyThings = luckyThings.substring(0,i);
                        break;
                    }
                }
                shouldText.setText("宜事："+luckyThings);
            }
            // An empty festival or flower string means none; the festival icon becomes invisible
            // rather than gone, so the row layout keeps its place.
            if (!"".equals(luckyDays.get(day - 1).getFestival())) {
                festivalIcon.setVisibility(View.VISIBLE);
                festivalText.setText("节日：" + luckyDays.get(day - 1).getFestival());
            } else {
                festivalIcon.setVisibility(View.INVISIBLE);
                festivalText.setText("");
            }
            constellationText.setText("幸运星座：" + luckyDays.get(day - 1).getConstellation());
            if (!"".equals(luckyDays.get(day - 1).getFlower())) {
                flowerText.setText("幸运花：" + luckyDays.get(day - 1).getFlower());
            } else {
                flowerText.setText("");
            }
        }else{
            dateText.setText("");
            shouldIcon.setVisibility(View.INVISIBLE);
            shouldText.setText("");
            festivalIcon.setVisibility(View.INVISIBLE);
            festivalText.setText("");
            constellationText.setText("");
            flowerText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tool_luckyday_search:
                // A logged-out user is sent to login with request code 0, and onActivityResult
                // resumes the submit once that login returns RESULT_OK.
                if(!DalneLixApplicationLike.isLogin()){
                    LoginActivity.startForResult(this, "工具-黄道吉日", 0);
                }else{
                    submitOrder();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK && requestCode == 0){
            submitOrder();
        }
    }

    private void submitOrder(){
        if(selectedDate == null){
            CustomToast.makeText(getApplicationContext(), "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cutoff is now minus 86,400,000 ms. A picked date earlier than exactly 24 hours ago
        // is rejected with a toast, and anything at or after the cutoff is posted.
        Date yesterday = new Date(new Date().getTime()-1000*86400);
        if(selectedDate.before(yesterday)){
            CustomToast.makeText(getApplicationContext(), "过去虽美好，但我们还是展望将来吧！", Toast.LENGTH_SHORT).show();
            return;
        }
        MiniOrder order = new MiniOrder();
        // The order carries the customer id, hotel id 0, source, entrance label and picked date,
        // while the user's mobile travels as a separate request parameter.
        order.setCid(DalneLixApplicationLike.user.getId());
        order.setInterestedHotelId1(0);
        order.setSource("Android");
        order.setEntrance("吉日查询");
        order.setChosenDate(selectedDate);
        loadingDialog.show();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobile",DalneLixApplicationLike.user.getMobile());
        // The loading dialog is dismissed on both paths. Only a true reply opens the
        // booking-finished dialog; false and errors both show the same failure toast.
        HttpClient.getInstance().post(ApiUrls.orderUrl, order, params, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onFailure(Call httpCall, Exception e) {
                loadingDialog.dismiss();
                CustomToast.makeText(LuckyDayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismiss();
                if(aBoolean){
                    new HotelBookFinishDialog(LuckyDayActivity.this).show();
                }else{
                    CustomToast.makeText(LuckyDayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
