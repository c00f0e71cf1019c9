/*
 * Keeps the splash-screen ad current. It asks the server for the ad setting of the splash
 * position, compares the returned image URL and action with those stored in the "user_info"
 * preferences, and downloads a changed image to files/launch_ad. The new URL and action are stored
 * only after the download succeeds. A failed request or download leaves the old values in place,
 * so the next call compares against them again and retries.
 */
package com.selnoto.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selnoto.android.common.http.download.DownloadManager2;
import com.selnoto.android.common.http.download.DownloadRequest;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.common.mini.domain.MiniAdSetting;

import java.io.File;
import java.util.HashMap;

public class LaunchAdManager {

    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final LaunchAdManager instance = new LaunchAdManager();

    public static LaunchAdManager getInstance() {
        return instance;
    }

    private LaunchAdManager() {
    }

    public void loadLaunchAd(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Both stored values are null before the first successful download, so any non-null ad
        // differs and triggers one.
        final String currentImageUrl = preferences.getString("launch_ad_image", null);
        final String currentAction = preferences.getString("launch_ad_action", null);

        final File file = new File(context.getFilesDir(), "launch_ad");
        HashMap<String, String> param = new HashMap<>();
        param.put("position", "app_index_splashScreen");
        HttpClient.getInstance().executeWithCallback(ApiUrls.adSettingUrl, param, new JsonCallback<MiniAdSetting>(MiniAdSetting.class) {
            @Override
            public void onSuccess(MiniAdSetting result) {
                // A null result leaves the stored ad and file as they are.
                if (result == null) return;

                final String ad_action = result.getContent();
                final String ad_image = result.getImageUrl();

                // The download is skipped only when both the image URL and the action are
                // unchanged; a changed action alone still downloads the image again.
                if (TextUtils.equals(currentImageUrl, result.getImageUrl()) && TextUtils.equals(currentAction, ad_action)) {
                    return;
                }

                DownloadManager2.getInstance().create(ad_image)
                        .setFile(file)
                        .build()
                        .setListener(new DownloadRequest.DownloadListener() {
                            @Override
                            public void onSuccess(String url, File file) {
                                // Writing the preferences only here keeps the stored URL in step
                                // with the file on disk; writing them before the download would
                                // make a failed download look current and stop later retries.
                                preferences.edit()
                                        .putString("launch_ad_image", ad_image)
                                        .putString("launch_ad_action", ad_action)
                                        .apply();
                            }
                        })
                        .start();
            }
        });
    }

}
