package com.selnoto.android.ui.hotel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.FilterResult;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.widget.expandablelistview.FilterExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hotel filter: the groups of FilterResult (area, business area, hotel type, recommendation, price
 * per table, tables) and its four flags; returns the FilterResult as "result". Index 0 of each
 * group is "any". Hotel types and recommendations follow the order HotelSearchResultActivity reads.
 * The areas are the current city's hotel districts, as the steward asks for them.
 */
public class HotelFilterActivity extends BaseActivity implements View.OnClickListener {

    private static final int[][] PRICES = {{0, 0}, {0, 3000}, {3000, 5000}, {5000, 8000}, {8000, 0}};
    private static final int[][] TABLES = {{0, 0}, {0, 10}, {10, 20}, {20, 30}, {30, 0}};

    private final FilterResult filterResult = new FilterResult();
    private final List<String> areas = new ArrayList<>(Arrays.asList("不限"));
    private FilterExpandableListView filterList;
    private CheckBox overallBox;
    private CheckBox giftBox;
    private CheckBox activityBox;
    private CheckBox groupBuyingBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_filter);
        filterList = (FilterExpandableListView) findViewById(R.id.filter_list);
        overallBox = (CheckBox) findViewById(R.id.filter_overall);
        giftBox = (CheckBox) findViewById(R.id.filter_gift);
        activityBox = (CheckBox) findViewById(R.id.filter_activity);
        groupBuyingBox = (CheckBox) findViewById(R.id.filter_groupbuying);
        findViewById(R.id.filter_ok).setOnClickListener(this);
        findViewById(R.id.filter_reset).setOnClickListener(this);
        List<List<String>> details = new ArrayList<>();
        details.add(areas);
        details.add(Arrays.asList("不限"));
        details.add(Arrays.asList("不限", "5星级", "地方特色", "欧美风格", "室外婚礼"));
        details.add(Arrays.asList("不限", "热门酒店", "紧邻地铁", "地铁周边", "大迎宾区", "层高", "无柱", "LED屏",
                "独立门面", "可选布局", "一站式服务", "草坪", "游轮", "婚礼酒店", "清真", "客房服务", "江景",
                "湖景", "夜景", "花园景", "城市景"));
        details.add(Arrays.asList("不限", "3000元以下", "3000-5000元", "5000-8000元", "8000元以上"));
        details.add(Arrays.asList("不限", "10桌以下", "10-20桌", "20-30桌", "30桌以上"));
        filterList.setData(Arrays.asList("区域", "商圈", "酒店类型", "酒店推荐", "每桌价格", "桌数"), details, filterResult,
                new FilterExpandableListView.OnIndexSelectedListener() {
                    @Override
                    public void onIndexSelected(int index) {
                        filterResult.setBusinessIndex(0);
                    }
                });
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterList.setGroupPosition(filterList.getGroupPosition() == position ? -1 : position);
                filterList.refresh();
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("hotelCity", CityManager.getCityName());
        HttpClient.getInstance().get(ApiUrls.butlerHotelDistrictUrl, params, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(List<String> data) {
                areas.addAll(data);
                filterList.refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_reset) {
            filterResult.initResult();
            overallBox.setChecked(false);
            giftBox.setChecked(false);
            activityBox.setChecked(false);
            groupBuyingBox.setChecked(false);
            filterList.refresh();
            return;
        }
        filterResult.setOvreall(overallBox.isChecked());
        filterResult.setGift(giftBox.isChecked());
        filterResult.setActivity(activityBox.isChecked());
        filterResult.setGroupbuying(groupBuyingBox.isChecked());
        filterResult.setArea(areas.get(filterResult.getAreaIndex()));
        filterResult.setMinPrice(PRICES[filterResult.getPriceIndex()][0]);
        filterResult.setMaxPrice(PRICES[filterResult.getPriceIndex()][1]);
        filterResult.setMinTable(TABLES[filterResult.getTableIndex()][0]);
        filterResult.setMaxTable(TABLES[filterResult.getTableIndex()][1]);
        Intent data = new Intent();
        data.putExtra("result", filterResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
