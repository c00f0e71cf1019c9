/*
 * Static helpers for the app's account, update and URL tasks. A list of activities, filled by
 * addActivity and trimmed by removeActivity, serves as a stack whose last entry is treated as the
 * foreground screen by getTopActivity, exit and the update dialog. Login runs as chained server
 * calls that end in loginSuccess, which starts the circle fetch and the Umeng community login
 * without waiting for either. Both report through updateEventListener, whose static counter and
 * failure flag turn two asynchronous results into one onSuccess or one onFailure on the caller's
 * listener. update asks the server for a newer version, shows a dialog and downloads the package
 * through DownloadManager.
 */
package com.selnoto.android.tool;

import com.selnoto.android.util.UserSession;
import com.selnoto.android.util.AppClient;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnelix.lib.util.Toaster;
import com.loopj.android.http.RequestParams;
import com.prireno.R;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Source;
import com.umeng.comm.core.listeners.Listeners;
import com.umeng.comm.core.login.LoginListener;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.PortraitUploadResponse;
import com.umeng.message.PushAgent;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.ui.main.activity.LaunchActivity;
import com.selnoto.android.component.ObjectHttpResponseHandler;
import com.selnoto.android.component.RongIMReadMessageListener;
import com.selnoto.android.component.RongIMReceiveMessageListener;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.service.MessageService;
import com.selnoto.android.service.RongIMService;
import com.selnoto.common.mini.domain.MiniCustomer;
import com.selnoto.common.mini.domain.MiniVersion;

