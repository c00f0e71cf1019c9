/*
 * Publishes a circle post with a photo while showing an animated progress strip in a given layout.
 * onPreExecute shows the photo preview, resets the bar and fades the layout in. doInBackground
 * then starts a worker thread and polls, every 10 ms, an atomic stage counter that the worker
 * moves forward through four steps: fetch an upload token, compress the photo to JPEG, upload it,
 * and post to the server. Each stage is turned into steady progress increments. A shared cancel
 * flag, set by the close button, is checked by the worker at each step and by the poll loop.
 * onPostExecute shows the result code (0 success, 1 cancelled, -1 failed), notifies the listener
 * on success, and otherwise arms the layout to start a fresh task when tapped.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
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

/**
 * Progress values are bar increments per tick, and the result is the outcome code that
 * onPostExecute switches on.
 */
public class CirclePostTask extends AsyncTask<Void, Integer, Integer> {

    private Context mContext;
    private View mLayout;
    private ImageView photoIV, closeIV;
    private TextView textTV;
    private ProgressBar mProgressBar;
    private MiniCirclePost mCirclePost;
    private Uri mPhotoUri;
    private CirclePostListener mPostListener;
    private ObjectAnimator showAnimator, hideAnimator;

    /**
     * Besides the stages 0 to 4, the worker writes -1 on any failure and -2 when it sees a cancel
     * before doing any work; the poll loop only reads this value.
     */
    private AtomicInteger threadProgress = new AtomicInteger(0);//0：获取token，1：压缩图片，2：上传图片，3：服务器发布，4：完成
    /**
     * Set once in onPostExecute; before that the close button only requests a cancel, and
     * afterwards it fades the strip out.
     */
    private boolean isFinish;
    /**
     * Set from the close button; read by the worker's checkpoints, the upload callbacks and the
     * poll loop.
     */
    private boolean isCancel;

