/*
 * Opens a photography team's detail screen from script code, given only the team's numeric id.
 */
package com.selnoto.android.ui.react.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.selnoto.android.ui.photography.PhotographyTeamDetailActivity;
import com.selnoto.common.mini.domain.MiniPhotoTeam;

public class WeddingPhotoModule extends ReactContextBaseJavaModule {
    public WeddingPhotoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void photographerDetail(int photographerId) {
        // Builds a MiniPhotoTeam holding only the id; the detail screen receives it together with
        // a true flag.
        MiniPhotoTeam photoTeam = new MiniPhotoTeam();
        photoTeam.setId(photographerId);
        PhotographyTeamDetailActivity.start(getCurrentActivity(), photoTeam, true);
    }

    @Override
    public String getName() {
        // Script code reaches this module under this name.
        return "ReactWeddingPhoto";
    }
}
