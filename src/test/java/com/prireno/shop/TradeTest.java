package com.prireno.shop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.activity.trade.TradeCategoryActivity;
import com.selnoto.android.activity.trade.TradeMainActivity;
import com.selnoto.android.widget.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Nothing in the app opens the trade pages: they start with the Intent the older HangZhou shopping fragment sends. */
public class TradeTest extends ShopTest {

    static View firstRow(RefreshListView refresh, String title) {
        ListView list = refresh.getListView();
        waitFor(title, () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(title, ((TextView) row.findViewById(R.id.trade_category_temp_1_name)).getText().toString());
        return row;
    }

    @Test
    public void taobaoItemsAreListedByTagAndNeverPaid() {
        AppServer.get().store.table("tradeItem").clear();
        insert("tradeItem", "{title:'喜糖礼盒',discountPrice:'39.9',openIid:'A1',type:'1',tagIds:['recommend']}");
        insert("tradeItem", "{title:'婚礼请柬',discountPrice:'9.9',openIid:'A2',type:'1',tagIds:['wedding']}");
        TradeMainActivity main = Robolectric.buildActivity(TradeMainActivity.class,
                new Intent(RuntimeEnvironment.application, TradeMainActivity.class)).setup().get();
        View row = firstRow(main.findViewById(R.id.trade_main_list), "喜糖礼盒");
        assertEquals("¥39.9", ((TextView) row.findViewById(R.id.trade_category_temp_1_price)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.trade_category_temp_2).getVisibility());
        row.findViewById(R.id.trade_category_temp_1).performClick();
        waitFor("the trade SDK's answer", () -> true);
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        ViewGroup categories = (ViewGroup) ((ViewGroup) main.findViewById(R.id.trade_main_list_2)).getChildAt(0);
        categories.getChildAt(0).performClick();
        TradeCategoryActivity category = follow(main, TradeCategoryActivity.class);
        assertEquals("婚品", category.getTitle().toString());
        firstRow(category.findViewById(R.id.trade_category_list), "婚礼请柬");
    }

    @Test
    public void aSecondRefreshShowsTheRecommendationsOnce() {
        AppServer.get().store.table("tradeItem").clear();
        insert("tradeItem", "{title:'喜糖礼盒',discountPrice:'39.9',openIid:'A1',type:'1',tagIds:['recommend']}");
        TradeMainActivity main = Robolectric.buildActivity(TradeMainActivity.class,
                new Intent(RuntimeEnvironment.application, TradeMainActivity.class)).setup().get();
        RefreshListView refresh = main.findViewById(R.id.trade_main_list);
        firstRow(refresh, "喜糖礼盒");
        AppServer.get().store.table("tradeItem").clear();
        insert("tradeItem", "{title:'喜糖新款',discountPrice:'29.9',openIid:'A3',type:'1',tagIds:['recommend']}");
        refresh.onRefresh();
        ListView list = refresh.getListView();
        waitFor("the refreshed row", () -> "喜糖新款".equals(((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.trade_category_temp_1_name)).getText().toString()));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
