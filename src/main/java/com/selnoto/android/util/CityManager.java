/*
 * Holds the selected city in static fields, saves it as JSON under the city key of the user_info
 * preferences, and announces changes on a private EventBus that listeners reach through
 * getEventBus. loadCity restores the selection at startup. setCurrentCity sets a known city at
 * once, while setCityByName looks the city up on the server and posts the result when the reply
 * arrives. The rest answers questions about a city and sorts a city list into location, hot and A
 * to Z groups.
 */
package com.selnoto.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.model.CityGroup;
import com.selnoto.common.mini.domain.MiniCity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CityManager {

    private static MiniCity currentCity;
    private static String currentCityName;

    /**
     * A separate instance, not EventBus.getDefault(), so only subscribers registered on
     * getEventBus() receive the MiniCity posts.
     */
    private static EventBus eventBus = new EventBus();


    public static void loadCity(Context context) {
        String cityString = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("city", null);
        // A stored value that isn't JSON, such as a bare city name, raises JSONException and is
        // resolved through setCityByName, which needs the network.
        try {
            currentCity = JSON.parseObject(cityString, MiniCity.class);
            // A null parse result leaves the name empty.
            currentCityName = currentCity != null ? currentCity.getCity() : "";
        } catch (JSONException e) {
            // 存储的不是JSON时,按城市名称处理
           if (!TextUtils.isEmpty(cityString)) {
               setCityByName(context, cityString);
           }
        }
    }

    @Nullable
    public static MiniCity getCurrentCity() {
        return currentCity;
    }

    /**
     * 获取当前城市名称
     */
    public static String getCityName() {
        return currentCityName;
    }

    /**
     * 判断当前选中的城市是否为全国
     */
    public static boolean isNationwideSelected() {
        return isNationwide(currentCity);
    }

    public static boolean isNationwide(MiniCity city) {
        return city != null && "全国".equals(city.getCity());
    }

    public static boolean hasNoCurrentCityBusiness() {
        return hasNoBusiness(currentCity);
    }

    /**
     * True only when hotel and merchant business are both null and photo business is null or
     * semiDirect; a null city gives false. Example: hotel null, photo semiDirect and merchant null
     * give true.
     */
    public static boolean hasNoBusiness(MiniCity city) {
        if (city == null) {
            return false;
        }
        return city.getHotelBusiness() == null
                && (city.getPhotoBusiness() == null || city.getPhotoBusiness() == MiniCity.Business.semiDirect)
                && city.getMerchantBusiness() == null;
    }


    public static boolean isCurrentCityOpening() {
        return currentCity != null && currentCity.isToBeOpened();
    }

    /**
     * Compares references, so an equal but separate object is still stored, saved and posted; city
     * must not be null, since its name is read.
     */
    public static void setCurrentCity(Context context, MiniCity city) {
        if (currentCity == city) {
            return;
        }
        currentCity = city;
        currentCityName = city.getCity();
        saveCity(context);
        eventBus.post(city);
    }

    public static void setCityByName(final Context context, final String cityName) {
        // Skips the request when the current city already has this name.
        if (currentCity != null && currentCity.getCity().equals(cityName)) {
            return;
        }
        currentCityName = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("city", cityName);
        HttpClient.getInstance().post(ApiUrls.cityDetailUrl, params, new JsonCallback<MiniCity>(MiniCity.class) {
            @Override
            public void onSuccess(MiniCity city) {
                // The reply replaces currentCity, saves it and posts it; currentCityName was
                // already set to the requested name after the request was sent.
                currentCity = city;
                saveCity(context);
                eventBus.post(currentCity);
            }
        });
        currentCityName = cityName;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    /**
     * 获取全国城市对象
     */
    public static MiniCity getNationwideCity() {
        MiniCity nationwide = new MiniCity();
        nationwide.setCity("全国");
        return nationwide;
    }

    private static void saveCity(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString("city", JSON.toJSONString(currentCity));
        editor.apply();
    }

    /**
     * Builds 28 groups: 0 for the located city, 1 for hot cities, and 2 to 27 titled (char)(i +
     * 'A' - 2), so 2 gives A and 27 gives Z.
     */
    public static List<CityGroup> groupCities(List<MiniCity> allCities, boolean includeNationwide) {
        List<CityGroup> groups = new ArrayList<>();
        for (int i = 0; i < 28; i++) {
            CityGroup group = new CityGroup();
            group.setIndex(i);
            if (i == 0) {
                group.setTitle("定位城市");
            } else if (i == 1) {
                group.setTitle("热门城市");
            } else {
                group.setTitle(String.valueOf((char) (i + ((int) 'A') - 2)));
            }
            groups.add(group);
        }

        for (MiniCity city : allCities) {
            // These names go to group 4 (C), and 厦门 to group 25 (X), instead of the group their
            // pinyin initial would pick.
            if (city.getCity().contains("长沙") || city.getCity().contains("长春") || city.getCity().contains("重庆") || city.getCity().contains("长治")) {
                groups.get(4).getCities().add(city);
            } else if (city.getCity().equals("厦门")) {
                groups.get(25).getCities().add(city);
            } else if (city.getCity().equals("全国")) {
                if (includeNationwide) {
                    groups.get(1).getCities().add(0, city);
                }
            } else {
                // The index is the initial's code minus 63, so A (65) maps to 2 and B to 3.
                groups.get(getPinyinInitial(city.getCity()).charAt(0) - 63).getCities().add(city);
            }
            // A hot city is also added to group 1, in addition to its letter group.
            if (city.isHot()) {
                groups.get(1).getCities().add(city);
            }
        }

        // Empty letter groups are dropped; groups 0 and 1 always stay, and group 0 is never filled
        // here.
        for (Iterator<CityGroup> iterator = groups.iterator(); iterator.hasNext(); ) {
            CityGroup group = iterator.next();
            if (group.getIndex() != 0 && group.getIndex() != 1 && group.getCities().size() == 0) {
                iterator.remove();
            }
        }
        return groups;
    }

    private static String getPinyinInitial(String s) {
        // Takes the first pinyin reading of the first character and returns its first letter in
        // upper case.
        return net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(s.toCharArray()[0])[0].substring(0, 1).toUpperCase();
    }

}
