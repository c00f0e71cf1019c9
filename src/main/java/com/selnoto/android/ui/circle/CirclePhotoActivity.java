/*
 * Runs a camera capture screen: after the camera permission is granted it opens the back or front
 * camera into a SurfaceView preview, with buttons to switch camera, cycle the flash, toggle a
 * square mask, pick a local image, or shoot, and tap-to-focus on the preview. A shot autofocuses,
 * takes a JPEG, and a background task decodes, rotates, crops and writes it to outputFile before
 * CirclePublishActivity is opened. Orientation sensor readings update the shared orientation
 * field, which both the capture rotation and the OrientationWatcher thread read; the watcher
 * rotates the control icons. The camera is opened from the permission result, surfaceChanged,
 * onRestart and onResume, and released in onPause; openCamera does nothing while a camera is held,
 * so every reopen releases first.
 */
package com.selnoto.android.ui.circle;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is itself the JPEG callback, the sensor listener, the surface callback and the
 * preview's touch listener.
 */
public class CirclePhotoActivity extends BaseActivity implements Camera.PictureCallback,SensorEventListener,SurfaceHolder.Callback,View.OnTouchListener {

	private SensorManager sensorManager;
	private Sensor orientationSensor;
	private ImageView closeButton;
	private ImageView frontButton;
	private ImageView flashButton;
	private ImageView scaleButton;
	private ImageView localButton;
	private ImageView takeButton;
	private SurfaceView previewView;
	private ImageView focusIndicator;
	private AbsoluteLayout canvasLayout;
	private View topMask;
	private View bottomMask;
	/**
	 * Vertical distance the two masks slide between their 4:3 and square positions; computed in
	 * configureCamera and usually negative.
	 */
	private int maskOffset;
	/**
	 * A Camera.CameraInfo facing constant; openCamera opens the first camera whose facing matches
	 * it.
	 */
	private int facing;
	/**
	 * Cycles auto, on, off, auto on each flash tap; it is applied to the camera only while the
	 * back camera is in use.
	 */
	private String flashMode;
	/**
	 * Written by onSensorChanged and read by the OrientationWatcher thread and by the capture task
	 * to choose a rotation.
	 */
	private Orientation orientation;
	/**
	 * Created once in initViews and overwritten by every capture.
	 */
	private File outputFile;
	/**
	 * Chooses the crop shape of a capture (square or 4:3), the mask position, and how tap
	 * coordinates map to focus areas.
	 */
	private boolean squareMode = false;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * Set only in surfaceChanged; they stay 0 until then, which makes configureCamera fall back to
	 * the first supported preview size.
	 */
	private int surfaceWidth;
	private int surfaceHeight;
	/**
	 * Also read by the capture task to work out which part of the picture was visible in the
	 * preview.
	 */
	private Camera.Size previewSize;
	private Camera.Size pictureSize;
	private CustomToast loadingToast;
	/**
	 * Blocks new tap-to-focus requests until the indicator is hidden 1 s after the focus result.
	 */
	private boolean focusing = false;
	/**
	 * Set when the shutter is pressed; it locks the buttons and tap focus until a failed capture
	 * or onRestart clears it.
	 */
	private boolean capturing = false;
	/**
	 * Loop condition of OrientationWatcher; clearing it in onPause ends the running watcher.
	 */
	private boolean taskRunning;
	private boolean skipNextRestart = false; // 从选择本地照片返回时，跳过onRestart的处理
	/**
	 * Records in onPause whether a camera was open, so onResume can reopen it; onStop clears it
	 * because onRestart reopens the camera on that path.
	 */
	private boolean reopenOnResume = false;
	private LoadingDialog loadingDialog;

