/*
 * Lets the user fill in a profile after login: avatar, nickname, sex, wedding date, hometown and
 * birthday. Picking an avatar uploads it at once through AppClient.uploadImage and updates the
 * head image on the shared DalneLixApplicationLike.user. The other fields are only sent on commit.
 * submit clones the shared user, fills the clone from the views and posts it to
 * "/customer/update". On a true response the clone, with the current head image copied back,
 * replaces the shared user and the activity finishes.
 */
package com.selnoto.android.activity.personal;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.util.ToastUtils;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.Calendar;
import java.util.Map;

public class LoginCompleteActivity extends BaseActivity {

	/**
	 * Request code passed to PickPhotoActivity.startClip and matched again in onActivityResult.
	 */
	private static final int REQUEST_PICK_AVATAR = 0;

	private AvatarImageView avatarView;
	private CircleProgressBar avatarProgress;
	private TextView nameView;
	private RadioGroup sexGroup;
	/**
	 * Starts at the current date in initViews and holds the last picked wedding date; submit sends
	 * it only when weddingView has text, so the untouched default is never saved.
	 */
	private Calendar weddingDate;
	private TextView weddingView;
	private TextView hometownView;
	private Calendar birthdayDate;
	private TextView birthdayView;
	/**
	 * Created lazily on the first submit and reused by later submits.
	 */
	private LoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_complete);
		setTitle("完善资料");
		initViews();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICK_AVATAR:
			if (resultCode == RESULT_OK) {
				// The picked image is shown at once as a preview; the view stays disabled with the
				// spinner visible until one of the upload callbacks below restores it.
				avatarView.setImageUrl(data.getData().toString());
				avatarView.setEnabled(false);
				avatarProgress.setVisibility(View.VISIBLE);
				AppClient.uploadImage(this, "/customer/getImageFileNameAndToken", "/customer/updateHeadImageFileName",
						data.getData(), false, null, new AppClient.Callback2<Object>() {
							@Override
							public void onSuccess(String imageFileName, Map<String, Object> result) {
								result.put("headImageFileName", imageFileName);
							}

							@Override
							public void onSuccess(String accessUrl, Object imageFileName, Map<String, Object> result) {
								// An empty access URL counts as a failed upload, so the preview is
								// reverted to the head image still held by the shared user.
								if (!TextUtils.isEmpty(accessUrl)) {
									DalneLixApplicationLike.user.setHeadImageFileName(accessUrl);
								} else {
									avatarView.setImageUrl(DalneLixApplicationLike.user.getHeadImageFileName());
									ToastUtils.makeText(LoginCompleteActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
								}
								avatarView.setEnabled(true);
								avatarProgress.setVisibility(View.GONE);
							}

							@Override
							public void onFailure() {
								// Same revert as an empty URL, but without a toast.
								avatarView.setImageUrl(DalneLixApplicationLike.user.getHeadImageFileName());
								avatarView.setEnabled(true);
								avatarProgress.setVisibility(View.GONE);
							}
						});
			}
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_complete_avatar:
			// The picked image comes back through onActivityResult under REQUEST_PICK_AVATAR.
			PickPhotoActivity.startClip(this, 1, 1, true, REQUEST_PICK_AVATAR);
			break;
		// 婚礼日期
		case R.id.login_complete_wedding_layout:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based like Calendar's, so they are stored
					// unchanged; "%tF" renders the calendar as year-month-day.
					weddingDate.set(year, monthOfYear, dayOfMonth);
					weddingView.setText(String.format("%tF", weddingDate));
				}
			}, weddingDate.get(Calendar.YEAR), weddingDate.get(Calendar.MONTH), weddingDate.get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		case R.id.login_complete_hometown_layout:
			CityPickDialog dialog = new CityPickDialog(this);
			dialog.setTitle("选择城市").setListener(new CityPickDialog.OnCityPickedListener() {
				@Override
				public void onCityPicked(Province province, City city) {
					// When province and city share an areaId only the city name is shown,
					// otherwise both names joined by a space; this text is what submit saves as
					// hometown.
					hometownView.setText(province.areaId == city.areaId ? city.areaName : province.areaName + " "
							+ city.areaName);
				}
			}).show();
			break;
		case R.id.login_complete_birthday_layout:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					birthdayDate.set(year, monthOfYear, dayOfMonth);
					birthdayView.setText(String.format("%tF", birthdayDate));
				}
			}, birthdayDate.get(Calendar.YEAR), birthdayDate.get(Calendar.MONTH), birthdayDate.get(Calendar.DAY_OF_MONTH))
					.show();
			break;
		case R.id.login_complete_commit:
			if (validateInput()) {
				submit();
			}
			break;
		}
	}

	private void initViews() {
		weddingDate = Calendar.getInstance();
		birthdayDate = Calendar.getInstance();
		avatarView = (AvatarImageView) findView(R.id.login_complete_avatar);
		avatarProgress = (CircleProgressBar) findView(R.id.login_complete_avatar_pb);
		nameView = (TextView) findView(R.id.login_complete_name);
		sexGroup = (RadioGroup) findView(R.id.login_complete_sex);
		weddingView = (TextView) findView(R.id.login_complete_wedding);
		hometownView = (TextView) findView(R.id.login_complete_hometown);
		birthdayView = (TextView) findView(R.id.login_complete_birthday);

		avatarView.setCustomerAvatar((MiniCustomer) null);
	}

	private boolean validateInput() {
		boolean result = true;
		// Only the nickname is required; every other field may stay empty.
		if (StringUtils.isEmpty(nameView.getText().toString())) {
			result = false;
			ToastUtils.showToast(this, "想一个昵称吧");
		}
		return result;
	}

	/**
	 * 保存数据
	 */
	private void submit() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this);
		}
		progressDialog.show();

		// Edits go to a clone so a failed or rejected update leaves the shared user unchanged.
		final MiniCustomer customer = DalneLixApplicationLike.user.clone();
		customer.setName(nameView.getText().toString().trim());
		// -1 means no radio button is checked, in which case the cloned sex value is kept;
		// otherwise the checked button's label text is stored.
		if (sexGroup.getCheckedRadioButtonId() != -1) {
			RadioButton sexRadio = (RadioButton) sexGroup.findViewById(sexGroup.getCheckedRadioButtonId());
			customer.setSex(sexRadio.getText().toString());
		}
		// Empty text means the date was never picked, so null is sent instead of today's date held
		// by the calendar.
		customer.setWeddingDate(weddingView.length() == 0 ? null : weddingDate.getTime());
		customer.setHometown(hometownView.getText().toString());
		customer.setBirthday(birthdayView.length() == 0 ? null : birthdayDate.getTime());
		// The avatar is changed only through the upload path, never through this update.
		customer.setHeadImageFileName(null);

		ApiClient.post("/customer/update", customer, null, new JsonCallback(Boolean.class) {
			@Override
			public void onSuccess(Object responseObject) {
				// JsonCallback is built with Boolean.class, so the response object is cast to
				// Boolean.
				onResult((Boolean) responseObject);
			}

			@Override
			public void onError() {
				// On error the dialog closes and the screen stays open with its input for another
				// try.
				progressDialog.dismiss();
			}

			public void onResult(Boolean result) {
				if (result) {
					// the head image is not sent with the update, keep the current one
					customer.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
					// Replacing the shared user lets later screens read the new profile.
					DalneLixApplicationLike.user = customer;
					finish();
				} else {
					ToastUtils.makeText(LoginCompleteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				progressDialog.dismiss();
			}
		});
	}
}
