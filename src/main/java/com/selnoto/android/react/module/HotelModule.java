/*
 * Lets JS open a hotel's detail screen by id. hotelDetail wraps the id in a new MiniHotel with no
 * other fields set and starts HotelDetailActivity from the current activity.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.hotel.HotelDetailActivity;
import com.selnoto.common.mini.domain.MiniHotel;

public class HotelModule extends ReactContextBaseJavaModule {

    public HotelModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactHotel";
    }

    @ReactMethod
    public void hotelDetail(int hotelId) {
        MiniHotel hotel = new MiniHotel();
        hotel.setId(hotelId);
        HotelDetailActivity.start(getCurrentActivity(), hotel);
    }
}
