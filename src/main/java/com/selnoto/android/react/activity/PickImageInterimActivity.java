/*
 * Runs a pick-and-upload flow between a caller and PickPhotoActivity with its own transitions
 * turned off. It opens the picker on first creation. After a successful pick it gets an upload
 * token from the API, uploads the image with ImageUploader, and returns the stored key as the
 * "fileName" extra with RESULT_OK. A failed or cancelled step finishes without setting a result,
 * so the caller gets the default RESULT_CANCELED.
 */
package com.selnoto.android.react.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalnelix.lib.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ListCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PickImageInterimActivity extends Activity {
    /**
     * Static, so the code given to start is also the one launchPicker passes to PickPhotoActivity;
     * onActivityResult only acts on 3000.
     */
    public static int requestCode;

    public static void start(Activity activity, int aspectX, int aspectY, int requestCode) {
        Intent intent = new Intent(activity, PickImageInterimActivity.class);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        PickImageInterimActivity.requestCode = requestCode;
        activity.startActivityForResult(intent, requestCode);
        // Zero animation ids turn off the opening transition, as finish does for the closing one.
        activity.overridePendingTransition(0, 0);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_pick_image_interim);
        // A recreated activity already has a picker running, so the picker is not opened again.
        if (savedInstanceState == null) {
            this.launchPicker();
        }
    }

    private void launchPicker() {
        // Both aspect extras default to 1 when absent.
        PickPhotoActivity.startForResult(this, this.getIntent().getIntExtra("aspectX", 1), this.getIntent().getIntExtra("aspectY", 1), false, requestCode);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3000:
                // A cancelled or failed pick closes the activity with no result set.
                if (resultCode == RESULT_OK) {
                    this.uploadImage(data.getData());
                    return;
                }

                // On success the activity stays open until the upload callbacks finish it.
                this.finish();
            default:
        }
    }

    private void uploadImage(final Uri uri) {
        Map params = new HashMap();
        // Asks for one token; only the first entry's fileName and token are used.
        params.put("count", 1);
        ApiClient.request(AppConfig.apiUrl + "/image/token", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                PickImageInterimActivity.this.showUploadError();
            }

            @Override
            public void onSuccess(List<Map<String, String>> result) {
                ImageUploader.upload(PickImageInterimActivity.this, uri, false, result.get(0).get("fileName"), result.get(0).get("token"), new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if(info.isOK()) {
                            // The upload key becomes the fileName that ImagePickerModule reads
                            // from the result.
                            PickImageInterimActivity.this.returnFileName(key);
                        } else {
                            PickImageInterimActivity.this.showUploadError();
                        }

                    }
                }, null);
            }
        });
    }

    private void showUploadError() {
        ToastUtil.show(PickImageInterimActivity.this, "上传失败请重试");
        PickImageInterimActivity.this.finish();
    }

    private void returnFileName(String fileName) {
        Intent intent = new Intent();
        intent.putExtra("fileName", fileName);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public void finish() {
        super.finish();
        this.overridePendingTransition(0, 0);
    }
}
