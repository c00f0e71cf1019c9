/*
 * Exposed to JavaScript as ReactHotel; hotelDetail opens the hotel detail screen through
 * IntentNavigator.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.common.IntentNavigator;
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
    // Only the id is set on the MiniHotel passed to the navigator; its other fields keep their
    // defaults.
    MiniHotel hotel = new MiniHotel();
    hotel.setId(hotelId);
    IntentNavigator.openHotelDetail(getCurrentActivity(), hotel);
  }
}
