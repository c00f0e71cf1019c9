/*
 * A "more" screen whose onClick dispatches on the clicked view's id. Clearing the cache runs in
 * the background behind a loading dialog and ends with a toast. Other ids open the about screen,
 * start a share of the app with fixed text and AppConfig links, or show the phone call dialog.
 * Clicks from any other id do nothing.
 */
package com.selnoto.android.activity.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.net.ApiCache;
import com.selnoto.android.widget.dialog.PhoneCallDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;

public class PersonalOtherActivity extends BaseActivity3{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_other);
		setTitle("更多");
		initViews();
	}

	private void initViews() {
	}
	
	/**
	 * A public method taking a View, the signature a layout's android:onClick attribute needs.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.clear_cache://清除缓存
            new AsyncTask<Void,Void,Void>(){
                // The dialog is built with the task on the UI thread, shown in onPreExecute and
                // dismissed in onPostExecute, which both run on the main thread.
                LoadingDialog loadingDialog=new LoadingDialog(PersonalOtherActivity.this);
                @Override
                protected void onPreExecute() {
                    loadingDialog.show();
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Fresco's memory and disk caches and the app's ApiCache are cleared on the
                    // background thread, so the disk work stays off the main thread.
                    ImagePipeline imagePipeline=Fresco.getImagePipeline();
                    imagePipeline.clearMemoryCaches();
                    imagePipeline.clearDiskCaches();
                    imagePipeline.clearCaches();
                    ApiCache.clear(PersonalOtherActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    loadingDialog.dismiss();
                    // The success toast follows as soon as the background work returns, since
                    // doInBackground reports no outcome.
                    ToastUtil.show(PersonalOtherActivity.this,"清除缓存成功");
                }
            }.execute();
			break;
		case R.id.personal_other_about://关于我们
			startActivity(new Intent(this,PersonalAboutActivity.class));
			break;

        case R.id.personal_other_share:
            // The title and text are fixed strings; the link and image come from AppConfig.
            ShareActivity.start(this, "喜庆屋结婚综合平台",
                    "更多婚宴及结婚优惠，尽在喜庆屋App，还能免费制作微信喜帖及微相册，赶紧下载去！",
                    AppConfig.SHARE_URL, AppConfig.SHARE_IMAGE_URL);
            break;
        case R.id.personal_other_service:
            PhoneCallDialog callDialog = new PhoneCallDialog(this);
            callDialog.show();
            break;


		}
	}

	

}
