package com.prireno.time;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.prireno.R;
import com.selnoto.android.model.TimeItem;
import com.selnoto.android.ui.main.activity.HomeActivity;
import com.selnoto.android.ui.time.HomeWeddingTimeFragment;
import com.selnoto.android.ui.time.TimeCostPostActivity;
import com.selnoto.android.ui.time.TimeInfoActivity;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeRulesTest extends TimeTest {

    static MiniTimeRecord cost(int cid, Date date) {
        MiniTimeCost cost = new MiniTimeCost();
        cost.setCid(cid);
        cost.setCreateTime(date);
        MiniTimeRecord record = new MiniTimeRecord();
        record.setCid(cid);
        record.setCreateTime(date);
        record.setTimeCost(cost);
        return record;
    }

    @Test
    public void recordsGroupBySameDayAndMonth() {
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MAY, 20, 10, 0);
        Date may20 = day.getTime();
        day.set(Calendar.HOUR_OF_DAY, 18);
        Date may20Evening = day.getTime();
        day.set(2026, Calendar.APRIL, 2);
        Date april2 = day.getTime();
        List<TimeItem> items = new ArrayList<>();
        TimeLineUtils.mergeRecords(items, Arrays.asList(cost(1, may20Evening), cost(1, may20), cost(2, may20), cost(2, april2)));
        assertEquals(4, items.size());
        assertEquals(2, items.get(0).costs.size());
        assertEquals(1, items.get(1).costs.size());
        assertEquals(TimeItem.Type.MonthDivider, items.get(2).type);
        assertEquals(TimeItem.Type.Cost, items.get(3).type);
    }

    @Test
    public void costTotalsShowOnTheCostTab() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        for (long cents : new long[]{150000, 50000, 2000}) {
            store().table("timeCost").insert(new JSONObject().fluentPut("loverId", loverId()).fluentPut("cid", me)
                    .fluentPut("cost", cents).fluentPut("category", cents == 2000 ? "其他" : "婚宴").fluentPut("createTime", new Date()));
        }
        TimeInfoActivity.start(home[0], lover());
        TimeInfoActivity info = follow(home[0], TimeInfoActivity.class);
        ((android.support.v4.view.ViewPager) info.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("the total", () -> textIn(info.findViewById(R.id.tab)).contains("消费 2K+")
                && textIn(info.findViewById(R.id.pager)).contains("总支出 ￥2,020.00"));
    }

    @Test
    public void theCostChartShowsTheCentsOfACategory() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        store().table("timeCost").insert(new JSONObject().fluentPut("loverId", loverId()).fluentPut("cid", me)
                .fluentPut("cost", 150030).fluentPut("category", "婚宴").fluentPut("createTime", new Date()));
        TimeInfoActivity.start(home[0], lover());
        TimeInfoActivity info = follow(home[0], TimeInfoActivity.class);
        ((android.support.v4.view.ViewPager) info.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("the chart", () -> {
            View chart = info.findViewById(R.id.view_pie_chart);
            return chart != null && chart.getWidth() > 0 && chart.getHeight() > 0;
        });
        View chart = info.findViewById(R.id.view_pie_chart);
        List<String> drawn = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        assertEquals(Arrays.asList("婚宴", "1,500", ".30"), drawn);
    }

    /** Eleven categories fill the chart's legend; a twelfth, added from the tab, needs a row more. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void theCostChartGrowsToHoldALegendRowPerCategory() {
        HomeActivity[] home = new HomeActivity[1];
        timeline(home);
        for (int i = 1; i <= 11; i++) {
            store().table("timeCost").insert(new JSONObject().fluentPut("loverId", loverId()).fluentPut("cid", me)
                    .fluentPut("cost", 100).fluentPut("category", "类别" + i).fluentPut("createTime", new Date()));
        }
        TimeInfoActivity.start(home[0], lover());
        TimeInfoActivity info = follow(home[0], TimeInfoActivity.class);
        ((android.support.v4.view.ViewPager) info.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor("the costs", () -> textIn(info.findViewById(R.id.pager)).contains("总支出 ￥11.00"));
        RecyclerView costs = (RecyclerView) info.findViewById(R.id.view_pie_chart).getParent().getParent();
        costs.scrollToPosition(1);
        waitFor("the add row", () -> costs.findViewHolderForAdapterPosition(1) != null);
        costs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent add = Shadows.shadowOf(info).peekNextStartedActivityForResult().intent;
        TimeCostPostActivity post = follow(info, TimeCostPostActivity.class);
        ((EditText) post.findViewById(R.id.et_name)).setText("喜糖");
        for (int key : new int[]{R.id.tv_number_1, R.id.iv_number_ok}) {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            post.findViewById(key).performClick();
        }
        waitFor("the cost saved", post::isFinishing);
        Shadows.shadowOf(info).receiveResult(add, Shadows.shadowOf(post).getResultCode(), Shadows.shadowOf(post).getResultIntent());
        waitFor("the total", () -> textIn(info.findViewById(R.id.pager)).contains("总支出 ￥12.00")
                && !info.findViewById(R.id.pager).isLayoutRequested());
        View chart = info.findViewById(R.id.view_pie_chart);
        List<Float> rows = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                rows.add(y);
            }
        });
        assertTrue(rows.toString() + " in " + chart.getHeight(), rows.get(0) > 0 && rows.get(rows.size() - 1) < chart.getHeight());
    }

    @Test
    public void anniversaryCountdownOnTheTimeline() {
        HomeActivity[] home = new HomeActivity[1];
        HomeWeddingTimeFragment fragment = timeline(home);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -2);
        date.add(Calendar.DAY_OF_MONTH, 3);
        store().table("timeAnniversary").insert(new JSONObject().fluentPut("loverId", loverId()).fluentPut("cid", me)
                .fluentPut("content", "相识纪念日").fluentPut("date", date.getTime()));
        fragment.perform();
        waitFor("the countdown", () -> textIn(fragment.getView().findViewById(R.id.flipper_anniversary)).contains("距离相识纪念日还有3天"));
    }
}
