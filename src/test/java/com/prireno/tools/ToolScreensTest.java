package com.prireno.tools;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.prireno.R;
import com.selnoto.android.component.HotelBookFinishDialog;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.tool.BudgetActivity;
import com.selnoto.android.ui.tool.LuckyDayActivity_n;
import com.selnoto.android.ui.tool.StewardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tools tab's own screens: the budget, the lucky days and the steward. */
public class ToolScreensTest extends ToolTest {

    private <T extends android.app.Activity> T open(int shortcut, Class<T> screen) {
        HomeActivity home = toolsTab();
        home.findViewById(shortcut).performClick();
        return follow(home, screen);
    }

    @Test
    public void budgetSplitsByTablesAndTiers() {
        BudgetActivity budget = open(R.id.tool_budget, BudgetActivity.class);
        int[][] cases = {{20000, 4, 4000, 1000}, {20000, 10, 8000, 800}, {9999, 5, 2599, 519}, {50000, 20, 25000, 1250}};
        for (int[] c : cases) {
            ((EditText) budget.findViewById(R.id.tool_budget_budget)).setText("" + c[0]);
            ((EditText) budget.findViewById(R.id.tool_budget_table)).setText("" + c[1]);
            budget.findViewById(R.id.tool_budget_calculate).performClick();
            settle();
            assertEquals(Arrays.asList(c[2] + "元", c[3] + "元"), texts(budget.findViewById(R.id.tool_budget_list), R.id.tool_budget_temp_price).subList(0, 2));
        }
    }

    @Test
    public void luckyDayShowsTodaysAlmanacAndBooksTheDay() throws Exception {
        LuckyDayActivity_n lucky = open(R.id.tool_luckyday, LuckyDayActivity_n.class);
        Calendar today = Calendar.getInstance();
        String asset = String.format("src/main/assets/%1$tY-%1$tm.js", today);
        JSONArray days = JSON.parseArray(new String(Files.readAllBytes(Paths.get(asset)), StandardCharsets.UTF_8));
        assertEquals(days.getJSONObject(today.get(Calendar.DATE) - 1).getString("nongli"), text(lucky.findViewById(R.id.tv_lunar)));
        assertEquals("" + today.get(Calendar.DATE), text(lucky.findViewById(R.id.tv_date)));
        String firstYi = days.getJSONObject(today.get(Calendar.DATE) - 1).getString("yi").split(" ")[0];
        assertTrue(text(lucky.findViewById(R.id.tv_yi)).startsWith(firstYi));

        lucky.findViewById(R.id.tv_book).performClick();
        waitFor("the lucky day's booking", () -> store().table("order").first(o -> o.getIntValue("cid") == me
                && "吉日查询".equals(o.getString("entrance")) && mobile.equals(o.getString("mobile"))) != null);
        waitFor("the booking's dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof HotelBookFinishDialog);
    }

    @Test
    public void luckyDayPicksTomorrowFromTheDatePicker() {
        LuckyDayActivity_n lucky = open(R.id.tool_luckyday, LuckyDayActivity_n.class);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        lucky.getTitleView().performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("tomorrow's almanac", () -> ("" + tomorrow.get(Calendar.DATE)).equals(text(lucky.findViewById(R.id.tv_date))));
    }

    @Test
    public void stewardAsksAndTakesTheAnswers() {
        StewardActivity steward = open(R.id.tool_steward, StewardActivity.class);
        View dialogue = steward.findViewById(R.id.tool_steward_dialogue);
        settle();
        assertTrue(textIn(dialogue).contains("请问你想了解哪方面的服务呢？"));
        tap(dialogue, "婚纱摄影");
        settle();
        assertTrue(textIn(dialogue), textIn(dialogue).contains("我最想了解婚纱摄影啦！"));
        assertTrue(textIn(dialogue).contains("那主人最心仪的价位呢？"));
        tap(dialogue, "4000以下");
        settle();
        assertTrue(textIn(dialogue).contains("我要选4000以下！"));
        assertTrue(textIn(dialogue).contains("那主人喜欢哪种摄影风格？"));
    }

    @Test
    public void stewardOffersHotelCitiesAndTripDestinations() {
        row("tripCity", "name", "大理");
        StewardActivity steward = open(R.id.tool_steward, StewardActivity.class);
        View dialogue = steward.findViewById(R.id.tool_steward_dialogue);
        settle();
        tap(dialogue, "婚宴酒店");
        waitFor("the cities", () -> find(dialogue, "其他城市") != null);
        tap(dialogue, "其他城市");
        android.widget.ListView cities = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        assertEquals("杭州", cities.getAdapter().getItem(cities.getAdapter().getCount() - 1));

        StewardActivity again = open(R.id.tool_steward, StewardActivity.class);
        View trip = again.findViewById(R.id.tool_steward_dialogue);
        settle();
        tap(trip, "全球旅拍");
        waitFor("the destinations", () -> find(trip, "大理") != null);
    }

    /** Clicks the nearest clickable view around the text shown. */
    private static void tap(View root, String shown) {
        View view = find(root, shown);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    private static View find(View root, String shown) {
        if (root instanceof android.widget.TextView && shown.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), shown);
                if (found != null) return found;
            }
        }
        return null;
    }
}
