package com.prireno.shop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prireno.AppTest;
import com.prireno.server.AppServer;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.CityManager;
import com.selnoto.common.mini.domain.MiniCity;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Base of the shop part's tests: Guangzhou (hotels, photo and mall open) is the current city. */
public abstract class ShopTest extends AppTest {

    @Before
    public void chooseCity() {
        for (String table : new String[]{"hotel", "mallService", "merchant", "mallWork", "mallFollow", "mallOrder", "order", "comment"}) {
            AppServer.get().store.table(table).clear();
        }
        if (!"广州".equals(CityManager.getCityName())) {
            city("广州");
        }
    }

    static void city(String name) {
        CityManager.setCurrentCity(RuntimeEnvironment.application, JSON.parseObject(JSON.toJSONString(
                AppServer.get().store.table("city").first(c -> c.getString("city").equals(name))), MiniCity.class));
    }

    /** Signs a new customer in, as the login screen does. */
    static JSONObject login(String mobile, String name) {
        JSONObject customer = insert("customer", "{mobile:'" + mobile + "',password:'pass1234',name:'" + name + "'}");
        AppSession.loginWithPassword(RuntimeEnvironment.application, mobile, "pass1234", null);
        waitFor("login", () -> DalneLixApplicationLike.isLogin() && DalneLixApplicationLike.user.getId() == customer.getIntValue("id"));
        return customer;
    }

    static <T> T parse(JSONObject row, Class<T> type) {
        return JSON.parseObject(row.toJSONString(), type);
    }

    static JSONObject insert(String table, String json) {
        return AppServer.get().store.table(table).insert(JSON.parseObject(json));
    }

    static JSONObject hotel(String name) {
        return insert("hotel", "{name:'" + name + "',businessType:'direct',district:'天河区',minTableCount:10,maxTableCount:30,minPricePerTable:3000,"
                + "maxPricePerTable:5000,firstImage:{url:'h.jpg'},slideImageGroup:[{url:'h.jpg'}],banquetHalls:[]}");
    }

    static JSONObject service(String name, String category, int price) {
        return insert("mallService", "{name:'" + name + "',serviceCategory:'" + category + "',price:" + price
                + ",originPrice:" + (price + 1000) + ",coverImageUrl:'s.jpg'}");
    }

    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean shown(View v) {
        return v != null && v.isShown();
    }
}