import io.rong.imlib.RongIMClient;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtil {

	/**
	 * Kept in registration order, so the last element is the top activity; within this class only
	 * removeActivity and exit shrink it.
	 */
	private static List<Activity> activityList = new LinkedList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	@Nullable
	public static Activity getTopActivity() {
		// Returns null when the list is empty, so every caller must check before using the result.
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	public static void exit() {
		// Finishes from the top of the stack downward, then clears the list; a later
		// removeActivity for an activity no longer listed has no effect.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			activityList.get(i).finish();
		}
		activityList.clear();
	}

	/**
	 * Three requests run in sequence: the mobile status check, the password login that returns a
	 * uuid, then the customer fetch. Each step starts only inside the previous step's success
	 * callback. Every failure path ends in updateEventListener with false, and full success hands
	 * over to loginSuccess.
	 */
	public static void loginByPassword(final String phone, final String password, final EventListener listener) {
		AppClient.post(String.format("/customer/mobileStatus/%s", phone), null, new ObjectHttpResponseHandler<String>(String.class) {
			@Override
			public void onSuccess(String responseString) {
				// An empty status body means no account exists for this number; the onFailure call
				// here routes through this handler's own onFailure.
				if (TextUtils.isEmpty(responseString)) {
					Toaster.show(DalneLixApplicationLike.instance, "账号不存在");
					onFailure();
				} else {
					Map<String, Object> params = new HashMap<>();
					params.put("mobile", phone);
					params.put("password", password);
					AppClient.post("/loginByPassword", null, params, new ObjectHttpResponseHandler<String>(String.class) {
						@Override
						public void onSuccess(final String uuid) {
							// An empty uuid is taken to mean a wrong password.
							if (!TextUtils.isEmpty(uuid)) {
								RequestParams params = new RequestParams();
								params.add("mobile", phone);
								params.add("password", password);
								AppClient.post("/customer/getCustomerByMobileAndPassword", params, new ObjectHttpResponseHandler<MiniCustomer>(MiniCustomer.class) {
									@Override
									public void onSuccess(MiniCustomer user) {
										// The user is assigned before the login check, so the
										// check runs against the customer just returned; the uuid
										// saved in the session comes from the previous step.
										DalneLixApplicationLike.user = user;
										if (DalneLixApplicationLike.isLogin()) {
											UserSession.saveLogin(DalneLixApplicationLike.instance, uuid);
											loginSuccess(user, listener);
										} else {
											updateEventListener(listener, false);
										}
									}

									@Override
									public void onFailure() {
										updateEventListener(listener, false);
									}
								});
							} else {
								Toaster.show(DalneLixApplicationLike.instance, "密码错误");
								onFailure();
							}
						}

						@Override
						public void onFailure() {
							updateEventListener(listener, false);
						}
					});
				}
			}

			@Override
			public void onFailure() {
				updateEventListener(listener, false);
			}
		});

	}

	/**
	 * A single GET with phone and code. A null customer or a request failure calls the listener's
	 * onFailure directly rather than through updateEventListener. On success the session is saved
	 * with the customer's own uuid before loginSuccess runs.
	 */
	public static void loginByVerificationCode(String phone, String verificationCode, final EventListener listener) {
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		params.add("verificationCode", verificationCode);
		AppClient.get("/customer/getCustomerByMobileAndCode", params, new ObjectHttpResponseHandler<MiniCustomer>(MiniCustomer.class) {
			@Override
			public void onSuccess(MiniCustomer user) {
				if (user != null) {
					DalneLixApplicationLike.user = user;
					UserSession.saveLogin(DalneLixApplicationLike.instance, user.getUuid());
					loginSuccess(user, listener);
				} else {
					listener.onFailure();
				}
			}

			@Override
			public void onFailure() {
				listener.onFailure();
			}
		});
	}

	/**
	 * Besides the two counted steps, this also registers the push alias, starts MessageService and
	 * makes the ZhugeUtil identify call; none of these affect what the listener hears.
	 */
	public static void loginSuccess(MiniCustomer user, EventListener listener) {
		// two successful steps (circle and umeng profile) are needed before reporting success
		counter = -2;
		loginFailed = false;
		loginToCircle(listener);
		loginToUmengServer(user, listener);
		addUmengMessageAlias(user.getId());
		DalneLixApplicationLike.instance.startService(new Intent(DalneLixApplicationLike.instance, MessageService.class));
		ZhugeUtil.identify(user);
	}

	/**
	 * Holds the number of reports still missing in the current round, as a negative value.
	 * loginSuccess sets it to -2 and each updateEventListener call adds one, so 0 means both
	 * results are in. loginToRongIM reports into this same counter.
	 */
	private static int counter;

	/**
	 * Set once a failure has been reported in a round that is still open, so later reports from
	 * that round stay silent.
	 */
	private static boolean loginFailed;

	/**
	 * Worked cases starting from -2: success then success gives -1 (silent), then 0 (onSuccess);
	 * failure then success gives -1 with onFailure and the flag set, then 0 silently. Success then
	 * failure gives -1 silently, then 0 with onFailure. A null listener skips counting entirely.
	 * Failures reported before loginSuccess, as in loginByPassword, find the flag false and go
	 * straight to onFailure.
	 */
	private static void updateEventListener(EventListener listener, boolean isSuccess) {
		if (listener != null) {
			counter++;
			boolean failedBefore = loginFailed;
			// The flag lasts only while the round is open; once counter reaches zero it is cleared
			// for the next round.
			loginFailed = counter < 0 && (failedBefore || !isSuccess);
			if (!isSuccess) {
				if (!failedBefore) {
					listener.onFailure();
				}
			} else if (counter >= 0 && !failedBefore) {
				listener.onSuccess();
			}
		}
	}

	/**
	 * Does nothing, and calls no listener, when no user is logged in. Only a TRUE response counts
	 * as success; false or null goes through onFailure. On success the push alias, community login
	 * and local session are cleared before the listener hears.
	 */
	public static void logout(final EventListener listener) {
		if (DalneLixApplicationLike.isLogin()) {
			RequestParams params = new RequestParams();
			params.add("cid", String.valueOf(DalneLixApplicationLike.user.getId()));
			AppClient.post("/logout", params, new ObjectHttpResponseHandler<Boolean>(Boolean.class) {
				@Override
				public void onFailure() {
					if (listener != null)
						listener.onFailure();
				}

				@Override
				public void onSuccess(Boolean response) {
					if (Boolean.TRUE.equals(response)) {
						removeUmengMessageAlias(DalneLixApplicationLike.user.getId());
						logOutUmengServer();
						UserSession.getInstance().logout(DalneLixApplicationLike.instance);
						if (listener != null)
							listener.onSuccess();
					} else {
						onFailure();
					}
				}
			});
		}
	}

	/**
	 * Cached circles are loaded from preferences before the network fetch. Both fetch outcomes are
	 * reported as success, so a failed circle fetch never fails the login round.
	 */
	public static void loginToCircle(EventListener listener) {
		CircleManager.getInstance().loadFromPreferences();
		CircleManager.getInstance().fetchCircles(new CircleManager.CircleCallback() {
			@Override
			public void onSuccess() {
				handle();
			}

			@Override
			public void onFailure() {
				handle();
			}

			private void handle() {
				if (listener != null) {
					updateEventListener(listener, true);
				}
			}
		});
	}

	/**
	 * Logs into the Umeng community under the app's own account id. When the customer has no name,
	 * a placeholder of 新用户 plus the id is used; for example, id 42 gives 新用户42. Result code 0
	 * moves on to the profile update, which supplies this step's report; any other code reports
	 * failure. The portrait update result is not waited for.
	 */
	public static void loginToUmengServer(final MiniCustomer user, final EventListener listener) {
		CommUser commUser = new CommUser();
		commUser.source = Source.SELF_ACCOUNT;
		commUser.id = "" + user.getId();
		commUser.name = TextUtils.isEmpty(user.getName()) ? "新用户" + user.getId() : user.getName();
		CommunityUtil.getUmengSDK().loginToUmengServer(DalneLixApplicationLike.instance, commUser, new LoginListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int i, CommUser commUser) {
				if (i == 0) {
					updateUserProfile(user, commUser, listener);
					updateUserProtrait(user.getHeadImageFileName());
				} else {
					updateEventListener(listener, false);
				}
			}
		});
	}

	/**
	 * Runs only in the main process, detected by the process name equalling the package name; in
	 * any other process nothing starts and the listener is not called. Token errors and connection
	 * errors both count as failures in the shared counter.
	 */
	public static void loginToRongIM(String rongToken, final EventListener listener) {
		if (DalneLixApplicationLike.instance.getApplicationInfo().packageName.equals(DalneLixApplicationLike.getProcessName(DalneLixApplicationLike.instance))) {
			DalneLixApplicationLike.instance.startService(new Intent(DalneLixApplicationLike.instance, RongIMService.class));
			RongIMClient.setOnReceiveMessageListener(new RongIMReceiveMessageListener());
			RongIMClient.setReadReceiptListener(new RongIMReadMessageListener());
			RongIMClient.connect(rongToken, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					updateEventListener(listener, false);
				}

				@Override
				public void onSuccess(String userid) {
					updateEventListener(listener, true);
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					updateEventListener(listener, false);
				}
			});
		}
	}

	/**
	 * Only result code 200 clears the push alias and the local session; other codes leave both
	 * untouched. When reached from logout, this repeats steps logout has already taken.
	 */
	public static void logOutUmengServer() {
		CommunityUtil.getUmengSDK().logout(DalneLixApplicationLike.instance, new LoginListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int i, CommUser commUser) {
				if (i == 200) {
					removeUmengMessageAlias(DalneLixApplicationLike.user.getId());
					UserSession.getInstance().logout(DalneLixApplicationLike.instance);
				}

			}
		});
	}

	private static void logoutRongIM() {
		RongIMClient.getInstance().logout();
	}

	/**
	 * The upload result is ignored.
	 */
	public static void updateUserProtrait(String url) {
		CommunityUtil.getUmengSDK().updateUserProtrait(url, new Listeners.SimpleFetchListener<PortraitUploadResponse>() {
			@Override
			public void onComplete(PortraitUploadResponse portraitUploadResponse) {

			}
		});
	}

	/**
	 * When no CommUser is passed, the one held in the Umeng config is used; if that is also null,
	 * the method returns without updating or reporting. Name and gender are refreshed, and the id,
	 * hometown and wedding date are merged into the JSON custom field under short keys.
	 */
	public static void updateUserProfile(MiniCustomer user, CommUser commUser, final EventListener listener) {
		if (commUser == null) {
			commUser = CommConfig.getConfig().loginedUser;
			if (commUser == null)
				return;
		}
		commUser.name = TextUtils.isEmpty(user.getName()) ? "新用户" + user.getId() : user.getName();
		if (user.getSex() != null) {
			commUser.gender = changeSexToGender(user.getSex());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("i", user.getId());
		if (user.getHometown() != null) {
			// The hometown is split on spaces and the second token kept when there is one; for
			// example, "Hubei Wuhan" gives "Wuhan", while a single token such as "Wuhan" is kept
			// as is.
			String[] hText = user.getHometown().split(" ");
			if (hText.length > 1) {
				map.put("h", hText[1]);
			} else {
				map.put("h", hText[0]);
			}
		}
		if (user.getWeddingDate() != null) {
			// Stored as epoch milliseconds.
			map.put("w", user.getWeddingDate().getTime());
		}
		// Other keys already in the custom field are kept, while i, h and w overwrite earlier
		// values of the same name. A null parse result starts from an empty object.
		JSONObject jsonObject = JSON.parseObject(commUser.customField);
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}
		jsonObject.putAll(map);
		commUser.customField = JSON.toJSONString(jsonObject);

		CommunityUtil.getUmengSDK().updateUserProfile(commUser, new Listeners.CommListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(Response response) {
				// Error code 0 is a success report; any other code is a failure report.
				if (listener != null) {
					if (response.errCode == 0) {
						updateEventListener(listener, true);
					} else {
						updateEventListener(listener, false);
					}
				}
			}
		});
	}

	/**
	 * Registration runs on a new thread and any exception is dropped, so the caller never waits or
	 * sees an error. When the current build variant has no alias type, nothing is sent.
	 */
	public static void addUmengMessageAlias(final int cid) {
		final String key = getUmengMessagekey();
		if (!TextUtils.isEmpty(key)) {
			new Thread() {
				@Override
				public void run() {
					PushAgent mPushAgent = PushAgent.getInstance(DalneLixApplicationLike.instance);
					try {
						mPushAgent.addAlias(String.valueOf(cid), key);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * Uses the same alias type as addUmengMessageAlias, so a removal only matches an alias added
	 * under the same build variant.
	 */
	public static void removeUmengMessageAlias(final int cid) {
		final String key = getUmengMessagekey();
		if (!TextUtils.isEmpty(key)) {
			new Thread() {
				@Override
				public void run() {
					PushAgent mPushAgent = PushAgent.getInstance(DalneLixApplicationLike.instance);
					try {
						mPushAgent.removeAlias(String.valueOf(cid), key);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/**
	 * Any value other than 男 maps to female; the caller in this class checks for null first.
	 */
	public static CommUser.Gender changeSexToGender(String sex) {
		return sex.equals("男") ? CommUser.Gender.convertToEnum("male") : CommUser.Gender.convertToEnum("female");
	}

	/**
	 * Any gender other than MALE gives 女.
	 */
	public static String changeGenderToSex(CommUser.Gender gender) {
		return gender == CommUser.Gender.MALE ? "男" : "女";
	}

	/**
	 * Picks the push alias type by build variant; a variant not listed returns null, which both
	 * alias methods treat as a reason to skip.
	 */
	private static String getUmengMessagekey() {
		String key = null;
		switch (AppConfig.getVersion()) {
			case NORMAL:
				key = "n_cid";
				break;
			case DEVELOPMENT:
				key = "d_cid";
				break;
			case STAGING:
				key = "s_cid";
				break;
			case TEST:
				key = "t_cid";
				break;
		}
		return key;
	}

	/**
	 * Reports onSuccess whenever the app may carry on, including when the package lookup or the
	 * request fails; onFailure is never called here. Declining a forced update exits the app
	 * instead.
	 */
	public static void update(final Activity activity, final boolean isToast, final EventListener listener) {
		PackageManager packageManager = activity.getPackageManager();
		final PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				listener.onSuccess();
			}
			e.printStackTrace();
			return;
		}
		RequestParams params = new RequestParams();
		// The beta suffix is dropped before sending; for example, "3.2.0_beta" becomes "3.2.0".
		params.add("version", packInfo.versionName.replace("_beta", ""));
		params.add("application", "android");
		AppClient.get("/version", params, new ObjectHttpResponseHandler<MiniVersion>(MiniVersion.class, isToast) {
			@Override
			public void onSuccess(final MiniVersion version) {
				// The dialog is built on the current top activity rather than the one passed in;
				// with no activity on the stack nothing happens and the listener is not called.
				final Activity activity = getTopActivity();
				if (activity != null) {
					// A null body is treated the same as no update needed.
					if (version == null || version.getUpdateStatus() == MiniVersion.UpdateStatus.noNeed) {
						DalneLixApplicationLike.updatable = false;
						if (listener != null) {
							listener.onSuccess();
						}
						if (isToast)
							Toaster.makeText(activity, "你的应用已是最新版本", Toast.LENGTH_SHORT).show();
					} else {
						DalneLixApplicationLike.updatable = true;
						View dialogView = View.inflate(activity, R.layout.dialog_update, null);
						// Not cancelable, so only the two buttons close it.
						final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialog).setView(dialogView).setCancelable(false).show();
						((TextView) dialogView.findViewById(R.id.update_version)).setText("版本号：" + version.getVersion());
						((TextView) dialogView.findViewById(R.id.update_content)).setText(version.getUpdateRemark());
						// Only a forced update shows the extra notice.
						if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
							dialogView.findViewById(R.id.update_force).setVisibility(View.VISIBLE);
						}
						dialogView.findViewById(R.id.update_ok).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The stack is read again at click time; if it is empty, the click
								// is ignored and the dialog stays open.
								final Activity topActivity = AppUtil.getTopActivity();
								if (topActivity == null) {
									return;
								}
								final DownloadManager downloadManager = (DownloadManager) topActivity.getSystemService(Context.DOWNLOAD_SERVICE);
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getDownloadUrl()));
								final String appName = topActivity.getString(R.string.app_name);
								request.setTitle("正在下载 " + appName + version.getVersion());
								// The file name is the app name, a space, the version and .apk,
								// for example "AppName 3.2.0.apk"; clearUpdateApk matches this
								// form.
								request.setDestinationUri(Uri.fromFile(new File(AppConstants.appStorageDir + "/" + appName + " " + version.getVersion() + ".apk")));
								long enqueue;
								try {
									enqueue = downloadManager.enqueue(request);
								} catch (IllegalArgumentException e) {
									// When DownloadManager rejects the request, the browser opens
									// the download page instead. An optional update lets the
									// caller continue; a forced one leaves the listener uncalled.
									Toaster.makeText(topActivity, "你手机阻止了本次更新，现为你打开浏览器下载", Toast.LENGTH_LONG).show();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(AppConfig.DOWNLOAD_URL));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									topActivity.startActivity(intent);
									if (version.getUpdateStatus() != MiniVersion.UpdateStatus.must && listener != null) {
										listener.onSuccess();
									}
									dialog.dismiss();
									return;
								}
								final long downloadId = enqueue;
								// Registered on the application so it outlives the dialog and
								// activity. It acts only on this download's id and unregisters
								// itself after handling it.
								BroadcastReceiver receiver = new BroadcastReceiver() {
									@Override
									public void onReceive(Context context, Intent intent) {
										long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
										if (downloadId == reference) {
											Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
											// A missing local file means the download failed, so
											// the browser fallback is used, guarded by a check
											// that some app can open the link.
											if (fileUri == null) {
												// 下载apk出错时在浏览器打开下载
												Intent errorIntent = new Intent(Intent.ACTION_VIEW);
												errorIntent.setData(Uri.parse(AppConfig.DOWNLOAD_URL));
												errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												if (errorIntent.resolveActivity(context.getPackageManager()) != null) {
													DalneLixApplicationLike.instance.startActivity(errorIntent);
													Toaster.makeText(DalneLixApplicationLike.instance, "下载失败，正在打开浏览器...", Toast.LENGTH_LONG).show();
												}
												if (version.getUpdateStatus() != MiniVersion.UpdateStatus.must && listener != null) {
													listener.onSuccess();
												}
											} else {
												Intent openFileIntent = new Intent();
												openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												openFileIntent.setAction(Intent.ACTION_VIEW);
												// Hands the package to the system installer using
												// the package-archive MIME type.
												openFileIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
												if (openFileIntent.resolveActivity(context.getPackageManager()) != null) {
													DalneLixApplicationLike.instance.startActivity(openFileIntent);
												}
											}
											DalneLixApplicationLike.instance.unregisterReceiver(this);
										}
									}
								};
								DalneLixApplicationLike.instance.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
								// For a forced update, LaunchActivity tracks the download. If it
								// is already on top, its task starts directly with this id;
								// otherwise it is brought up with CLEAR_TOP and the id in the
								// downloadId extra. An optional update lets the caller proceed at
								// once while the download continues.
								if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
									if (topActivity instanceof LaunchActivity) {
										// 更新为强制更新的时候, 如果topAcitity为LaunchActivity 则在LaunchActivity中设置更新任务
										((LaunchActivity) topActivity).downloadTask = ((LaunchActivity) topActivity).new DownloadTask(downloadId);
										((LaunchActivity) topActivity).downloadTask.executeOnExecutor(((LaunchActivity) topActivity).downloadExecutor);
									} else {
										// 如果TopActivity不是LaunchActivity, 设置一个新的LaunchActivity, 并将downLoadId传过去
										Intent intent = new Intent(topActivity, LaunchActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("downloadId", downloadId);
										topActivity.startActivity(intent);
									}
								} else {
									if (listener != null) {
										listener.onSuccess();
									}
								}
								Toaster.makeText(topActivity, "正在更新应用...", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
						dialogView.findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Declining a forced update finishes every listed activity;
								// declining an optional one lets the caller continue.
								if (version.getUpdateStatus() == MiniVersion.UpdateStatus.must) {
									exit();
								} else {
									if (listener != null) {
										listener.onSuccess();
									}
								}
								dialog.dismiss();
							}
						});
					}
				}
			}

			// A failed request counts as no update, so the caller is not blocked.
			@Override
			public void onFailure() {
				if (listener != null) {
					listener.onSuccess();
				}
			}
		});
	}

	/**
	 * Deletes only files directly in the storage folder whose names start with the app name and
	 * end in .apk; subfolders are not searched. "AppName 3.2.0.apk" matches, but "AppName.apk"
	 * does not, since .+ needs at least one character in between.
	 */
	public static void clearUpdateApk(Context context) {
		File rootFile = new File(AppConstants.appStorageDir);
		if (rootFile.exists() && rootFile.isDirectory()) {
			Pattern pattern = Pattern.compile("^" + context.getString(R.string.app_name) + ".+\\.apk$");
			for (File childFile : rootFile.listFiles()) {
				Matcher matcher = pattern.matcher(childFile.getName());
				if (matcher.find()) {
					childFile.delete();
				}
			}
		}
	}

	/**
	 * Applies the same name test as clearUpdateApk, but walks subfolders recursively.
	 */
	private static void scanFileAndDeleteApk(File file, Pattern pattern) {
		for (File childFile : file.listFiles()) {
			if (childFile.isDirectory()) {
				scanFileAndDeleteApk(childFile, pattern);
			} else {
				Matcher matcher = pattern.matcher(childFile.getName());
				if (matcher.find()) {
					childFile.delete();
				}
			}
		}
	}

	/**
	 * Returns an empty string when nobody is logged in. The version parameter is appended only if
	 * the package lookup succeeds, giving for example
	 * .../invitation/list?cid=42&key=K&version=3.2.0.
	 */
	public static String buildEIUrl() {
		String url = "";
		if (DalneLixApplicationLike.isLogin()) {
			url = AppConfig.EI_URL + "/invitation/list?cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key;
			try {
				PackageManager manager = DalneLixApplicationLike.instance.getPackageManager();
				PackageInfo info = manager.getPackageInfo(DalneLixApplicationLike.instance.getPackageName(), 0);
				url += "&version=" + info.versionName;
			} catch (Exception e) {

			}
		}
		return url;
	}

	/**
	 * Follows the same rules as buildEIUrl, for the album list page.
	 */
	public static String buildAlbumUrl() {
		String url = "";
		if (DalneLixApplicationLike.isLogin()) {
			url = AppConfig.ALBUM_URL + "/album/list?cid=" + DalneLixApplicationLike.user.getId() + "&key=" + DalneLixApplicationLike.key;
			try {
				PackageManager manager = DalneLixApplicationLike.instance.getPackageManager();
				PackageInfo info = manager.getPackageInfo(DalneLixApplicationLike.instance.getPackageName(), 0);
				url += "&version=" + info.versionName;
			} catch (Exception e) {

			}
		}
		return url;
	}

	public static String buildGiftUrl() {
		// Built whether or not anyone is logged in, with the city value inserted as returned.
		return AppConfig.GIFT_URL + "?city=" + CityUtil.getCityString() + "&device=Android&os=Android";
	}

	/**
	 * Returns an empty string when the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		PackageManager manager = context.getPackageManager();
		String versionName = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	/**
	 * Callback shared by the login, logout and update methods; update only ever calls onSuccess.
	 */
	public interface EventListener {
		void onSuccess();

		void onFailure();
	}

}
