/*
 * Publishes a circle post with one picture while an overlay shows the picture, a status line, a
 * close button and a progress bar. The AsyncTask starts ImageUploadThread. That thread fetches two
 * strings from the server, compresses the image into a cache file, uploads it with the Qiniu
 * UploadManager and then sends the post to the server. Along the way it moves the shared
 * AtomicInteger stage from 0 up to 4, or sets it to -1 or -2. doInBackground polls stage and the
 * volatile cancelled flag to move the bar and pick a result. onPostExecute then shows success, or
 * offers a retry after a cancel or a failure.
 */
package com.selnoto.android.component;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.CircleManager;
import android.animation.AnimatorListenerAdapter;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CirclePostPublishTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Called from onPostExecute on the UI thread, only on success, with the post object returned
     * by the server.
     */
    public interface PublishCallback {
        void onPublished(MiniCirclePost post);
    }

    private PublishCallback callback;
    private Context context;
    private View container;
    private NetworkDraweeView photoView;
    private ImageView closeButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    private MiniCirclePost post;
    private Uri imageUri;
    /**
     * Set by the close button on the UI thread and read by the upload thread and its network
     * callbacks, so it is volatile.
     */
    private volatile boolean cancelled;
    /**
     * Touched only on the UI thread; once it is true, the close button hides the overlay instead
     * of cancelling.
     */
    private boolean finished;

    /**
     * Shared progress marker: 0 at start, 1 once the name list arrives, 2 once the image file is
     * written, 3 once the upload succeeds, 4 once the server accepts the post; -1 means failure
     * and -2 means cancelled before any request.
     */
    private AtomicInteger stage = new AtomicInteger(0);

    public CirclePostPublishTask(Context context, View container, MiniCirclePost post, Uri imageUri, PublishCallback callback) {
        this.context = context;
        this.container = container;
        // The container must hold these four views with these types, or the casts and the later
        // calls fail.
        this.photoView = (NetworkDraweeView) container.findViewById(R.id.circle_main_progress_photo);
        this.closeButton = (ImageView) container.findViewById(R.id.circle_main_progress_close);
        this.statusText = (TextView) container.findViewById(R.id.circle_main_progress_text);
        this.progressBar = (ProgressBar) container.findViewById(R.id.circle_main_progress_progress);
        this.post = post;
        this.imageUri = imageUri;
        this.callback = callback;

        showAnimator = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible as the fade-in starts, so a container left GONE by an
                // earlier hide appears while its alpha rises.
                CirclePostPublishTask.this.container.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ObjectAnimator.ofFloat(container, "alpha", 1, 0);
        hideAnimator.setDuration(300);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is set to GONE only after the fade-out ends, so the fade itself stays
                // visible.
                CirclePostPublishTask.this.container.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPreExecute() {
        photoView.setUri(imageUri);
        statusText.setText("发布中");
        // The max of 30000 is the scale from which doInBackground derives its soft targets.
        progressBar.setMax(30000);
        progressBar.setProgress(0);

        // Until the task finishes, a tap only raises the cancel flag, which the poll loop and
        // upload callbacks check. After it finishes, a tap fades the overlay out.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    cancelled = true;
                } else {
                    hideAnimator.start();
                }
            }
        });

        // Clears any retry listener that an earlier task's onPostExecute set on this container, so
        // taps during this attempt start no extra tasks.
        container.setOnClickListener(null);
        showAnimator.start();
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // The upload runs on its own thread, leaving this background thread free to poll stage.
        new ImageUploadThread().start();

        // 0: 发布成功
        // 1：已取消
        // -1：发布失败
        int step = 100;
        // Polls every 10 ms. The result is 0 for success, 1 for cancelled or interrupted, and -1
        // for failure. Stage -2 means the task was cancelled before the upload began.
        while (true) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 1;
            }

            int currentStage = stage.get();
            switch (currentStage) {

                case -2:
                    return 1;

                case -1:
                    return -1;

                case 0:
                case 1:
                case 2:
                case 3:

                    // At stage 3 the post is already on its way to the server, so a cancel is no
                    // longer taken; resending it would post it twice.
                    if (cancelled && currentStage < 3) {
                        return 1;
                    }

                    // Soft target for the current stage is max/3 plus (stage+1)*max/8. With max 30000
                    // this is 13750 at stage 0 and 25000 at stage 3. The step shrinks by a tenth
                    // while it is within 50 steps of the target, so the bar slows down instead of
                    // stopping.
                    int softTarget = (currentStage + 1) * (progressBar.getMax() / 8) + progressBar.getMax() / 3;
                    if (progressBar.getProgress() + step * 50 >= softTarget) {
                        // Example at stage 0 with a target of 13750: at progress 9000 with step
                        // 100, 9000 + 5000 is 14000, which is at least 13750, so the step becomes
                        // 90, then 81, and so on. Integer division takes it down to 0 (1*9/10), so
                        // the bar holds until the stage advances and the step resets to 100.
                        step = step * 9 / 10;
                    } else {
                        step = 100;
                    }
                    publishProgress(step);
                    break;

                case 4:
                    // Once the post is saved, the bar fills by 1000 per poll, so from 25000 it
                    // takes five polls, about 50 ms, before the task returns 0.
                    if (progressBar.getProgress() < progressBar.getMax()) {
                        step = 1000;
                        publishProgress(step);
                    } else {
                        return 0;
                    }
                    break;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread; incrementProgressBy never pushes the bar past its max.
        progressBar.incrementProgressBy(values[0]);
    }

    @Override
    protected void onPostExecute(Integer integer) {

        // Set first, so the close button now hides the overlay instead of setting the cancel flag.
        finished = true;
        switch (integer) {

            case 0:
                statusText.setText("发布成功");

                // The hide is delayed 2 s so the success text can be read, while the callback
                // below runs at once.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAnimator.start();
                    }
                }, 2000);

                // post now holds the object returned by the server, assigned in the upload
                // thread's onSuccess.
                callback.onPublished(post);
                break;

            case 1:
                statusText.setText("发布取消，点击重发");

                // A retry builds a new task because an AsyncTask runs only once. It reuses the
                // same post, image and callback, and each tap gets its own cached thread pool.
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CirclePostPublishTask task = new CirclePostPublishTask(CirclePostPublishTask.this.context, CirclePostPublishTask.this.container, post, imageUri, callback);
                        task.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                });
                break;

            case -1:
                statusText.setText("发布失败，点击重试");

                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CirclePostPublishTask task = new CirclePostPublishTask(CirclePostPublishTask.this.context, CirclePostPublishTask.this.container, post, imageUri, callback);
                        task.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                });
                break;

            default:
        }
    }

    private class ImageUploadThread extends Thread {

        @Override
        public void run() {

            // A cancel before any request sets -2, so the poll loop returns 1 on its next check.
            if (CirclePostPublishTask.this.cancelled) {
                CirclePostPublishTask.this.stage.set(-2);
                return;
            }

            // Fetches two strings that later serve as the key and upload token passed to
            // UploadManager.put.
            AppClient.executeWithCallback(ApiUrls.circlePostImageFileNameUrl, null, new JsonListCallback<String>(String.class) {

                @Override
                public void onFinish() {
                    // onFinish sets -1 only if onListParsed has not moved the stage on.
                    CirclePostPublishTask.this.stage.compareAndSet(0, -1);
                }

                @Override
                public void onListParsed(List<String> list) {

                    // After a cancel it stops without advancing the stage, and the poll loop
                    // reports the cancel.
                    if (cancelled) {
                        return;
                    }

                    // Exactly two entries are needed, the key and the token; anything else is a
                    // failure.
                    if (list == null || list.size() != 2) {
                        CirclePostPublishTask.this.stage.set(-1);
                        return;
                    }
                    CirclePostPublishTask.this.stage.getAndAdd(1);

                    // Decodes the chosen image with 2400 as both bounds, then gets from ImageUtil
                    // the JPEG quality to write with, passing 1200.
                    Bitmap bitmap = ImageUtil.decodeScaledBitmap(FileUtil.getPathFromUri(CirclePostPublishTask.this.context, CirclePostPublishTask.this.imageUri), 2400, 2400);
                    // Width and height are read here because the finally block below recycles the
                    // bitmap; they are stored on the post only after the upload.
                    final int width = bitmap.getWidth();
                    final int height = bitmap.getHeight();
                    int quality = ImageUtil.compressToQuality(bitmap, 1200);
                    File file = null;
                    try {
                        file = FileUtil.createCacheFile(CirclePostPublishTask.this.context, "");
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                            stream.flush();
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        CirclePostPublishTask.this.stage.set(-1);
                        return;
                    } finally {
                        bitmap.recycle();
                        System.gc();
                    }

                    final File finalFile = file;
                    // If the preview has nothing to show yet, it displays the compressed file;
                    // posting to the view moves that call onto the UI thread.
                    if (CirclePostPublishTask.this.photoView.getDrawable() == null) {
                        CirclePostPublishTask.this.photoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CirclePostPublishTask.this.photoView.setImageURI(Uri.fromFile(finalFile));
                            }
                        }, 0);
                    }

                    if (cancelled) {
                        return;
                    }
                    // Stage 2: the file is written and the upload starts.
                    CirclePostPublishTask.this.stage.getAndAdd(1);
                    try {
                        UploadManager manager = new UploadManager();
                        manager.put(file, list.get(0), list.get(1), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {

                                if (cancelled) {
                                    return;
                                }

                                // The stage reaches 3 before the post request is sent, so from
                                // this point a cancel no longer ends the task.
                                if (info.isOK()) {
                                    CirclePostPublishTask.this.stage.getAndAdd(1);
                                    CirclePostPublishTask.this.post.setImageFileName(key);
                                    CirclePostPublishTask.this.post.setImageWidth(width);
                                    CirclePostPublishTask.this.post.setImageHeight(height);

                                    Map<String, Object> params = new HashMap<>();
                                    // The circle id is read when the upload completes, so the post
                                    // goes to whichever circle is current at that moment.
                                    params.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                                    HttpClient.getInstance().post(ApiUrls.circlePostUrl, CirclePostPublishTask.this.post, params, new JsonCallback<MiniCirclePost>(MiniCirclePost.class) {
                                        @Override
                                        public void onSuccess(MiniCirclePost miniCirclePost) {
                                            if (miniCirclePost == null) {
                                                CirclePostPublishTask.this.stage.set(-1);
                                                return;
                                            }

                                            // The server copy gets a local create time and an
                                            // empty comment list before it replaces the post that
                                            // onPostExecute hands to the callback.
                                            miniCirclePost.setCreateTime(new Date());
                                            miniCirclePost.setMiniCircleComments(new ArrayList<>());
                                            CirclePostPublishTask.this.post = miniCirclePost;

                                            CirclePostPublishTask.this.stage.getAndAdd(1);
                                        }

                                        @Override
                                        public void onFailure(okhttp3.Call httpCall, Exception e) {
                                            CirclePostPublishTask.this.stage.set(-1);
                                        }
                                    });
                                } else {
                                    CirclePostPublishTask.this.stage.set(-1);
                                }
                            }
                        }, null);
                    } catch (Error error) {
                        error.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
