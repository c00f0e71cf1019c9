/*
 * Holds the user's current city in static fields, restores it in init from the "user_info"
 * preferences and writes it back there as JSON through saveCity whenever an accepted change lands.
 * A city can be set directly as a MiniCity. It can also be set by name: setCity(String) then asks
 * the server for the details and replaces currentCity only when the response arrives. New cities
 * are posted on a private EventBus, which subscribers get from getEventBus. saveCity reads the
 * preferences through the application's static instance, so that instance must be set before any
 * change is saved.
 */
package com.selnoto.android.tool;

import com.selnoto.android.util.AppClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.loopj.android.http.RequestParams;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.common.mini.domain.MiniCity;

import org.greenrobot.eventbus.EventBus;

public class CityUtil {

    private static String currentCityString = null;
    private static MiniCity currentCity = null;

    /**
     * A private bus, not the default one, so city events reach only the listeners registered
     * through getEventBus.
     */
    private static EventBus eventBus = new EventBus();

    public static void init(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String cityString = sharedPreferences.getString("city", null);
        try {
            // A stored value that is not valid JSON, such as a bare city name, throws here and is
            // then looked up by name through the server instead.
            currentCity = JSON.parseObject(cityString, MiniCity.class);
            if (currentCity != null)
                currentCityString = currentCity.getCity();
            else
                currentCityString = "";
        } catch (JSONException e) {
            if (!TextUtils.isEmpty(cityString))
                setCity(cityString);
        }
    }

    @Nullable
    public static MiniCity getCity() {
        return currentCity;
    }

    public static String getCityString() {
        return currentCityString;
    }

    /**
     * currentCity may still be null before init or a lookup completes; these checks then return false.
     */
    public static boolean isNation() {
        return currentCity != null && "全国".equals(currentCity.getCity());
    }

    public static boolean isGuangZhou() {
        return currentCity != null && "广州".equals(currentCity.getCity());
    }

    public static boolean isShenZhen() {
        return currentCity != null && "深圳".equals(currentCity.getCity());
    }

    public static void setCity(final MiniCity miniCity) {
        // This is a reference comparison: passing the same object again does nothing, while an
        // equal but separate copy is still saved and posted.
        if (currentCity != miniCity) {
            currentCity = miniCity;
            currentCityString = miniCity.getCity();
            saveCity();
            eventBus.post(miniCity);
        }
    }

    public static void setCity(final String city) {

        // A lookup starts whenever the name differs from the current city, so repeating the same
        // name before the first response arrives sends a second request.
        if (currentCity == null || !currentCity.getCity().equals(city)) {

            currentCityString = null;

            RequestParams requestParams = new RequestParams();
            requestParams.put("city", city);
            AppClient.get("/city/detail", requestParams, new ObjectHttpResponseHandler<MiniCity>(MiniCity.class, false) {

                @Override
                public void onSuccess(MiniCity response) {
                    // Only the object is replaced here; currentCityString keeps the name that was
                    // passed to setCity.
                    currentCity = response;
                    saveCity();
                    eventBus.post(currentCity);
                }

                @Override
                public void onFailure() {

                }

            });

            // The name is set as soon as the request is queued, so getCityString already returns
            // the new name while getCity keeps returning the old city until onSuccess runs.
            currentCityString = city;
        }

    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Its name matches the string isNation checks, so setCity(buildNationCity()) makes isNation
     * return true.
     */
    public static MiniCity buildNationCity() {

        MiniCity city = new MiniCity();
        city.setCity("全国");

        return city;
    }

    private static void saveCity() {
        SharedPreferences sharedPreferences = DalneLixApplicationLike.instance.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The whole object is stored as JSON so that init can restore it with parseObject.
        editor.putString("city", JSON.toJSONString(currentCity));
        editor.apply();
    }

}
