/*
 * Shows a progress dialog that can't be cancelled while a list of diary images is uploaded, then
 * reports the resulting keys. Construction immediately requests one upload token per image. When
 * the tokens arrive, uploadImage runs for each index: it either reuses an image's existing cloud
 * file name or uploads the local image with that index's token. Each finished image goes through
 * onImageUploaded, which records its key at the same index, advances the counter and the bar, and
 * calls onComplete once every image is done. A failed token request or a failed upload calls
 * onError and dismisses the dialog.
 */
package com.selnoto.android.widget.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadProgressDialog extends ActivityDialog {

    private ProgressBar progressBar;
    private TextView progressText;
    private UploadListener listener;
    private List<DiaryUploadImage> images;
    private List<CommonImageTokenModel> tokens;
    private String[] urls;
    /**
     * The number of images finished so far, shared by all upload callbacks. It is compared with
     * images.size() to detect completion.
     */
    private Integer doneCount;

    public UploadProgressDialog(Context context, List<DiaryUploadImage> images, UploadListener listener) {
        super(context, R.style.CustomDialog);
        this.listener = listener;
        setCancelable(false);
        setContentView(R.layout.dialog_post_diary);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_upload);
        doneCount = new Integer(0);
        this.images = images;
        tokens = new ArrayList<>();
        // each image counts as 10 progress units
        progressBar.setMax(images.size() * 10);
        progressBar.setProgress(0);
        progressText.setText("已上传 0/" + images.size() + " 张图片");
        ViewUtils.highlightTextByColorRes(progressText, "已上传 0/" + images.size() + " 张图片", "0/" + images.size(), R.color.text_black, 14);
        // The token request starts from the constructor, before the dialog is shown.
        fetchTokens();
    }

    private void fetchTokens() {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("count", String.valueOf(images.size()));
        HttpClient.getInstance().request(ApiUrls.imageTokenUrl, requestParams, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onFailure(okhttp3.Call httpCall, Exception e) {
                onUploadFailed();
            }

            @Override
            public void onSuccess(List<CommonImageTokenModel> list) {
                tokens.clear();
                tokens.addAll(list);
                // One slot per token. The loop pairs token i with image i, so the server is
                // expected to return one token per image.
                urls = new String[tokens.size()];
                for (int i = 0; i < list.size(); i++) {
                    uploadImage(i);
                }
            }
        });
    }

    private void uploadImage(final int index) {
        CommonImageTokenModel token = tokens.get(index);
        // An image that already has a cloud copy is counted at once with its existing file name,
        // without uploading it.
        if (images.get(index).getCloudImage() != null) {
            onImageUploaded(index, images.get(index).getCloudImage().getFileName());
        } else {
            Uri uri;
            try {
                uri = Uri.parse(images.get(index).getDisplayUri());
            } catch (Exception e) {
                return;
            }
            ImageUtil.uploadImageAsync(getContext(), uri, false, token.fileName, token.token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo respInfo, JSONObject response) {
                    // The key reported by the upload is the value that ends up in urls.
                    if (respInfo.isOK()) {
                        synchronized (doneCount) {
                            onImageUploaded(index, key);
                        }
                    } else {
                        onUploadFailed();
                    }
                }
            }, null);
        }
    }


    private void onImageUploaded(int index, String url) {
        doneCount += 1;
        // Keys are stored by index, so urls follows the order of images no matter which upload
        // finishes first.
        urls[index] = url;
        ViewUtils.highlightTextByColorRes(progressText, "已上传 " + doneCount + "/" + images.size() + " 张图片", doneCount + "/" + images.size(), R.color.text_black, 14);
        // Animates the bar from its current value to doneCount * 10 over 1000 / urls.length ms.
        // With 4 images, each step takes 250 ms, and the second finished image moves the bar to 20
        // of 40.
        ObjectAnimator.ofInt(progressBar, "progress",progressBar.getProgress(),doneCount * 10).setDuration(1000 / urls.length).start();
        // onComplete runs once, when the last image is counted; this method does not dismiss the
        // dialog.
        if (doneCount == images.size()) {
            listener.onComplete(urls);
        }
    }

    private void onUploadFailed() {
        // The listener is told before the dialog closes.
        listener.onError();
        dismiss();
    }

    public interface UploadListener {
        void onError();

        void onComplete(String[] urls);
    }

}
