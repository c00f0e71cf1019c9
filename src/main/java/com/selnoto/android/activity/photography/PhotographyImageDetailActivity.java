/*
 * Shows a full-screen pager over image URLs passed in the imageList extra, starting at the page
 * extra. The static starters turn a single URL or a list of MiniImage into an ArrayList of
 * strings, which is Serializable and so can travel as an extra, and launch the screen; one of them
 * launches it for a result. The current page survives recreation through saved state. It is also
 * returned in the result's page extra whenever the activity finishes, including when a photo is
 * tapped.
 */
package com.selnoto.android.activity.photography;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dalnelix.lib.view.DraweePhotoViewPager;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.PagerNumberView;
import com.selnoto.common.mini.domain.MiniImage;

import java.util.ArrayList;
import java.util.List;

public class PhotographyImageDetailActivity extends BaseActivity {

	 private List<String> imageUrls;
	 private DraweePhotoViewPager viewPager;
	 
	/**
	 * Wraps one URL in a list and opens it at page 0.
	 */
	public static void startWithUrl(Context context, String url){
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(url);
		startWithUrlList(context, imageUrls, 0);
	}
	
	public static void startWithImages(Context context, List<MiniImage> images, int page){
		ArrayList<String> imageUrls = new ArrayList<String>();
		for(MiniImage image:images){
			imageUrls.add(image.getUrl());
		}
		startWithUrlList(context, imageUrls, page);
	}
	
	public static void startForResult(Activity activity, List<MiniImage> images, int page, int requestCode){
		ArrayList<String> imageUrls = new ArrayList<String>();
		for(MiniImage image:images){
			imageUrls.add(image.getUrl());
		}
		Intent detailIntent = new Intent(activity, PhotographyImageDetailActivity.class);
		detailIntent.putExtra("imageList", imageUrls);
		detailIntent.putExtra("page", page);
		activity.startActivityForResult(detailIntent, requestCode);
	}
	
	public static void startWithUrlList(Context context, ArrayList<String> imageUrls, int page){
		Intent detailIntent = new Intent(context, PhotographyImageDetailActivity.class);
		detailIntent.putExtra("imageList", imageUrls);
		detailIntent.putExtra("page", page);
		context.startActivity(detailIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photography_scenic_image_detail);
		// A missing list is a hard error, so every starter must put imageList.
		imageUrls = (List<String>) getIntent().getSerializableExtra("imageList");
		if (imageUrls == null) {
			throw new IllegalArgumentException("需要imageList");
		}
		setupPager(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putInt("page", viewPager.getCurrentItem());
		super.onSaveInstanceState(outState);
	}
	
	private void setupPager(Bundle savedState){
		viewPager = findView(R.id.photography_scenic_image_detail_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		int defaultPage = 0;
		// Saved state takes priority over the intent, so after recreation the pager stays on the
		// page being viewed rather than the one first requested.
		if (savedState != null && savedState.containsKey("page")) {
			defaultPage = savedState.getInt("page");
		} else {
			defaultPage = getIntent().getIntExtra("page", 0);
		}
		viewPager.setCurrentItem(defaultPage, false);
		
		PagerNumberView numberView = findView(R.id.photography_scenic_image_detail_number);
		numberView.setupWithViewpager(viewPager);
		if (viewPager.getAdapter().getCount() <= 1) {
			//只有1张,不需要show number
			numberView.setVisibility(View.GONE);
		}
	}

	private class ImagePagerAdapter implements DraweePhotoViewPager.PhotoSource {

		@Override
		public int getPhotoCount() {
			return imageUrls.size();
		}

		@Override
		public Uri getPhotoUri(int idx) {
			return Uri.parse(imageUrls.get(idx));
		}

		@Override
		public void onPhotoTapped(int idx) {
			finish();
		}
	}
	
	/**
	 * Overridden so that every exit, whether a photo tap or the default back handling that calls
	 * finish, reports the visible page; closing on the third image returns page 2. It relies on
	 * viewPager having been set in setupPager.
	 */
	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("page", viewPager.getCurrentItem());
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

}
