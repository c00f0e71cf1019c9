/*
 * Lets the user pick a cropped cover image, enter a title and record a voice clip, then saves all
 * three as a MiniInvitationSay tied to a license id. The current record is fetched by license id
 * when the screen opens, and it decides whether saving later posts to "/update" or "/add". Saving
 * is a chain of callbacks: cover token, delete the old cover, upload the cover, then the same
 * three steps for the recording, then post the object, with steps skipped when nothing new was
 * picked or recorded. Every outcome is sent as a numbered message to one Handler, and the record
 * and playback timers share the elapsedSeconds counter.
 */
package com.selnoto.android.activity.isay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.MediaButton;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniEventHistory;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IsayRecordActivity extends BaseActivity3 implements MediaButton.OnStateChangeListener {

	private NetworkDraweeView coverView;
	private EditText titleEdit;
	private TextView resetButton;
	private MediaButton recordButton;
	private TextView coverTips;

	private LoadingDialog progressDialog;

	private MiniInvitationSay invitation;
	private boolean isUpdate;
	/**
	 * Null means nothing was ever recorded, which blocks saving; it is set to "0" when an existing
	 * record loads and to a value like 23" when a recording stops.
	 */
	private String recordDuration;// 时长

	public final int requestCode = 100;
	private Uri coverUri;

	/**
	 * Seconds counted by whichever timer is running, recording or playback; it is reset to zero
	 * when a recording stops or playback completes.
	 */
	private int elapsedSeconds = 0;

	// 是否使用新的图片或录音
	private boolean hasNewCover = false;
	private boolean hasNewRecord = false;

	/**
	 * Created on the UI thread, so network callbacks can post result codes here and touch views
	 * safely. Every message first dismisses the loading dialog; codes without a case, such as 5,
	 * do only that.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 1:// 喜帖说保存成功
				AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this, R.style.AlertDialog);
				builder.setTitle("保存成功").setMessage("您还可以关联微信喜帖和婚礼微相册到喜帖说，都是免费的哦。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// An edit started for result reports success to its caller, while
								// a new record moves on to IsayEditActivity with the same license
								// id.
								if (isUpdate) {
									setResult(RESULT_OK);
								} else {
									Intent intent = new Intent(IsayRecordActivity.this, IsayEditActivity.class);
									intent.putExtra("licenseId", invitation.getLicenseId());
									startActivity(intent);
								}
								finish();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			case 2:// 保存失败
				ToastUtil.makeText(IsayRecordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;

			case 3:// 获取喜帖说成功
				// The image URL gets the "-is.a.jpg" suffix appended before loading.
				coverView.loadUrl(invitation.getImageUrl() + "-is.a.jpg");
				titleEdit.setText(invitation.getTitle());
				recordDuration = "0";
				break;

			case 4:// 获取喜帖说失败
				ToastUtil.makeText(IsayRecordActivity.this, "获取喜帖说失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		}

	};

	/**
	 * Runs once per second while recording; after 60 runs it clicks the record button, which ends
	 * the recording, so a clip is capped at about 60 seconds.
	 */
	private Runnable recordLimitTimer = new Runnable() {

		@Override
		public void run() {
			elapsedSeconds++;
			if (elapsedSeconds < 60) {
				handler.postDelayed(this, 1000);
			} else {
				recordButton.performClick();
			}
		}
	};

	/**
	 * Counts playback seconds with no limit, reposting itself until onPlayStop or onPlayComplete
	 * removes it.
	 */
	private Runnable elapsedTimer = new Runnable() {

		@Override
		public void run() {
			elapsedSeconds++;
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 开启喜帖说编辑
	 * 
	 * @param activity
	 * @param isay
	 * @param requestCode
	 */
	public static void startForResult(final Activity activity, final @NonNull MiniInvitationSay isay, int requestCode) {
		Intent intent = new Intent(activity, IsayRecordActivity.class);
		intent.putExtra("isay", isay);
		// Only the "isay" extra is passed here, so initViews reads licenseId as 0 for this entry
		// point.
		activity.startActivityForResult(intent, requestCode);
	}

	public static void startForLicense(final Context context, int licenseId) {
		Intent intent = new Intent(context, IsayRecordActivity.class);
		intent.putExtra("licenseId", licenseId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_record);
		setTitle("录音");
		progressDialog = new LoadingDialog(this);

		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.normal_save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_save:
			// The checks run in order: cover, title, recording, loaded record. coverUri is set
			// only by onActivityResult, so a cover must be picked in this session before any save,
			// even for an existing record.
			if (coverUri == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this, R.style.AlertDialog);
				builder.setTitle("未上传图片").setMessage("您还没上传图片，不能保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (TextUtils.isEmpty(titleEdit.getText())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this, R.style.AlertDialog);
				builder.setTitle("未填写标题").setMessage("您还没填写标题，不能保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (recordDuration == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this, R.style.AlertDialog);
				builder.setTitle("未进行录音").setMessage("您还没有录音，不能保存").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else if (invitation == null) {
				// The record has not loaded yet, or loading failed, so the generic save-failed
				// toast is shown.
				handler.sendEmptyMessage(2);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this, R.style.AlertDialog);
				// Three edits are allowed in total; with a modified count of 1 the dialog says 2
				// are left.
				builder.setTitle("确定保存吗？").setMessage("您还有" + (3 - invitation.getModifiedCount()) + "次修改机会，请珍惜哦。")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								save();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	};

	private void initViews() {
		coverView = (NetworkDraweeView) $(R.id.iv_cover);
		titleEdit = (EditText) $(R.id.et_name);
		resetButton = (TextView) $(R.id.tv_reset);
		recordButton = (MediaButton) $(R.id.btn_record);
		coverTips = (TextView) $(R.id.tv_cover_tips);

		recordButton.setOnStateChangeListener(this);

		// This object is replaced by the request below once the lookup by license id returns.
		if (getIntent().hasExtra("isay")) // 已存在喜帖说
			invitation = (MiniInvitationSay) getIntent().getSerializableExtra("isay");

		final int licenseId = getIntent().getIntExtra("licenseId", 0);
		
		// Looks up the record by license id; an empty result means none exists yet, so a blank one
		// is created and later saves go to "/add".
		ApiClient.get(AppConfig.ISAY_API + "/licenseId/" + licenseId, (RequestParams) null, new ApiCallback(MiniInvitationSay.class) {

			@Override
			public void onSuccess(Object result) {
				invitation = (MiniInvitationSay) result;
				if (invitation != null) {// 喜帖说存在
					isUpdate = true;
					handler.sendEmptyMessage(3);
				} else {// 喜帖说不存在
					isUpdate = false;
					invitation = new MiniInvitationSay();
					handler.sendEmptyMessage(5);
				}
				// Runs on both branches, so the object always carries the license id this screen
				// was opened with.
				invitation.setLicenseId(licenseId);
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(4);
			}
			
		});
	}

	/**
	 * 保存喜帖说，有新封面或新录音时先上传
	 */
	private void save() {
		// The dialog stays up through the whole upload chain and is dismissed only by the
		// Handler's result message.
		progressDialog.show();
		if (hasNewCover) { // 新封面
			fetchCoverUploadToken();
		} else if (hasNewRecord) { // 新封面没有，新音频有
			fetchRecordUploadToken();
		} else { // 都没有，只是喜帖说内容更改
			if (isUpdate) {
				postInvitation("/update");
			} else {
				postInvitation("/add");
			}
		}
	}

	/**
	 * The server returns a two-item list, the file name at index 0 and the upload token at index
	 * 1. Any stored cover file is deleted first, and a false reply from that delete ends the save
	 * with code 2 instead of uploading.
	 */
	private void fetchCoverUploadToken() {
		ApiClient.get(AppConfig.ISAY_API + "/getImageFileNameAndToken", (RequestParams) null, new ListCallback<String>(String.class) {

			@Override
			public void onListSuccess(final List<String> result) {
				if (result != null) {
					if (invitation.getImageFileName() != null) { // 删除原封面
						RequestParams params = new RequestParams();
						params.put("fileName", invitation.getImageFileName());
						ApiClient.post(AppConfig.ISAY_API + "/deleteQiniuFile", params, new ApiCallback(Boolean.class) {

							@Override
							public void onSuccess(Object deleted) {
								if ((Boolean) deleted) { // 删除成功
									// The list is declared final so the inner callback can read
									// the name and token after the delete succeeds.
									uploadCover(result.get(0), result.get(1)); // 开始上传封面
								} else {
									onFailure();
								}
							}

							@Override
							public void onFailure() {
								handler.sendEmptyMessage(2);
							}
							
						});
					} else { // 原封面不存在
						uploadCover(result.get(0), result.get(1));
					}
				} else {
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}
			
		});
	}

	/**
	 * Works like fetchCoverUploadToken, but for the recording file, and it finishes through
	 * uploadRecord.
	 */
	private void fetchRecordUploadToken() {
		ApiClient.get(AppConfig.ISAY_API + "/getRecordFileNameAndToken", (RequestParams) null, new ListCallback<String>(String.class) {
			
			@Override
			public void onListSuccess(final List<String> result) {
				if (result != null) {
					if (invitation.getRecordFileName() != null) { // 删除原录音
						RequestParams params = new RequestParams();
						params.put("fileName", invitation.getRecordFileName());
						ApiClient.post(AppConfig.ISAY_API + "/deleteQiniuFile", params, new ApiCallback(Boolean.class) {

							@Override
							public void onSuccess(Object deleted) {
								if ((Boolean) deleted) { // 删除成功
									uploadRecord(result.get(0), result.get(1)); // 开始上传录音
								} else {
									onFailure();
								}
							}

							@Override
							public void onFailure() {
								handler.sendEmptyMessage(2);
							}
							
						});
					} else { // 原录音不存在
						uploadRecord(result.get(0), result.get(1));
					}
				} else {
					onFailure();
				}
			}

			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}
			
		});
	}

	private void uploadCover(final String fileName, final String token) {
		// The false argument and the null options are passed through to ImageUploader unchanged.
		ImageUploader.uploadImage(this, coverUri, false, fileName, token, new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					// The requested file name is stored, not the key returned by the upload.
					invitation.setImageFileName(fileName);
					// 只有录制了新录音时才替换原录音
					if (hasNewRecord) {
						// When there is no new recording, the stored recording file name is left
						// as it is.
						fetchRecordUploadToken();
					} else if (isUpdate) {
						postInvitation("/update");
					} else {
						postInvitation("/add");
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}, null);
	}

	/**
	 * Uploads the file that MediaButton recorded, using the server-issued name and token.
	 */
	private void uploadRecord(final String fileName, final String token) {
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(recordButton.getRecordFile(), fileName, token, new UpCompletionHandler() {

			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				if (info.isOK()) {
					// The key returned by the upload is stored, while uploadCover stores the
					// requested name.
					invitation.setRecordFileName(key);
					if (isUpdate) {
						postInvitation("/update");
					} else {
						postInvitation("/add");
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}, null);
	}

	/**
	 * Fills in the current user's id and the latest title just before posting, so edits made while
	 * uploading are included. A false reply is treated the same as a network failure.
	 */
	private void postInvitation(final String action) {
		invitation.setCid(DalneLixApplicationLike.user.getId());
		invitation.setTitle(titleEdit.getText().toString());

		ApiClient.postObject(AppConfig.ISAY_API + action, invitation, null, new ApiCallback(Boolean.class) {

			@Override
			public void onSuccess(Object result) { // 提交成功
				if ((Boolean) result) {
					handler.sendEmptyMessage(1);
				} else {
					onFailure();
				}
			}
			@Override
			public void onFailure() {
				handler.sendEmptyMessage(2);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cover:
			// Starts a 345 by 240 crop pick; the result comes back to onActivityResult under
			// request code 100.
			PickPhotoActivity.startClipPick(this, 345, 240, false, requestCode);
			break;
		case R.id.tv_reset:
			recordButton.reset();
			// Hidden after a reset; it reappears when the next recording stops.
			resetButton.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onRecordStart() { // 开始录音，启动限时计时
		// Removing first keeps two timer chains from running at once if recording restarts.
		handler.removeCallbacks(recordLimitTimer);
		handler.postDelayed(recordLimitTimer, 1000);
	}

	@Override
	public void onRecordStop() {// 录音结束
		// The shared counter gives the length in seconds with a double-quote mark appended, so 23
		// seconds becomes 23".
		recordDuration = elapsedSeconds + "\"";
		handler.removeCallbacks(recordLimitTimer);
		resetButton.setVisibility(View.VISIBLE);
		// Cleared so playback counts from zero, and so a new recording starts a fresh 60-second
		// limit.
		elapsedSeconds = 0;
		hasNewRecord = true;

		// The history event is logged only for a record that already exists, and both callbacks
		// ignore the outcome.
		if (invitation != null && isUpdate) {
			MiniEventHistory history = new MiniEventHistory();
			history.setProductId(invitation.getId());
			history.setEvent("record");
			ApiClient.postObject(AppConfig.ISAY_API + "/eventHistory", history, null, new ApiCallback(Boolean.class) {

				@Override
				public void onSuccess(Object result) {
				}

				@Override
				public void onFailure() {
				}
				
			});
		}

		// 友盟录音统计
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("product", "invitationSay");
		MobclickAgent.onEvent(this, "record", map);
	}

	@Override
	public void onPlayStart() {// 开始播放
		// Hidden during playback so the clip can't be reset while it plays.
		resetButton.setVisibility(View.GONE);
		handler.removeCallbacks(elapsedTimer);
		handler.postDelayed(elapsedTimer, 1000);
	}

	@Override
	public void onPlayStop() {// 停止播放
		// The counter is left as it is, unlike onPlayComplete, which sets it back to zero.
		handler.removeCallbacks(elapsedTimer);
	}

	@Override
	public void onPlayComplete() {// 回放结束
		resetButton.setVisibility(View.VISIBLE);
		handler.removeCallbacks(elapsedTimer);
		elapsedSeconds = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code passed to PickPhotoActivity; a cancelled pick leaves the
		// previous cover and flags unchanged.
		case 100:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				coverView.loadUri(uri);
				coverUri = uri;
				// Makes the next save upload this image and delete any cover stored before.
				hasNewCover = true;
			}
		}
	}

}