    public CirclePostTask(Context context, View layout, MiniCirclePost circlePost, Uri photoUri, CirclePostListener postListener) {
        mContext = context;
        mLayout = layout;
        photoIV = (ImageView) layout.findViewById(R.id.circle_main_progress_photo);
        closeIV = (ImageView) layout.findViewById(R.id.circle_main_progress_close);
        textTV = (TextView) layout.findViewById(R.id.circle_main_progress_text);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.circle_main_progress_progress);
        mCirclePost = circlePost;
        mPhotoUri = photoUri;
        mPostListener = postListener;
        // The fade-in makes the layout visible as it starts, and the fade-out sets it to GONE when
        // it ends, so the strip takes no space while hidden.
        showAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 0f, 1f);
        showAnimator.setDuration(300);
        showAnimator.setInterpolator(new LinearInterpolator());
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        hideAnimator = ObjectAnimator.ofFloat(mLayout, "alpha", 1f, 0f);
        hideAnimator.setDuration(300);
        hideAnimator.setInterpolator(new LinearInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }


    @Override
    protected void onPreExecute() {

        DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // The preview is decoded at ARGB_4444 with in-sample scaling and is kept out of both the
        // memory and disk caches.
        ImageLoader.getInstance().displayImage(mPhotoUri.toString(), photoIV, photoOptions);
        textTV.setText("发布中");
        // 30000 is the scale for the stage limits computed in doInBackground.
        mProgressBar.setMax(30000);
        mProgressBar.setProgress(0);

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinish) {
                    isCancel = true;
                } else {
                    hideAnimator.start();
                }
            }
        });
        // Clears any retry click listener left on the shared layout by an earlier task, so tapping
        // during this run does not start another task.
        mLayout.setOnClickListener(null);
        showAnimator.start();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        //开启发布线程
        new postThread().start();

        // speed is the amount added to the bar on each 10 ms tick; 100 per tick fills about 10000
        // units per second.
        int defaultSpeed = 100, speed = defaultSpeed;
        while (true) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupted poll is reported as a cancel, not a failure.
                return 1;
            }
            int progress = threadProgress.get();
            switch (progress) {
                case -1:
                    //异常
                    return -1;
                case -2:
                    // A cancel seen by the worker before it started.
                    return 1;
                case 4:
                    //完成
                    if (mProgressBar.getProgress() < mProgressBar.getMax()) {
                        // After the worker finishes, the bar is filled at 1000 per tick; for
                        // example, from 25000 it takes 5 ticks, since the bar clamps at its max,
                        // and only then does the task return success.
                        speed = defaultSpeed * 10;
                        publishProgress(speed);
                    } else {
                        return 0;
                    }
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    //在进行中
                    if (isCancel && progress < 3) {
                        return 1;
                    }
                    // Each stage gets a ceiling on the bar. With max 30000 the limit is
                    // (stage+1)*3750+10000, so 13750 at stage 0 and 25000 at stage 3.
                    int limit = (progress + 1) * (mProgressBar.getMax() / 8) + mProgressBar.getMax() / 3;
                    // The lookahead is 50 ticks. At speed 100 at stage 0, slowing starts once the
                    // bar reaches 8750, and speed decays 100, 90, 81, 72 and so on. When the
                    // lookahead drops back under the limit, speed resets to 100.
                    if (mProgressBar.getProgress() + speed * 50 >= limit) {
                        speed = speed * 9 / 10;//变慢
                    } else {
                        speed = defaultSpeed;
                    }
                    publishProgress(speed);
                    break;
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the UI thread, adding the speed published by the poll loop.
        mProgressBar.incrementProgressBy(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Switches the close button from cancelling to hiding.
        isFinish = true;
        switch (result) {
            case 0:
                textTV.setText("发布成功");
                mLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAnimator.start();
                    }
                }, 2000);
                // Receives the post object returned by the server, which the worker stored in
                // mCirclePost.
                mPostListener.onSuccess(mCirclePost);
                break;
            case 1:
                textTV.setText("发布取消，点击重发");
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A retry builds a new task with the same arguments and runs it on a newly
                        // created cached pool instead of the default executor.
                        new CirclePostTask(mContext, mLayout, mCirclePost, mPhotoUri, mPostListener).executeOnExecutor(Executors.newCachedThreadPool());
                    }
                });
                break;
            case -1:
                textTV.setText("发布失败，点击重试");
                mLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CirclePostTask(mContext, mLayout, mCirclePost, mPhotoUri, mPostListener).executeOnExecutor(Executors.newCachedThreadPool());
                    }
                });
                break;
        }
    }

    /**
     * Performs the network and image work, reporting progress only through threadProgress. Each
     * step starts from the previous step's callback, so the order is token, compress, upload,
     * server post.
     */
    private class postThread extends Thread {

        @Override
        public void run() {

            //检查点：操作是否撤销
            if (isCancel) {
                // The worker was cancelled before it began, so the poll loop returns 1.
                threadProgress.set(-2);
            } else {

                //获取上传token
                AppClient.executeWithCallback("/circlePost/getImageFileNameAndToken", null, new ObjectListHttpResponseHandler<String>(String.class) {
                    @Override
                    public void onFailure() {
                        threadProgress.set(-1);
                    }

                    @Override
                    public void onSuccess(List<String> response) {
                        if (!isCancel) {
                            // The response must hold exactly two strings, passed below as the
                            // upload key and token in that order; any other shape counts as a
                            // failure.
                            if (response == null || response.size() != 2) {
                                threadProgress.set(-1);
                            } else {
                                //检查点：token获取成功
                                threadProgress.getAndAdd(1);
                                String imagePath = FileUtil.getPathFromUri(mContext, mPhotoUri);
                                // The photo is decoded at no more than 1600 by 1600, then
                                // re-encoded as JPEG at the quality returned by compressToQuality.
                                final Bitmap image = ImageUtil.decodeScaledBitmap(imagePath, 1600, 1600);
                                // The size is read here because the bitmap is recycled in the
                                // finally block before the post needs it.
                                final int photoWidth = image.getWidth();
                                final int photoHeight = image.getHeight();
                                int quality = ImageUtil.compressToQuality(image, 800);
                                final File photoFile;
                                try {
                                    photoFile = FileUtil.createTempFile(AppConstants.appStorageDir);
                                    FileOutputStream fos = new FileOutputStream(photoFile);
                                    try {
                                        image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    threadProgress.set(-1);
                                    return;
                                } finally {
                                    // Recycles the bitmap whether or not the write succeeded,
                                    // because only the temp file is used from here on.
                                    image.recycle();
                                    System.gc();
                                }

                                // If the preview never loaded, the compressed file is shown
                                // instead, posted through the view so the ImageView is updated on
                                // its UI thread.
                                if (photoIV.getDrawable() == null) {
                                    photoIV.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoIV.setImageURI(Uri.fromFile(photoFile));
                                        }
                                    }, 0);
                                }

                                //上传图片
                                if (!isCancel) {
                                    //检查点：压缩图片成功
                                    threadProgress.getAndAdd(1);
                                    try {
                                        UploadManager uploadManager = new UploadManager();
                                        // Qiniu's put takes the file, key and token, and reports
                                        // the stored key back to complete().
                                        uploadManager.put(photoFile, response.get(0), response.get(1), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                                if (!isCancel) {
                                                    //检查点：图片上传成功
                                                    if (info.isOK()) {
                                                        threadProgress.getAndAdd(1);
                                                        // The stored key and the decoded size are written
                                                        // into the post before it is sent.
                                                        mCirclePost.setImageFileName(key);
                                                        mCirclePost.setImageWidth(photoWidth);
                                                        mCirclePost.setImageHeight(photoHeight);
                                                        Map<String, Object> param = new HashMap<String, Object>();
                                                        // The post is filed under whichever circle
                                                        // CircleManager reports as current at upload
                                                        // completion.
                                                        param.put("circleId", CircleManager.getInstance().getCurrentCircle().getId());
                                                        AppClient.post("/circlePost", mCirclePost, param, new ObjectHttpResponseHandler<MiniCirclePost>(MiniCirclePost.class) {
                                                            @Override
                                                            public void onFailure() {
                                                                threadProgress.set(-1);
                                                            }

                                                            @Override
                                                            public void onSuccess(MiniCirclePost response) {
                                                                if (response != null) {
                                                                    // The create time is set locally and the comment
                                                                    // list starts empty, so the listener gets a fully
                                                                    // populated post.
                                                                    response.setCreateTime(new Date());
                                                                    response.setMiniCircleComments(new ArrayList<>());
                                                                    mCirclePost = response;
                                                                    //检查点：服务器发布成功
                                                                    threadProgress.getAndAdd(1);
                                                                } else {
                                                                    threadProgress.set(-1);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        threadProgress.set(-1);
                                                    }
                                                }
                                            }
                                        }, null);
                                    } catch (Error e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Notified only on success, with the server's version of the post.
     */
    public interface CirclePostListener {
        public void onSuccess(MiniCirclePost circlePost);
    }
}
