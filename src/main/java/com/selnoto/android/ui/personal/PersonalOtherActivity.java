/*
 * A "more" screen whose buttons are dispatched by view id in onClick. The buttons open a
 * phone-call dialog, start ShareActivity with a fixed title, text, icon URL and download URL, open
 * the about screen, or clear caches. clearCache shows a loading dialog and clears Glide's memory
 * cache on the main thread. It then clears Fresco's caches, the SelectStepStore downloads and
 * Glide's disk cache on an io thread, and dismisses the dialog on the main thread when that work
 * ends.
 */
package com.selnoto.android.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.rx.SimpleObserver;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.SelectStepStore;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class PersonalOtherActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_other);
        setTitle("更多");
    }

    /**
     * Ids that match no case fall through and do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_other_service:
                new PhoneCallDialog(this).show();
                break;
            case R.id.personal_other_share:
                ShareActivity.start(
                        this,
                        "缘彩结婚综合平台",
                        "更多婚宴及结婚优惠，尽在缘彩App，还能免费制作微信喜帖及微相册，赶紧下载去！",
                        ApiUrls.appIconUrl,
                        ServerConfig.appDownloadUrl);
                break;
            case R.id.personal_other_about:
                startActivity(new Intent(this, PersonalAboutActivity.class));
                break;
            case R.id.clear_cache:
                clearCache();

                break;
        }
    }

    private void clearCache() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();

        // Glide requires clearMemory to be called on the main thread, so it runs here, before the
        // background work starts.
        GlideApp.get(this).clearMemory();

        // Disk caches are cleared off the main thread
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // Fresco's image pipeline has its memory and disk caches cleared from this
                // background thread.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearMemoryCaches();
                imagePipeline.clearDiskCaches();
                imagePipeline.clearCaches();

                SelectStepStore.clearDownloads(PersonalOtherActivity.this);

                // Glide requires clearDiskCache to be called off the main thread, which is why it
                // sits inside the io subscription.
                GlideApp.get(PersonalOtherActivity.this).clearDiskCache();
                // Completion is signalled only after every clear has returned. An exception thrown
                // earlier in subscribe goes to onError instead.
                e.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SimpleObserver<Void>() {
            @Override
            public void onError(Throwable throwable) {
                // On error the dialog is dismissed and no toast is shown.
                dialog.dismiss();
            }

            @Override
            public void onComplete() {
                // observeOn sends this callback to the main thread, so touching the dialog and
                // showing a toast here is allowed.
                dialog.dismiss();
                CustomToast.show(PersonalOtherActivity.this, "清除缓存成功");
            }
        });

    }
}
