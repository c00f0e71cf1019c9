/*
 * Collects optional profile details after signup (avatar, nickname, sex, wedding date, hometown,
 * birthday) and saves them to the server. Picking an avatar opens PickPhotoActivity and the result
 * comes back in onActivityResult, which uploads the image on its own and updates the head image
 * name on the shared DalneLixApplicationLike.user. The commit button checks the nickname and then
 * calls submitInfo, which sends an edited clone of the shared user and puts that clone in its
 * place only when the server reports success. The two Calendar fields back the date pickers and
 * are read only when their text views show a picked date.
 */
package com.selnoto.android.activity.personal;

import android.app.Activity;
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

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.model.City;
import com.selnoto.android.model.Province;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.dialog.CityPickDialog;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniCustomer;

import java.util.Calendar;
import java.util.Map;

public class PersonalAppendInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used for the avatar pick, matched again in onActivityResult.
	 */
	private static final int REQUEST_PICK_AVATAR = 0;
	
	
	private AvatarImageView avatarView;
	private CircleProgressBar avatarProgress;
	private TextView nameView;
	private RadioGroup sexGroup;
	private TextView weddingDateView;
	private TextView hometownView;
	private TextView birthdayView;

	/**
	 * Created as "now" in initViews, so each picker first opens on today's date, and each picker
	 * writes its choice back here. submitInfo reads the value only if the matching text view is
	 * non-empty, which means the user picked a date.
	 */
	private Calendar weddingDate;
	private Calendar birthday;
	
	
	/**
	 * Created on the first submit and reused for later submits.
	 */
	private LoadingDialog progressDialog;

	
	public static void start(Activity activity,int requestCode){
		activity.startActivityForResult(new Intent(activity, PersonalAppendInfoActivity.class), requestCode);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_append_info);
		initViews();
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the picked URI is shown at once. The avatar is disabled so a second pick
		// can't start, and the progress bar stays up until one of the upload callbacks hides it
		// again.
		switch (requestCode) {
		case REQUEST_PICK_AVATAR:
			if(resultCode==RESULT_OK){
				avatarView.setImage(data.getData().toString());
				avatarView.setEnabled(false);
				avatarProgress.setVisibility(View.VISIBLE);
				ApiClient.uploadImage(this, 
						 "/customer/getImageFileNameAndToken", 
						 "/customer/updateHeadImageFileName", 
						 data.getData(), 
						 false, 
						 null,
						 new ApiClient.UploadCallback<Object>() {
							 @Override
							 public void onPrepareParams(String fileName, Map<String, Object> params) {
								 // The generated file name is passed to the second endpoint under
								 // the key headImageFileName.
								 params.put("headImageFileName", fileName);
							 }
							 
							 @Override
							 public void onComplete(String responseString, Object result, Map<String, Object> params) {
								 // A non-empty response is stored as the new head image name. An
								 // empty one counts as a failure: the avatar goes back to the
								 // stored image and a toast is shown. Either way the avatar is
								 // enabled again and the progress bar hidden.
								 if(!TextUtils.isEmpty(responseString)){
									 DalneLixApplicationLike.user.setHeadImageFileName(responseString);
								 }else{
									 avatarView.setImage(DalneLixApplicationLike.user.getHeadImageFileName());
									 ToastUtil.makeToast(PersonalAppendInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
								 }
								 avatarView.setEnabled(true);
								 avatarProgress.setVisibility(View.GONE);
							 }
							 
							 @Override
							 public void onFailure() {
								 // A network failure restores the previous image in the same way,
								 // but shows no toast.
								 avatarView.setImage(DalneLixApplicationLike.user.getHeadImageFileName());
								 avatarView.setEnabled(true);
								 avatarProgress.setVisibility(View.GONE);
							 }
						 });
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		case R.id.tv_skip:
			finish();
			break;
		case R.id.login_complete_avatar:
			PickPhotoActivity.start(PersonalAppendInfoActivity.this, 1, 1, true, REQUEST_PICK_AVATAR);
			break;
		case R.id.login_complete_wedding_layout:
			// The picker starts from the current weddingDate. DatePicker months are zero-based
			// like Calendar's, so they pass straight through. %tF formats as year-month-day, e.g.
			// 2020-05-03.
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					weddingDate.set(year, monthOfYear, dayOfMonth);
					weddingDateView.setText(String.format("%tF", weddingDate));
				}
			}, weddingDate.get(Calendar.YEAR), weddingDate.get(Calendar.MONTH), weddingDate.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.login_complete_hometown_layout:
			new CityPickDialog(this).setTitle("选择城市").setListener(new CityPickDialog.OnCityPickedListener() {
				@Override
				public void onCityPicked(Province province, City city) {
					// If the province and city share an areaId, only the city name is shown;
					// otherwise the text is "province city" with a space between them.
					hometownView.setText(province.areaId==city.areaId?city.areaName:province.areaName+" "+city.areaName);
				}
			}).show();
			break;
		case R.id.login_complete_birthday_layout:
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					birthday.set(year, monthOfYear, dayOfMonth);
					birthdayView.setText(String.format("%tF", birthday));
				}
			}, birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.login_complete_commit:
			// The nickname is the only field the form requires.
			if(validateName()){
				submitInfo();
			}
			break;

		default:
			break;
		}
	}
	
	private void initViews(){
		// These must exist before any date-picker click, because onClick reads their fields to
		// seed the dialogs.
		weddingDate = Calendar.getInstance();
		birthday = Calendar.getInstance();
		
		avatarView=$(R.id.login_complete_avatar);
		avatarProgress=$(R.id.login_complete_avatar_pb);
		nameView=$(R.id.login_complete_name);
		sexGroup=$(R.id.login_complete_sex);
		weddingDateView=$(R.id.login_complete_wedding);
		hometownView=$(R.id.login_complete_hometown);
		birthdayView=$(R.id.login_complete_birthday);
		
		// The cast picks the MiniCustomer overload of setCustomer for a null argument.
		avatarView.setCustomer((MiniCustomer) null);
		
		$(R.id.iv_back).setOnClickListener(this);
		$(R.id.login_complete_avatar).setOnClickListener(this);
	}


	/**
	 * 验证昵称输入项，验证通过则返回true，否则返回false
	 */
	private boolean validateName(){
		boolean validated=true;
		if(StringUtils.isEmpty(nameView.getText().toString())){
			ToastUtil.showToast(this, "想一个昵称吧");
			validated=false;
		}
		return validated;
	}
	
	private void submitInfo(){
		if(progressDialog==null){
			progressDialog = new LoadingDialog(PersonalAppendInfoActivity.this);
		}
		progressDialog.show();
		
		// Works on a clone so the shared user stays unchanged until the server confirms the
		// update.
		final MiniCustomer user=DalneLixApplicationLike.user.clone();
		user.setName(nameView.getText().toString().trim());
		// -1 means no button is checked, so the sex copied from the clone is kept. Otherwise the
		// checked button's label text is sent as the value.
		if(sexGroup.getCheckedRadioButtonId()!=-1){
			user.setSex(((RadioButton)sexGroup.findViewById(sexGroup.getCheckedRadioButtonId())).getText().toString());
		}
		// An empty text view means no date was picked, so null is sent instead of the Calendar's
		// default of "now".
		user.setWeddingDate(weddingDateView.length()==0?null:weddingDate.getTime());
		user.setHometown(hometownView.getText().toString());
		user.setBirthday(birthdayView.length()==0?null:birthday.getTime());
		user.setHeadImageFileName(null);//避免更新此字段
		ApiClient.request("/customer/update",user, null, new ApiCallback<Boolean>(Boolean.class) {
			@Override
			public void onResult(Boolean success) {
				if(success){
					// The head image name is restored from the shared user, so an avatar uploaded
					// separately in onActivityResult is not lost when the clone replaces it.
					user.setHeadImageFileName(DalneLixApplicationLike.user.getHeadImageFileName());
					DalneLixApplicationLike.user=user;
					EventTracker.onEvent(PersonalAppendInfoActivity.this, "完善资料");
					finish();
				}else{
					ToastUtil.makeToast(PersonalAppendInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				// The dialog is dismissed after both the success and the false-result branches.
				// onFailure only dismisses it and keeps the form open.
				progressDialog.dismiss();
			}
			
			@Override
			public void onFailure() {
				progressDialog.dismiss();
			}
		});
	}
}
