/*
 * Opens a photographer team's detail screen from JavaScript, given only the team id.
 */
package com.selnoto.android.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

public class WeddingPhotoModule extends ReactContextBaseJavaModule {

    public WeddingPhotoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ReactWeddingPhoto";
    }

    @ReactMethod
    public void photographerDetail(int photographerId) {
        // A MiniPhotoTeam with only its id set is enough as the screen's argument. The third
        // argument is passed as true.
        MiniPhotoTeam photoTeam = new MiniPhotoTeam();
        photoTeam.setId(photographerId);
        PhotographyTeamDetailActivity.start(getCurrentActivity(), photoTeam, true);
    }
}
