/*
 * Acts as an invisible step between a caller and the photo picker. start records the request code
 * and opens this activity without animation, and onCreate launches PickPhotoActivity's crop picker
 * with the given aspect ratio. onActivityResult then uploads the picked image: it first asks the
 * server for one upload token, then sends the file with it. On success the activity finishes with
 * the stored key as the fileName extra; on any failure or cancel it finishes without a result.
 */
package com.selnoto.android.ui.react.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.dalnelix.lib.random.CustomToast;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.ui.react.module.RequestCodes;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;

import okhttp3.Call;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PickImageInterimActivity extends Activity {

  /**
   * Static, so every instance shares it, and each start call overwrites it before the activity is
   * created.
   */
  public static int requestCode;

  public static void start(Activity activity, int aspectX, int aspectY, int requestCode) {
    Intent starter = new Intent(activity, PickImageInterimActivity.class);
    starter.putExtra("aspectX", aspectX);
    starter.putExtra("aspectY", aspectY);
    PickImageInterimActivity.requestCode = requestCode;
    activity.startActivityForResult(starter, requestCode);
    activity.overridePendingTransition(0, 0);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pick_image_interim);
    // After recreation the picker is not launched again; its pending result still arrives in
    // onActivityResult.
    if (savedInstanceState == null) {
      pickImage();
    }
  }

  private void pickImage() {
    int aspectX = getIntent().getIntExtra("aspectX", 1);
    int aspectY = getIntent().getIntExtra("aspectY", 1);
    // The stored requestCode is reused for the picker; onActivityResult only handles
    // RequestCodes.pickImageCode, so callers must pass it.
    PickPhotoActivity.startClip(this, aspectX, aspectY, false, requestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RequestCodes.pickImageCode) {
      if (resultCode == RESULT_OK) {
        Uri uri = data.getData();
        uploadImage(uri);
      } else {
        // A cancel or error ends here without setResult, so the caller sees RESULT_CANCELED.
        finish();
      }
    }
  }

  private void uploadImage(final Uri uri) {
    Map<String, String> params = new HashMap<>();
    // One token is requested, and only the first returned model's fileName and token are used.
    params.put("count", "1");
    HttpClient.getInstance()
        .request(ApiUrls.imageTokenUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
          @Override
          public void onFailure(Call httpCall, Exception e) {
            showUploadError();
          }

          @Override
          public void onSuccess(List<CommonImageTokenModel> models) {
            ImageUtil.uploadImageAsync(PickImageInterimActivity.this, uri, false, models.get(0).fileName, models.get(0).token, new UpCompletionHandler() {
              @Override
              public void complete(String key, ResponseInfo info, JSONObject jsonObject) {
                // The key reported by the upload, not the requested fileName, is what goes back to
                // the caller.
                if (info.isOK()) {
                  finishWithFileName(key);
                } else {
                  showUploadError();
                }
              }
            }, null);
          }
        });
  }

  private void showUploadError() {
    // Any failure, whether getting the token or uploading, shows a toast and finishes without a
    // result.
    CustomToast.show(this, "上传失败请重试");
    finish();
  }

  private void finishWithFileName(String fileName) {
    Intent data = new Intent();
    data.putExtra("fileName", fileName);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void finish() {
    super.finish();
    // Removes the exit animation, matching the entry animation that start suppresses.
    overridePendingTransition(0, 0);
  }
}
