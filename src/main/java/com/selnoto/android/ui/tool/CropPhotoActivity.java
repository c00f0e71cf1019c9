/*
 * Lets the user crop an image to a fixed height-to-width ratio and returns the cropped file's URI.
 * initViews reads the source URI and ratio extras, sets up the crop layout and loads a scaled copy
 * of the image. The OK menu item shows a loading dialog and starts SaveTask. SaveTask writes the
 * crop to a cache file off the main thread, then finishes with RESULT_OK and that URI. initViews
 * creates the dialog, so it must run before the menu action.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.view.CropPhotoLayout;
import com.prireno.R;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.widget.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropPhotoActivity extends ToolbarActivity {

	private static final String TAG = CropPhotoActivity.class.getSimpleName();
	private CropPhotoLayout cropLayout;
	private Uri sourceUri;
	/**
	 * Passed to the crop layout as its horizontal padding.
	 */
	private int horizontalPadding = 20;
	private LoadingDialog progressDialog;
	/**
	 * Height divided by width, computed in initViews.
	 */
	private float ratio;

	/**
	 * The ratios travel as float extras and the source URI as the intent data.
	 */
	public static void start(Activity activity, Uri sourceUri, float widthRatio, float heightRatio, int requestCode) {
		Intent intent = new Intent(activity, CropPhotoActivity.class);
		intent.setData(sourceUri);
		intent.putExtra("widthRatio", widthRatio);
		intent.putExtra("heightRatio", heightRatio);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_photo);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_ok, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.menu_ok:
			progressDialog.show();
			new SaveTask().execute();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves on a background thread so compressing the bitmap does not block the UI; onPostExecute
	 * runs back on the UI thread, where it can dismiss the dialog and finish.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Uri> {

		@Override
		protected Uri doInBackground(Void... params) {
			return saveCroppedBitmap();
		}

		@Override
		protected void onPostExecute(Uri croppedUri) {
			super.onPostExecute(croppedUri);
			progressDialog.dismiss();
			Intent intent = new Intent();
			intent.setData(croppedUri);
			// croppedUri is null when saving failed, and that null is still returned under
			// RESULT_OK.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 把裁剪好的图片以PNG格式保存到临时文件
	 * 
	 * @return 返回裁剪后的图片uri 如果返回null则表示裁剪出错
	 */
	private Uri saveCroppedBitmap() {
		Bitmap saved = cropLayout.getCroppedBitmap();// 裁剪出来的图片
		Uri croppedUri = null;
		try {
			// 创建临时文件用来存放被裁剪后的图片
			File croppedFile = FileUtil.createCacheFile(this, "");
			FileOutputStream os = new FileOutputStream(croppedFile);
			// PNG is lossless, so the quality value 100 does not change the output.
			saved.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			croppedUri = Uri.fromFile(croppedFile);
			
			LogUtil.info(TAG, "截图文件保存的Path:" + FileUtil.getPathFromUri(this, croppedUri));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs whether or not the save succeeded, so the cropped bitmap cannot be used after
			// this method returns.
			if (!saved.isRecycled()) {
				saved.recycle();
			}
		}
		return croppedUri;
	}

	private void initViews() {
		cropLayout = findView(R.id.crop_photo_layout);

		Intent intent = getIntent();
		sourceUri = intent.getData();
		// A missing extra defaults to 1; widthRatio 4 and heightRatio 3 give 3 / 4 = 0.75.
		ratio = intent.getFloatExtra("heightRatio", 1f) / intent.getFloatExtra("widthRatio", 1f);
		cropLayout.setWidthHeightRatio(ratio);
		cropLayout.setHorizontalPadding(horizontalPadding);

		getWindow().setBackgroundDrawableResource(R.drawable.crop_photo_bg);
		setTitle("裁剪图片");
		cropLayout.setImageBitmap(loadBitmap(sourceUri));
		progressDialog = new LoadingDialog(this);
	}

	public Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = ImageUploader.getScaledBitmap(FileUtil.getPathFromUri(this, uri), 2400, 2400);
		// Logs the bitmap's size in bytes as bytes per row times rows; a 1000 by 1500 ARGB_8888
		// bitmap gives 4000 × 1500 = 6,000,000.
		LogUtil.info(TAG, bitmap.getRowBytes() * bitmap.getHeight() + "suitableBitmap的大小：");
		return bitmap;
	}
}
