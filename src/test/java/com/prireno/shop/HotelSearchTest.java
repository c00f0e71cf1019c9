package com.prireno.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prireno.R;
import com.prireno.server.AppServer;
import com.selnoto.android.model.MiniHotelParam;
import com.selnoto.android.ui.hotel.HotelFilterActivity;
import com.selnoto.android.ui.hotel.HotelSearchActivity;
import com.selnoto.android.ui.hotel.HotelSearchResultActivity;
import com.selnoto.android.widget.RefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "h2000dp")
public class HotelSearchTest extends ShopTest {

    static String names(HotelSearchResultActivity search) {
        RecyclerView list = ((RefreshRecyclerView) search.findViewById(R.id.search_recycler)).getRecyclerView();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.search_temp_name);
            s.append(name == null ? "" : name.getText() + " ");
        }
        return s.toString().trim();
    }

    static HotelSearchResultActivity open(MiniHotelParam param) {
        Intent intent = new Intent(RuntimeEnvironment.application, HotelSearchResultActivity.class);
        if (param != null) {
            intent.putExtra("hotelParam", param);
        }
        return Robolectric.buildActivity(HotelSearchResultActivity.class, intent).setup().get();
    }

    /** Hands the result the started screen set back to the search list, as Android does. */
    static void back(HotelSearchResultActivity search, Activity from) {
        Shadows.shadowOf(search).receiveResult(Shadows.shadowOf(search).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, Shadows.shadowOf(from).getResultIntent());
    }

    /** Picks one of the search screen's preset tags from the list's search menu. */
    static void pickTag(HotelSearchResultActivity search, int tag) {
        Shadows.shadowOf(search).clickMenuItem(R.id.menu_search);
        HotelSearchActivity conditions = Robolectric.buildActivity(HotelSearchActivity.class,
                Shadows.shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
        GridView hot = conditions.findViewById(R.id.hotel_search_hot);
        hot.performItemClick(hot, tag, tag);
        back(search, conditions);
    }

    static void seed() {
        insert("hotel", "{name:'白天鹅宾馆',city:'广州',district:'荔湾区',firstImage:{url:'a.jpg'},minPricePerTable:3000,maxPricePerTable:5000,minTableCount:10,maxTableCount:30,longitude:113.25,latitude:23.11}");
        insert("hotel", "{name:'花园酒店',city:'广州',district:'越秀区',firstImage:{url:'b.jpg'},minPricePerTable:2000,maxPricePerTable:2500,minTableCount:5,maxTableCount:20,giftPack:true,starHotel:true,longitude:113.28,latitude:23.14}");
        insert("hotel", "{name:'东方宾馆',city:'广州',district:'越秀区',firstImage:{url:'c.jpg'},minPricePerTable:6000,maxPricePerTable:8000,minTableCount:20,maxTableCount:60,longitude:113.26,latitude:23.13}");
    }

    /** A search from where the user stands, so the list loads once per choice. */
    static MiniHotelParam near() {
        MiniHotelParam near = new MiniHotelParam();
        near.miniHotelParam.setLongitude(113.26f);
        near.miniHotelParam.setLatitude(23.13f);
        return near;
    }

    @Test
    public void hotelsAreSortedAndFiltered() {
        seed();
        HotelSearchResultActivity search = open(near());
        waitFor("the hotels", () -> names(search).equals("白天鹅宾馆 花园酒店 东方宾馆"));
        search.findViewById(R.id.search_footer_price).performClick();
        waitFor("cheapest first", () -> names(search).equals("花园酒店 白天鹅宾馆 东方宾馆"));
        search.findViewById(R.id.search_footer_price).performClick();
        waitFor("dearest first", () -> names(search).equals("东方宾馆 白天鹅宾馆 花园酒店"));

        search.findViewById(R.id.search_footer_filter).performClick();
        HotelFilterActivity filter = Robolectric.buildActivity(HotelFilterActivity.class,
                Shadows.shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) filter.findViewById(R.id.filter_gift)).setChecked(true);
        filter.findViewById(R.id.filter_ok).performClick();
        back(search, filter);
        waitFor("the gift hotels", () -> names(search).equals("花园酒店"));

        search.findViewById(R.id.search_footer_filter).performClick();
        HotelFilterActivity byArea = Robolectric.buildActivity(HotelFilterActivity.class,
                Shadows.shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
        ListView groups = byArea.findViewById(R.id.filter_list);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        waitFor("the city's areas", () -> groups.getChildAt(0).findViewById(R.id.filter_group_temp_footer).isShown()
                && ((ListView) groups.getChildAt(0).findViewById(R.id.filter_group_temp_footer_list)).getAdapter().getCount() == 3);
        ListView areas = groups.getChildAt(0).findViewById(R.id.filter_group_temp_footer_list);
        areas.performItemClick(areas, 2, 2);
        byArea.findViewById(R.id.filter_ok).performClick();
        back(search, byArea);
        waitFor("the hotels of 越秀区, dearest first", () -> names(search).equals("东方宾馆 花园酒店"));
    }

    @Test
    public void hotelParamsFilterByFeatureNameAndDistance() {
        seed();
        MiniHotelParam near = near();
        near.sortParam = "distance";
        HotelSearchResultActivity search = open(near);
        waitFor("nearest first", () -> names(search).equals("东方宾馆 花园酒店 白天鹅宾馆"));
        RecyclerView list = ((RefreshRecyclerView) search.findViewById(R.id.search_recycler)).getRecyclerView();
        assertEquals("0.00km", ((TextView) list.getChildAt(0).findViewById(R.id.search_temp_distance)).getText().toString());

        pickTag(search, 1);
        waitFor("the five-star hotels", () -> names(search).equals("花园酒店"));

        Shadows.shadowOf(search).clickMenuItem(R.id.menu_search);
        HotelSearchActivity byName = Robolectric.buildActivity(HotelSearchActivity.class,
                Shadows.shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
        ((SearchView) byName.getToolbar().getMenu().findItem(R.id.menu_search).getActionView()).setQuery("东方", true);
        back(search, byName);
        waitFor("the hotel by name", () -> names(search).equals("东方宾馆"));

        pickTag(search, 0);
        waitFor("every hotel around", () -> names(search).equals("白天鹅宾馆 花园酒店 东方宾馆"));
    }

    @Test
    public void theNewestSearchIsKeptWhenTheHistoryIsFull() {
        SharedPreferences.Editor stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putInt("count", 50);
        for (int i = 0; i < 49; i++) {
            stored.putString("history" + i, "酒店" + i);
        }
        stored.putString("history49", "东方").commit();
        HotelSearchResultActivity search = open(near());
        Shadows.shadowOf(search).clickMenuItem(R.id.menu_search);
        HotelSearchActivity byName = Robolectric.buildActivity(HotelSearchActivity.class,
                Shadows.shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        ((SearchView) byName.getToolbar().getMenu().findItem(R.id.menu_search).getActionView()).setQuery("东方", true);

        Shadows.shadowOf(search).clickMenuItem(R.id.menu_search);
        HotelSearchActivity again = Robolectric.buildActivity(HotelSearchActivity.class,
                Shadows.shadowOf(search).getNextStartedActivityForResult().intent).setup().get();
        ListView history = again.findViewById(R.id.hotel_search_history);
        assertEquals(50, history.getAdapter().getCount());
        assertEquals("东方", history.getAdapter().getItem(0));
    }

    @Test
    public void salesAndPopupSortsAndFilterRangesAreSent() {
        seed();
        String[] counts = {"白天鹅宾馆:1:9", "花园酒店:7:3", "东方宾馆:4:5"};
        for (String c : counts) {
            String[] f = c.split(":");
            AppServer.get().store.table("hotel").first(h -> f[0].equals(h.getString("name")))
                    .fluentPut("orderCount", Integer.valueOf(f[1])).put("commentCount", Integer.valueOf(f[2]));
        }
        HotelSearchResultActivity search = open(near());
        waitFor("the hotels", () -> names(search).equals("白天鹅宾馆 花园酒店 东方宾馆"));
        search.findViewById(R.id.search_footer_sell).performClick();
        waitFor("best sellers first", () -> names(search).equals("花园酒店 东方宾馆 白天鹅宾馆"));
        search.findViewById(R.id.search_footer_synthetic).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.application).getLatestPopupWindow();
        waitFor("the sort choices", () -> ((RecyclerView) popup.getContentView()).getChildCount() == 3);
        ((RecyclerView) popup.getContentView()).getChildAt(1).performClick();
        waitFor("most commented first", () -> names(search).equals("白天鹅宾馆 东方宾馆 花园酒店"));

        search.findViewById(R.id.search_footer_filter).performClick();
        HotelFilterActivity filter = Robolectric.buildActivity(HotelFilterActivity.class,
                Shadows.shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
        ListView groups = filter.findViewById(R.id.filter_list);
        groups.performItemClick(groups.getChildAt(5), 5, 5);
        waitFor("the table choices", () -> groups.getChildAt(5).findViewById(R.id.filter_group_temp_footer).isShown());
        ListView tables = groups.getChildAt(5).findViewById(R.id.filter_group_temp_footer_list);
        tables.performItemClick(tables, 4, 4);
        filter.findViewById(R.id.filter_ok).performClick();
        back(search, filter);
        waitFor("the hotels for 30 tables", () -> names(search).equals("白天鹅宾馆 东方宾馆"));
    }
}