	public static final int REQUEST_CODE_PICK_PHOTO = 0;
	public static final int REQUEST_CODE_PUBLISH = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_circle_photo);
		initViews();

		// Permission request code 10005; onPermissionResult opens the camera when it is granted.
		checkAndRequestPermissions(10005, new String[]{Manifest.permission.CAMERA});
	}

	@Override
	protected void onPermissionResult(int requestCode, boolean isGranted) {
		if (!isGranted) {
			// Without the permission the camera stays closed and only the permission dialog is
			// shown.
			new PermissionDialog(this, Manifest.permission.CAMERA).show();
		} else {
			openCamera();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the flag is set, this restart only clears it and leaves the camera closed;
		// otherwise the camera is reopened and capturing is cleared so the buttons work again.
		if (skipNextRestart) {
			skipNextRestart = false;
		} else {
			openCamera();
			capturing = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (reopenOnResume) {
			reopenOnResume = false;
			openCamera();
		}
		// onPause set taskRunning to false, which ends the previous watcher's loop, so a new one is
		// started; the first one starts here too, after onCreate.
		if (!taskRunning) {
			// Each start uses a fresh cached thread pool; the watcher runs until taskRunning is
			// cleared.
			new OrientationWatcher().executeOnExecutor(Executors.newCachedThreadPool());
			taskRunning = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		taskRunning = false;
		// This must be read before releaseCamera, which sets camera to null.
		reopenOnResume = camera != null;
		releaseCamera();
	}

	@Override
	public void onStop() {
		super.onStop();
		reopenOnResume = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The close button finishes the activity; the other buttons are ignored while a capture is in
	 * progress.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.circle_photo_close_layout) {
			finish();
		}

		if (capturing) {
			return;
		}

		switch (v.getId()) {
			case R.id.circle_photo_front_layout:
				// Switching camera releases first because openCamera returns early while a camera
				// is held; the focus indicator is recentred for the new preview.
				if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					facing = Camera.CameraInfo.CAMERA_FACING_BACK;
				}

				layoutFocusIndicator();
				releaseCamera();
				openCamera();
				break;

			case R.id.circle_photo_flash_layout:

				// Each branch advances the flash cycle, updates the icon and cancels the previous
				// toast so hints do not pile up.
				if (flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO)) {
					flashMode = Camera.Parameters.FLASH_MODE_ON;
					flashButton.setImageResource(R.drawable.circle_photo_flash_on);

					if (loadingToast != null) {
						loadingToast.cancel();
					}
					loadingToast = CustomToast.makeText(this, "打开闪光灯", CustomToast.LENGTH_SHORT);
					loadingToast.show();
				} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
					flashMode = Camera.Parameters.FLASH_MODE_OFF;
					flashButton.setImageResource(R.drawable.circle_photo_flash_off);

					if (loadingToast != null) {
						loadingToast.cancel();
					}
					loadingToast = CustomToast.makeText(this, "关闭闪光灯", CustomToast.LENGTH_SHORT);
					loadingToast.show();
				} else if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
					flashMode = Camera.Parameters.FLASH_MODE_AUTO;
					flashButton.setImageResource(R.drawable.circle_photo_flash_auto);

					if (loadingToast != null) {
						loadingToast.cancel();
					}
					loadingToast = CustomToast.makeText(this, "智能闪光灯", CustomToast.LENGTH_SHORT);
					loadingToast.show();
				}

				Camera.Parameters parameters = camera.getParameters();

        /*
         * 切换闪光灯状态
         * 闪光灯仅在后置摄像头中有效
         */
				if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					parameters.setFlashMode(flashMode);
				} else {
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}

				camera.setParameters(parameters);
				break;

			case R.id.circle_photo_scale_layout:

				// Leaving square mode slides both masks back to their laid-out 4:3 edges over 300
				// ms; entering it moves the top mask by -maskOffset and the bottom mask by
				// maskOffset, which closes them onto a square frame.
				if (squareMode) {
					if (topMask != null && bottomMask != null) {
						ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topMask, "translationY", 0);
						topAnimator.setDuration(300);
						ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomMask, "translationY", 0);
						bottomAnimator.setDuration(300);
						topAnimator.start();
						bottomAnimator.start();
					}

					squareMode = false;
					scaleButton.setImageResource(R.drawable.circle_photo_scale);
				} else {
					if (topMask != null && bottomMask != null) {
						ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topMask, "translationY", -maskOffset);
						topAnimator.setDuration(300);
						ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomMask, "translationY", maskOffset);
						bottomAnimator.setDuration(300);
						topAnimator.start();
						bottomAnimator.start();
					}

					squareMode = true;
					scaleButton.setImageResource(R.drawable.circle_photo_scale_selected);
				}
				break;

			case R.id.circle_photo_local:
				// The picker's result comes back in onActivityResult under
				// REQUEST_CODE_PICK_PHOTO.
				PickPhotoActivity.startSinglePick(this, false, REQUEST_CODE_PICK_PHOTO);
				break;

			case R.id.circle_photo_take:
				// On success capturing stays set while the publish screen opens; only the error
				// paths in onPostExecute and onRestart clear it.
				capturing = true;

				focusIndicator.setVisibility(View.VISIBLE);
				// The picture is taken in the focus callback whether or not focus succeeded; only
				// the fourth, JPEG callback is passed, which leads to onPictureTaken.
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						if (success) {
							focusIndicator.setImageResource(R.drawable.circle_photo_foucs_success);
						} else {
							focusIndicator.setImageResource(R.drawable.circle_photo_foucs_failure);
						}

						focusIndicator.postDelayed(new Runnable() {
							@Override
							public void run() {
								focusIndicator.setImageResource(R.drawable.circle_photo_foucs);
								focusIndicator.setVisibility(View.GONE);
							}
						}, 1000);

						camera.takePicture(null, null, null, CirclePhotoActivity.this);
					}
				});

				break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// The new size is stored before openCamera because configureCamera sizes the preview and
		// masks from it.
		surfaceWidth = width;
		surfaceHeight = height;

    /*
     * 每次surface尺寸变化时，重新开关一次camera
     * 以根据新尺寸适配预览分辨率
     */
		if (camera != null) {
			releaseCamera();
		}
		openCamera();
		layoutFocusIndicator();

		// Flash is forced off for the first autofocus after the surface change and set back to
		// flashMode when that focus completes.
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);

			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					Camera.Parameters parameters = CirclePhotoActivity.this.camera.getParameters();
					parameters.setFlashMode(flashMode);
					CirclePhotoActivity.this.camera.setParameters(parameters);
				}
			});
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

	}

	@Override
	public void onPictureTaken(final byte[] data, Camera camera) {
		// Without JPEG data nothing is processed.
		if (data == null) {
			return;
		}

		AsyncTask task = new AsyncTask<Void, Void, Integer>() {

			protected void onPreExecute() {
				loadingDialog.show();
			}

			protected Integer doInBackground(Void... params) {
				try {
					// 设置解码图像分辨率
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The sample size is the JPEG size in whole MiB, so 3,670,016 bytes gives 3
					// and the decoder reduces each side by about that factor (BitmapFactory rounds
					// it down to a power of two); under 1 MiB gives 0, which is raised to 1 for
					// full resolution.
					options.inSampleSize = data.length / 1024 / 1024;
					if (options.inSampleSize == 0) {
						options.inSampleSize = 1;
					}
					Bitmap source = BitmapFactory.decodeByteArray(data, 0, data.length, options);

					// 根据手机方向和前后摄像头设置旋转角度
					Matrix matrix = new Matrix();
					matrix.reset();
					// The rotation depends on how the phone is held: left keeps the sensor image
					// as is, right turns it 180°, and top or bottom turn it ±90° in opposite
					// directions for the back and front cameras.
					switch (orientation) {
						case left:
							matrix.postRotate(0);
							break;

						case right:
							matrix.postRotate(180);
							break;

						case top:
							if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								matrix.postRotate(90);
							} else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								matrix.postRotate(-90);
							}
							break;

						case bottom:
							if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								matrix.postRotate(-90);
							} else if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								matrix.postRotate(90);
							}
							break;
					}

					// 截取与预览区域对应的图像
					int offsetX = 0;
					int offsetY = 0;
					// Aspect ratios are compared by cross-multiplying. For example, source
					// 2400x1800 with preview 1920x1080 gives 2,592,000 < 3,456,000, so the else
					// branch runs: scale = 2400/1920 = 1.25 and offsetY = (1800 - 1350) / 2 = 225,
					// trimming rows outside the previewed area.
					if (source.getWidth() * previewSize.height > source.getHeight() * previewSize.width) {
						float scale = (float) source.getHeight() / previewSize.height;
						offsetX = (int) ((source.getWidth() - previewSize.width * scale) / 2);
					} else {
						float scale = (float) source.getWidth() / previewSize.width;
						offsetY = (int) ((source.getHeight() - previewSize.height * scale) / 2);
					}

					// Continuing the example, availWidth = 2400 and availHeight = 1350; 4:3 gives
					// cropX = (2400 - 1800) / 2 = 300, a 1800x1350 region, and square gives cropX
					// = 525, a 1350x1350 region. A negative cropX, when the area is already
					// narrower, is clamped to 0 so the full width is kept.
					int availWidth = source.getWidth() - offsetX * 2;
					int availHeight = source.getHeight() - offsetY * 2;
					int cropX;
					if (!squareMode) {
						cropX = (availWidth - availHeight * 4 / 3) / 2;
					} else {
						cropX = (availWidth - availHeight) / 2;
					}
					if (cropX < 0) {
						cropX = 0;
					}

					// The matrix rotates the region while it is cut out, and filtering is on for
					// the rotation.
					Bitmap cropped = Bitmap.createBitmap(source, offsetX + cropX, offsetY, availWidth - cropX * 2, availHeight, matrix, true);

					// 将图片存入文件
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
					cropped.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();

					// 释放Bitmap占用的内存
					source.recycle();
					cropped.recycle();
					System.gc();
					// The result codes are 1 for saved, -1 for a file error and -2 for out of
					// memory; onPostExecute maps each one.
					return 1;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return -1;
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					return -2;
				}
			}

			// On success the saved file goes to the publish screen. Because the preview stops
			// after takePicture, the error paths reopen the camera and unlock the controls. The
			// loading dialog is dismissed in every case.
			protected void onPostExecute(Integer result) {
				switch (result) {
					case 1:
						Intent intent = new Intent(CirclePhotoActivity.this, CirclePublishActivity.class);
						intent.setData(Uri.fromFile(outputFile));
						startActivityForResult(intent, REQUEST_CODE_PUBLISH);
						break;

					case -1:
						CustomToast.makeText(CirclePhotoActivity.this, "拍摄图片失败", CustomToast.LENGTH_SHORT).show();
						releaseCamera();
						openCamera();
						capturing = false;
						break;

					case -2:
						CustomToast.makeText(CirclePhotoActivity.this, "内存不足，清理下内存吧", CustomToast.LENGTH_SHORT).show();
						releaseCamera();
						openCamera();
						capturing = false;
						break;
				}

				loadingDialog.dismiss();
			}
		};
		task.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			// Request code 10000 repeats the camera permission check.
			case 10000:
				checkAndRequestPermissions(10005, new String[]{Manifest.permission.CAMERA});
				break;

			case REQUEST_CODE_PICK_PHOTO:
				if (resultCode == RESULT_OK) {
					// The flag is set before any check below, so it is set even when the picked
					// file is rejected.
					skipNextRestart = true;

					Uri sourceUri = data.getData();
					if (sourceUri == null) {
						return;
					}

					File sourceFile = new File(FileUtil.getPathFromUri(this, sourceUri));

					// Only names ending in .jpg, .jpeg or .png, with at least one character before
					// the dot, are accepted; matching is case-sensitive, so "IMG.JPG" is rejected.
					Pattern p = Pattern.compile(".+\\.jpg$");
					Matcher m = p.matcher(sourceFile.getName());
					if (!m.matches()) {
						p = Pattern.compile(".+\\.jpeg$");
						m = p.matcher(sourceFile.getName());
					}
					if (!m.matches()) {
						p = Pattern.compile(".+\\.png$");
						m = p.matcher(sourceFile.getName());
					}
					if (!m.matches()) {
						CustomToast.makeText(this, "请选择图片文件", CustomToast.LENGTH_SHORT).show();
						return;
					}

					// A picked image is sent to the publish screen as it is, with no crop or
					// rotation.
					Intent intent = new Intent(this, CirclePublishActivity.class);
					intent.setData(Uri.fromFile(sourceFile));
					startActivityForResult(intent, REQUEST_CODE_PUBLISH);
				}
				break;

			case REQUEST_CODE_PUBLISH:
				// When publishing succeeds, its data (if any) becomes this activity's result and
				// the screen closes; otherwise the camera screen stays open.
				if (resultCode == RESULT_OK) {
					if (data != null) {
						setResult(RESULT_OK, data);
					}
					finish();
				}
				break;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Unreliable readings are ignored, so the last orientation is kept.
		if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
			return;
		}

		// For TYPE_ORIENTATION, values[1] is pitch and values[2] is roll in degrees. One axis must
		// exceed the other by more than 20°: pitch -70 with roll 5 gives top, and roll 60 with
		// pitch 10 gives left. A reading near level on both axes resets to top.
		if (Math.abs(event.values[1]) - Math.abs(event.values[2]) > 20) {
			if (orientation != Orientation.top && event.values[1] < 0) {
				orientation = Orientation.top;
			} else if (orientation != Orientation.bottom && event.values[1] > 0) {
				orientation = Orientation.bottom;
			}
		} else if (Math.abs(event.values[2]) - Math.abs(event.values[1]) > 20) {
			if (orientation != Orientation.right && event.values[2] < 0) {
				orientation = Orientation.right;
			} else if (orientation != Orientation.left && event.values[2] > 0) {
				orientation = Orientation.left;
			}
		} else {
			orientation = Orientation.top;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@TargetApi(14)
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Taps are handled only with an open camera, no capture and no pending focus. The method
		// always returns true so the touch stream is consumed and ACTION_UP arrives.
		if (camera != null && !capturing && !focusing) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_UP:
					focusing = true;

					// The same tap gives a 100-unit focus area and a 150-unit metering area.
					Rect focusRect = calculateFocusRect(motionEvent.getRawX(), motionEvent.getRawY(), 1.0f);
					Rect meteringRect = calculateFocusRect(motionEvent.getRawX(), motionEvent.getRawY(), 1.5f);

					Camera.Parameters parameters = camera.getParameters();
					parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					// Areas are set only when the camera supports at least one; weight 1000 is the
					// highest the API allows.
					if (parameters.getMaxNumFocusAreas() > 0) {
						List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
						focusAreas.add(new Camera.Area(focusRect, 1000));
						parameters.setFocusAreas(focusAreas);
					}

					if (parameters.getMaxNumMeteringAreas() > 0) {
						List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
						meteringAreas.add(new Camera.Area(meteringRect, 1000));
						parameters.setMeteringAreas(meteringAreas);
					}

					camera.setParameters(parameters);

					// The indicator is centred on the tap in view coordinates using its current
					// size, while the areas above use screen coordinates.
					AbsoluteLayout.LayoutParams focusLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (int) motionEvent.getX() - focusIndicator.getWidth() / 2, (int) motionEvent.getY() - focusIndicator.getHeight() / 2);
					focusIndicator.setLayoutParams(focusLayoutParams);
					focusIndicator.setVisibility(View.VISIBLE);

					// focusing is cleared only when the indicator hides, 1 s after the focus
					// result.
					camera.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							if (success) {
								focusIndicator.setImageResource(R.drawable.circle_photo_foucs_success);
							} else {
								focusIndicator.setImageResource(R.drawable.circle_photo_foucs_failure);
							}

							focusIndicator.postDelayed(new Runnable() {
								@Override
								public void run() {
									focusIndicator.setImageResource(R.drawable.circle_photo_foucs);
									focusIndicator.setVisibility(View.GONE);
									focusing = false;
								}
							}, 1000);
						}
					});
					break;
			}
		}
		return true;
	}

	private void initViews() {
		// 加载Loading
		loadingDialog = new LoadingDialog(this);

		// 获取方向传感器
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// TYPE_ORIENTATION supplies the pitch and roll degrees that onSensorChanged reads.
		orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

		closeButton = (ImageView) findViewById(R.id.circle_photo_close);
		frontButton = (ImageView) findViewById(R.id.circle_photo_front);
		flashButton = (ImageView) findViewById(R.id.circle_photo_flash);
		scaleButton = (ImageView) findViewById(R.id.circle_photo_scale);
		localButton = (ImageView) findViewById(R.id.circle_photo_local);
		takeButton = (ImageView) findViewById(R.id.circle_photo_take);
		previewView = (SurfaceView) findViewById(R.id.circle_photo_preview);

		/*
		 * 设置SurfaceView的OnTouchListener
		 * 并获取SurfaceHolder
		 */
		previewView.setOnTouchListener(this);
		surfaceHolder = previewView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 默认后置摄像头，方向为手机顶端朝上，智能闪光灯
		facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		flashMode = Camera.Parameters.FLASH_MODE_AUTO;
		orientation = Orientation.top;

		// 创建输出文件
		try {
			// If the cache file cannot be created the screen shows a hint and finishes.
			outputFile = FileUtil.createCacheFile(this, ".jpg");
		} catch (IOException e) {
			CustomToast.show(this, "初始化失败");
			finish();
			e.printStackTrace();
		}

		// 初始化对焦框标识
		canvasLayout = (AbsoluteLayout) findViewById(R.id.circle_photo_canvas);
		// The indicator is added to the canvas layout, half transparent, and stays hidden until a
		// focus starts.
		focusIndicator = new ImageView(this);
		focusIndicator.setImageResource(R.drawable.circle_photo_foucs);
		focusIndicator.setAlpha(0.5f);
		focusIndicator.setVisibility(View.GONE);
		canvasLayout.addView(focusIndicator);

		// 初始化遮罩框
		topMask = new View(this);
		topMask.setBackgroundColor(Color.argb(255, 34, 34, 34));
		topMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bottomMask = new View(this);
		bottomMask.setBackgroundColor(Color.argb(255, 34, 34, 34));
		bottomMask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		canvasLayout.addView(topMask);
		canvasLayout.addView(bottomMask);
	}

	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		// This does nothing while a camera is held; callers release first to switch or
		// reconfigure.
		if (camera != null) {
			return;
		}

		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		// The first camera with the wanted facing is used; if none matches, camera stays null and
		// the method returns at the null check below.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == facing) {
				try {
					camera = Camera.open(i);
				} catch (RuntimeException e) {
					e.printStackTrace();
					new AlertDialog.Builder(this, R.style.AlertDialog)
							.setMessage("无法启动相机")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.show();
					return;
				}

				try {
					camera.setPreviewDisplay(surfaceHolder);
				} catch (IOException e) {
					e.printStackTrace();
					finish();
				}
				break;
			}
		}

		if (camera == null) {
			return;
		}

		// The sizes are configured before startPreview because the Camera API rejects a preview
		// size change while previewing.
		configureCamera();
		camera.startPreview();

		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void configureCamera() {
		if (camera == null) {
			return;
		}

		Camera.Parameters parameters = camera.getParameters();

		// A 0x0 size marks "none chosen yet" for the searches below.
		previewSize = camera.new Size(0, 0);
		pictureSize = camera.new Size(0, 0);

		/*
		 * 设置预览分辨率，与SurfaceView窗口比对，设定为匹配的最大值
		 */
		List<Camera.Size> previews = parameters.getSupportedPreviewSizes();
		// Preview sizes are in landscape sensor terms while the surface is portrait, so width is
		// compared with surfaceHeight. A size replaces the current one when either side is larger,
		// so the choice can depend on list order; if none fits, the first listed size is used.
		for (Camera.Size size : previews) {
			if (size.width <= surfaceHeight && size.height <= surfaceWidth) {
				if (size.width > previewSize.width || size.height > previewSize.height) {
					previewSize = size;
				}
			}
		}
		if (previewSize.width == 0 || previewSize.height == 0) {
			previewSize = previews.get(0);
		}
		parameters.setPreviewSize(previewSize.width, previewSize.height);

		/*
		 * 设置图片分辨率，将每个维度限制在2400以内
		 */
		List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
		// The same search caps each picture side at 2400, again falling back to the first listed
		// size.
		for (Camera.Size size : sizes) {
			if (size.width <= 2400 && size.height <= 2400) {
				if (size.width > pictureSize.width || size.height > pictureSize.height) {
					pictureSize = size;
				}
			}
		}
		if (pictureSize.width == 0 || pictureSize.height == 0) {
			pictureSize = sizes.get(0);
		}
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
    /*
     * 设置图像格式为JPEG，图像质量为最高
     */
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setJpegQuality(100);

    /*
     * 切换闪光灯状态
     * 闪光灯仅在后置摄像头中有效
     */
		if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			parameters.setFlashMode(flashMode);
		} else {
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		}

		// 调整视图方向
		camera.setDisplayOrientation(90);
		camera.setParameters(parameters);

    /*
     * 调整View及SurfaceView尺寸，将宽度填充到窗口，高度等比缩放
     */
		ViewGroup.LayoutParams layoutParams = previewView.getLayoutParams();
		layoutParams.width = surfaceWidth;
		layoutParams.height = surfaceWidth * previewSize.width / previewSize.height;
		previewView.setLayoutParams(layoutParams);
		canvasLayout.setLayoutParams(layoutParams);

		/*
		 * 根据窗口尺寸计算遮罩框尺寸
		 */
		// 4:3画面遮罩的y坐标偏移量
		int renderDIff = (surfaceHeight - surfaceWidth * 4 / 3) / 2;
		// 正方形遮罩的尺寸
		int maskHeight = (surfaceHeight - surfaceWidth) / 2;

		// For a 1080x1920 surface: renderDIff = (1920 - 1440) / 2 = 240, maskHeight = 420,
		// maskOffset = -180. The top mask spans -180 to 240 and the bottom mask 1680 to 2100,
		// framing 4:3; sliding each 180 inward gives 0 to 420 and 1500 to 1920, framing a 1080
		// square.
		maskOffset = renderDIff - maskHeight;
		topMask.setLayoutParams(new AbsoluteLayout.LayoutParams(surfaceWidth, maskHeight, 0, maskOffset));
		bottomMask.setLayoutParams(new AbsoluteLayout.LayoutParams(surfaceWidth, maskHeight, 0, surfaceHeight - renderDIff));
	}

	/**
	 * 释放摄像头
	 */
	private void releaseCamera() {
		// The null check makes repeated calls harmless, and clearing the field lets openCamera
		// open again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 对焦框置中
	 */
	private void layoutFocusIndicator() {
		// Before the first layout the indicator has no size, so it is measured at its natural size
		// to centre it within the surface.
		if (focusIndicator.getWidth() == 0 || focusIndicator.getHeight() == 0) {
			focusIndicator.measure(View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, View.MeasureSpec.AT_MOST));
		}
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, (surfaceWidth - focusIndicator.getMeasuredWidth()) / 2, (surfaceHeight - focusIndicator.getMeasuredHeight()) / 2);
		focusIndicator.setLayoutParams(layoutParams);
	}

	private Rect calculateFocusRect(float x, float y, float ratio) {
		// A ratio of 1.0 gives a 100-unit area and 1.5 gives 150, in the camera's -1000..1000 area
		// space.
		int areaSize = (int) (100 * ratio);

		int centerX, centerY;
		if (!squareMode) {
			// Maps screen coordinates, rotated by the 90 degree display orientation, to the camera
			// area range of -1000..1000. For example, x = 540 on a 1080 px surface gives 0. In
			// square mode the vertical centre is fixed at 0.
			centerX = (int) (y / surfaceHeight * 2000 - 1000);
			centerY = (int) (1000 - x / surfaceWidth * 2000);
		} else {
			centerX = 0;
			centerY = (int) (1000 - x / surfaceWidth * 2000);
		}
		// For the front camera the horizontal sensor axis is negated.
		if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			centerX = -centerX;
		}

		// right and bottom are derived from the clamped left and top, so an area near the edge
		// shrinks: centerX 990 gives left 940 and right clamped to 1000, 60 units wide.
		int left = clampValue(centerX - areaSize / 2, -1000, 1000);
		int right = clampValue(left + areaSize, -1000, 1000);
		int top = clampValue(centerY - areaSize / 2, -1000, 1000);
		int bottom = clampValue(top + areaSize, -1000, 1000);

		return new Rect(left, top, right, bottom);
	}

	/**
	 * Clamps a value to the range min..max inclusive.
	 */
	private int clampValue(int value, int min, int max) {
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/**
	 * 定时读取方向传感器的数据，并调整图标方向
	 */
	private class OrientationWatcher extends AsyncTask<Void, Void, Void> {

		/**
		 * The orientation the icons currently show, starting from the orientation at construction.
		 */
		private Orientation lastOrientation;
		private boolean pendingChange = false;

		public OrientationWatcher() {
			lastOrientation = orientation;
		}

		@Override
		protected Void doInBackground(Void... params) {
			while (taskRunning) {

        /*
         * 方向变化后先延迟一段时间，再次确认后才调整按钮方向
         */
				if (lastOrientation != orientation) {
					if (!pendingChange) {
						pendingChange = true;

						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					} else {
						pendingChange = false;
						lastOrientation = orientation;

						// onProgressUpdate runs on the main thread and rotates the views.
						publishProgress();
					}
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... params) {
			int rotate;
			// left maps to 90°, right to -90°, top to 0° and bottom to 180°; each is an absolute
			// rotation, so repeating a value changes nothing.
			switch (lastOrientation) {
				case left:
					rotate = 90;
					break;

				case right:
					rotate = -90;
					break;

				case top:
					rotate = 0;
					break;

				default:
					rotate = 180;
			}

			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(closeButton, "rotation", rotate),
					ObjectAnimator.ofFloat(frontButton, "rotation", rotate),
					ObjectAnimator.ofFloat(flashButton, "rotation", rotate),
					ObjectAnimator.ofFloat(scaleButton, "rotation", rotate),
					ObjectAnimator.ofFloat(localButton, "rotation", rotate),
					ObjectAnimator.ofFloat(takeButton, "rotation", rotate)
			);
			animatorSet.setDuration(300).start();
		}
	}

	/**
	 * Set by onSensorChanged; selects the capture rotation and the icon rotation.
	 */
	private enum Orientation {
		top,

		bottom,

		left,

		right
	}

}
