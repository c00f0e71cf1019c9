package com.selnoto.android.util;

import android.content.Context;

import com.selnoto.common.mini.domain.MiniCity;

public class CityHelper extends CityManager {

    public static MiniCity getCity() {
        return getCurrentCity();
    }

    public static String getCurrentCityName() {
        return getCityName();
    }

    public static void setCurrentCity(Context context, String cityName) {
        setCityByName(context, cityName);
    }

    public static void setCurrentCity(String cityName) {
        setCityByName(AppSession.getTopActivity(), cityName);
    }

    public static boolean isUnsupportedCity() {
        return hasNoCurrentCityBusiness();
    }
}
