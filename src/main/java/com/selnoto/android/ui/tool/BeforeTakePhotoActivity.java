/*
 * Takes a photo with the system camera and returns its URI to the caller, with an optional crop
 * step. onCreate reads the aspect extras and requests camera and storage permissions. Once all are
 * granted, launchCamera creates a target file and starts the camera. onActivityResult then either
 * opens CropPhotoActivity on that file or returns the file's URI directly, and returnResult
 * finishes with RESULT_OK and the URI as intent data. A denied permission shows a dialog, while a
 * cancelled camera or crop, or a failed file creation, ends the activity.
 */
package com.selnoto.android.ui.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;

import com.dalnelix.lib.random.FileUtil;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.io.File;
import java.io.IOException;

public class BeforeTakePhotoActivity extends BaseActivity {

	/**
	 * Request codes matched in onActivityResult to tell the camera result from the crop result.
	 */
	private final int requestCamera = 1001;
	private final int requestCrop = 1002;
	private final int requestExtra = 1003;

	/**
	 * Set by launchCamera and read again when the camera returns, so it must hold the same file
	 * across that round trip.
	 */
	private File photoFile;
	private boolean cropEnabled;
	private int aspectX, aspectY;

	/**
	 * Passing both aspect extras is what turns cropping on; start passes neither, so its photo
	 * comes back uncropped.
	 */
	public static void startWithAspect(Activity activity, int aspectX, int aspectY, final int requestCode) {
		Intent intent = new Intent(activity, BeforeTakePhotoActivity.class);
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, BeforeTakePhotoActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAndRequestPermissions();
	}

	private void initAndRequestPermissions() {
		// Both extras must be present; with only one, cropping stays off.
		if (getIntent().hasExtra("aspectX") && getIntent().hasExtra("aspectY")) {
			cropEnabled = true;
			aspectX = getIntent().getIntExtra("aspectX", 1);
			aspectY = getIntent().getIntExtra("aspectY", 1);
		}
		checkAndRequestPermissions(10001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * 处理相机与存储权限的申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Stops at the first denied permission and shows a dialog for it; only when every result
		// is granted does the camera open, and an empty result array also opens it.
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				PermissionDialog dialog = new PermissionDialog(this, permissions[i]);
				dialog.show();
				return;
			}
		}
		launchCamera();
	}

	private void launchCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// If creation throws, the exception is only printed and photoFile keeps its earlier
			// value, null on a first attempt, which leads to finish below.
			photoFile = FileUtil.createPhotoFile(AppConstants.appStorageDir, ".jpg");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photoFile == null) {
			finish();
		} else {
			Uri cameraUri;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				cameraUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photoFile);
			}else{
				cameraUri = Uri.fromFile(photoFile);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(intent, requestCamera);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED && data == null) {// 没有选择任何照片
			finish();
		}
		switch (requestCode) {
		case requestCamera:
			if (resultCode == RESULT_OK) {
				if (cropEnabled) {
					// The crop screen gets a file URI to the photo, and the int aspect values
					// widen to floats; for example, 4 and 3 become a height-to-width ratio of 0.75
					// there.
					CropPhotoActivity.start(this, Uri.fromFile(photoFile), aspectX, aspectY, requestCrop);
				} else {
					returnResult(Uri.fromFile(photoFile));
				}
			} else {
				finish();
			}
			break;
		case requestCrop:
			if (resultCode == RESULT_OK) {
				// The crop screen's data URI is passed back unchanged.
				returnResult(data.getData());
			} else {
				finish();
			}
			break;
		// When request 10000 returns, the permissions are requested again with code 10001.
		case 10000:
            checkAndRequestPermissions(10001, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			break;
		}
	}

	private void returnResult(Uri photoUri) {
		Intent result = new Intent();
		result.setData(photoUri);
		setResult(RESULT_OK, result);
		finish();
	}

}
