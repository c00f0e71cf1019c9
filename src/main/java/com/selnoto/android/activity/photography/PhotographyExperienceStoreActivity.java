/*
 * Shows the first experience store returned by /photoExperienceStore/list. loadStore shows
 * progress and requests the list; on a non-empty result it stores element 0 and calls bindViews,
 * which looks up the views, feeds the store's ad images to the looping pager and fills in the
 * name, hours and address. An empty or null list is handled like a failure and finishes the
 * activity. onClick dials a fixed number or opens the map at the store's coordinates.
 */
package com.selnoto.android.activity.photography;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.widget.PagerNumberView;
import com.selnoto.common.mini.domain.MiniPhotoExperienceStore;

import java.util.List;

public class PhotographyExperienceStoreActivity extends BaseActivity {

	private TextView nameView;
	private TextView timeView;
	private TextView addressView;
	private LoopImageViewPager imagePager;
	private PagerNumberView pagerNumber;

	private MiniPhotoExperienceStore store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photography_experience_store);
		setTitle("了解体验店");
		loadStore();
	}
	
	/**
	 * The address case reads store, which is assigned only after the list has loaded.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.photography_experience_store_phone:
			Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4000000000"));
            startActivity(callIntent);
			break;
		case R.id.photography_experience_store_address:
			MapActivity.startScan(this, Double.valueOf(store.getLongitude()), Double.valueOf(store.getLatitude()), store.getName(), store.getAddress());
			break;
		default:
			break;
		}
	}

	/**
	 * Must run after store is assigned, because the pager adapter and the text fields read it
	 * directly. The adapter reads adImages on every call rather than copying the list.
	 */
	private void bindViews() {
		nameView = findView(R.id.photography_experience_store_name);
		timeView = findView(R.id.photography_experience_store_time);
		addressView = findView(R.id.photography_experience_store_address);
		imagePager = findView(R.id.photography_experience_store_pager);
		pagerNumber = findView(R.id.photography_experience_store_pager_number);

		imagePager.setAdapter(new LoopImageViewPager.ImageSource() {

			@Override
			public int getCount() {
				return store.getAdImages().size();
			}

			@Override
			public Uri getImageUri(int idx, NetworkDraweeView view) {
				return Uri.parse(store.getAdImages().get(idx).getUrl());
			}

			@Override
			public void onImageClick(int idx) {

			}
		});
		pagerNumber.setupWithViewpager(imagePager);

		nameView.setText(store.getName());
		timeView.setText("营业时间：" + store.getWorkTime());
		addressView.setText(store.getAddress());
	}

	private void loadStore() {
		showProgress();
		ApiClient.get("/photoExperienceStore/list", (RequestParams) null, new ListCallback<MiniPhotoExperienceStore>(MiniPhotoExperienceStore.class) {

			@Override
			public void onFailure() {
				finish();
			}

			@Override
			public void onSuccess(List<MiniPhotoExperienceStore> result) {
				// Sending an empty list through onFailure gives one exit path: the activity closes
				// instead of binding with no store.
				if (result == null || result.size() <= 0) {
					onFailure();
					return;
				}

				store = result.get(0);
				bindViews();
				hideProgress();
			}

		});
	}

}
