package com.selnoto.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.selnoto.android.api.result.IntEvent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.request.QiniuUploader;
import com.selnoto.common.mini.domain.MiniTimeMoment;
import com.selnoto.common.mini.domain.MiniTimePost;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PostTimeService extends Service {

    private static final String[] postUrls = {ApiUrls.timePostUrl, ApiUrls.timeMomentUrl, ApiUrls.timeTaskUrl, ApiUrls.timeCostUrl};

    private static final List<Job> pendingJobs = new ArrayList<>();

    private int runningJobs;

    public static void start(Context context, Object item, int type, ArrayList<DiaryUploadImage> images) {
        synchronized (pendingJobs) {
            pendingJobs.add(new Job(item, type, images));
        }
        context.startService(new Intent(context, PostTimeService.class));
    }

    public static void startPost(Context context, Object item, int type, ArrayList<DiaryUploadImage> images) {
        start(context, item, type, images);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (pendingJobs) {
            for (Job job : pendingJobs) {
                runningJobs++;
                upload(job);
            }
            pendingJobs.clear();
        }
        return START_NOT_STICKY;
    }

    private void upload(final Job job) {
        final List<DiaryUploadImage> localImages = new ArrayList<>();
        if (job.images != null) {
            for (DiaryUploadImage image : job.images) {
                if (image.getCloudImage() != null) {
                    job.fileNames.add(image.getCloudImage().getFileName());
                } else {
                    localImages.add(image);
                }
            }
        }
        if (localImages.isEmpty()) {
            submit(job);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("count", String.valueOf(localImages.size()));
        String tokenUrl = job.type == 2 ? ApiUrls.timeMomentTokenUrl : ApiUrls.timePostTokenUrl;
        HttpClient.getInstance().get(tokenUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onSuccess(final List<CommonImageTokenModel> tokens) {
                final int[] remaining = {localImages.size()};
                for (int i = 0; i < localImages.size(); i++) {
                    job.fileNames.add(tokens.get(i).fileName);
                    QiniuUploader.getInstance().upload(Uri.parse(localImages.get(i).getDisplayUri()).getPath(), tokens.get(i).fileName, tokens.get(i).token, new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            if (!info.isOK()) {
                                job.failed = true;
                            }
                            if (--remaining[0] == 0) {
                                if (job.failed) {
                                    finishJob();
                                } else {
                                    submit(job);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                finishJob();
            }
        });
    }

    private void submit(final Job job) {
        if (job.item instanceof MiniTimePost && !job.fileNames.isEmpty()) {
            ((MiniTimePost) job.item).setFileNames(job.fileNames);
        } else if (job.item instanceof MiniTimeMoment && !job.fileNames.isEmpty()) {
            ((MiniTimeMoment) job.item).setImageFileName(job.fileNames.get(0));
        }
        HttpClient.getInstance().post(postUrls[job.type - 1], job.item, null, new JsonCallback<Object>(Object.class) {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new IntEvent(job.type));
                finishJob();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                finishJob();
            }
        });
    }

    private void finishJob() {
        if (--runningJobs <= 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static class Job {
        final Object item;
        final int type;
        final List<DiaryUploadImage> images;
        final List<String> fileNames = new ArrayList<>();
        boolean failed;

        Job(Object item, int type, List<DiaryUploadImage> images) {
            this.item = item;
            this.type = type;
            this.images = images;
        }
    }
}
