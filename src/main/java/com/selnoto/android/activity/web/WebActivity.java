/*
 * Hosts a WebView that loads a URL taken from the launching Intent. Links on the site get platform
 * and user query parameters added, and the activity itself is exposed to page script as the
 * "WebListener" bridge. The bridge's @JavascriptInterface methods first check the current page
 * host through isOwnHost, then start native screens such as share, login, map, photo pickers,
 * coupons and customer service. Their results come back through onActivityResult, which answers
 * the page by loading javascript: URLs into the same WebView. pageUrl, updated in onPageStarted,
 * is the state the bridge checks, while mUrl holds the last URL decorated by handleUrl and is what
 * refresh reloads. The back key can be handed to the page through a getOut handshake with a 500 ms
 * fallback.
 */
package com.selnoto.android.activity.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.dalnelix.lib.util.LogUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.login.LoginActivity;
import com.selnoto.android.activity.meiqia.CustomerServiceActivity;
import com.selnoto.android.activity.personal.PersonalCouponActivity;
import com.selnoto.android.activity.personal.PersonalOrderActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.activity.tool.MapActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.activity.tool.ShareActivity;
import com.selnoto.android.activity.tool.invitation.InvitationMainActivity;
import com.selnoto.android.utils.AdRouter;
import com.selnoto.android.util.LoginHelper;
import com.selnoto.android.utils.PageTracker;
import com.selnoto.android.utils.UrlConfig;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.model.WebPhotoDetailParams;
import com.selnoto.android.model.WebUploadImage;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The toolbar and content view come from BaseActivity3 and are used to hide the toolbar when no
 * title is passed.
 */
public class WebActivity extends BaseActivity3 {

	/**
	 * Sentinel title value: the toolbar starts empty and is then filled with the page's own title
	 * on each onReceivedTitle and onPageFinished.
	 */
	public static final String AUTO_TITLE = "#auto_title#";

	// 分享界面
	private static final int REQUEST_SHARE = 2192;

	// 经纬度地址选择请求
	private static final int REQUEST_MAP = 2449;

	// 优惠券
	private static final int REQUEST_COUPON = 2450;

	// 本地选择图片
	private static final int REQUEST_PICK_PHOTO = 2451;

	// 登录请邀请函
	private static final int REQUEST_LOGIN_INVITATION = 2452;

	// 登录修改相册
	private static final int REQUEST_LOGIN_ALBUM = 2453;

	// 登录联系客服
	private static final int REQUEST_LOGIN_CUSTOMER_SERVICE = 2454;

	// 登录插件
	private static final int REQUEST_LOGIN_PLUGIN = 2455;

	// 登录祝福
	private static final int REQUEST_LOGIN_BLESS = 2456;

	/**
	 * Upload targets (key, token, divId) from openMultiImageChooser; the i-th picked photo goes to
	 * the i-th entry. It is saved in onSaveInstanceState so the list survives recreation while the
	 * picker is open.
	 */
	private ArrayList<WebUploadImage> uploadImageList;

	private WebView webView;
	private ProgressBar pb;

	/**
	 * Last progress animation, kept so onPageStarted can cancel it before resetting the bar.
	 */
	private Animator pbAnimator;

	/**
	 * Upload key, token and target element for the single-image flow. openImageChooser sets them,
	 * and they are read again when request 1 returns and in the handler's success and failure
	 * scripts.
	 */
	private String imageKey;

	private String imageToken;

	private String divId;

	private String mUrl;
	/**
	 * Written on the UI thread in onPageStarted and read by bridge methods, which the WebView
	 * calls on a background thread, hence volatile.
	 */
	private volatile String pageUrl;
	private String mTitle;

    /**
     * Regexes searched with find, so a match anywhere in mUrl is enough to show the share menu
     * item.
     */
    private final String[] sharePattern = {
            "http://.+\\.example-site\\.example/doc/[0-9]+"
    };

    /**
     * Hosts of the two configured base URLs, or null when a URL is empty. They serve as regexes
     * for the phone menu item and as exact host names in isOwnHost. They are computed once when
     * the activity object is built.
     */
    private final String[] phonePattern = {
            (!TextUtils.isEmpty(UrlConfig.primaryUrl.get()) ? Uri.parse(UrlConfig.primaryUrl.get()).getHost() : null),
            (!TextUtils.isEmpty(UrlConfig.secondaryUrl.get()) ? Uri.parse(UrlConfig.secondaryUrl.get()).getHost() : null)
    };

	/**
	 * Set by the page through getOutOn and getOutOff; when true, back is offered to the page
	 * first.
	 */
	private boolean isHandlePressBack;
	/**
	 * Cleared before asking the page to handle back, and set by getOutFinish or getOutOff. If it
	 * is still false 500 ms later, onBackPressed falls back to normal handling.
	 */
	private boolean hasGetOutHandle;
	/**
	 * Pending WebView file-chooser callback. Non-null means a chooser is open, and further chooser
	 * requests are ignored until request 0 answers and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
    /**
     * Category held while the user logs in, so it can be passed on when
     * REQUEST_LOGIN_CUSTOMER_SERVICE returns OK.
     */
    private String openCustomerServiceCategory;

    /**
     * Opens with no title, so initView hides the toolbar.
     */
    public static void start(Context context, String url) {
        start(context, url, null);
    }

	/**
	 * The URL travels as Intent data and a null URL starts nothing. The title may be null (toolbar
	 * hidden) or AUTO_TITLE.
	 */
	public static void start(Context context, String url, String title) {
		if (url != null) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}

	/**
	 * Same as start but adds FLAG_ACTIVITY_NEW_TASK, so a Context that is not an activity can
	 * launch it.
	 */
	public static void startNewTask(Context context, String url, String title) {
		if (url != null) {
			Intent intent = new Intent(context, WebActivity.class);
			intent.setData(Uri.parse(url));
			intent.putExtra("title", title);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		mUrl = getUrl();
		// Without a URL there is nothing to show, so the activity closes before any view setup.
		if (mUrl == null) {
			finish();
		} else {
			initView(savedInstanceState);
		}
	}

	/**
	 * Prefers the Intent data string and falls back to the "url" extra when the data is absent or
	 * empty; subclasses may supply the URL another way.
	 */
	protected String getUrl() {
		String dataString = getIntent().getDataString();
		return TextUtils.isEmpty(dataString) ? getIntent().getStringExtra("url") : dataString;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web, menu);
		return true;
	}

	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		// Both items start hidden and are shown only when a pattern matches mUrl.
		// invalidateOptionsMenu from the page callbacks reruns this, and since mUrl follows each
		// navigated link, the items track the current page.
		MenuItem item = menu.findItem(R.id.menu_share);
		item.setVisible(false);
        if (mUrl != null) {
            for (String s : sharePattern) {
                if (s != null && Pattern.compile(s).matcher(mUrl).find()) {
                    item.setVisible(true);
                    break;
                }
            }
        }

        item = menu.findItem(R.id.menu_phone);
        item.setVisible(false);
        if (mUrl != null) {
            for (String s : phonePattern) {
                if (s != null && Pattern.compile(s).matcher(mUrl).find()) {
                    item.setVisible(true);
                    break;
                }
            }
        }

		return super.onPrepareOptionsPanel(view, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_share:

			String title = "我在示例app中发现了一篇不错的结婚攻略，你也来看看！";
			String url = AppConfig.SHARE_IMAGE_URL;
			// Shares the WebView's current URL and page title, not mUrl, with a fixed message and
			// image URL.
			String shareUrl = webView.getUrl();
			ShareActivity.start(this, webView.getTitle(), title, url, shareUrl);

			break;

        case R.id.menu_phone:
            // 显示拨打电话对话框
            new PhoneCallDialog(this).show();
            break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Returns the "title" extra; null makes initView hide the toolbar.
	 */
	protected String getWebTitle() {
		return getIntent().getStringExtra("title");
	}

	private void initView(Bundle savedInstanceState) {
		// Restores the upload targets saved by onSaveInstanceState, so a multi-photo pick that
		// returns after recreation can still pair photos with keys.
		if (savedInstanceState != null && savedInstanceState.containsKey("uploadImageList")) {
			uploadImageList = savedInstanceState.getParcelableArrayList("uploadImageList");
		} else {
			uploadImageList = new ArrayList<>();
		}
		mTitle = getWebTitle();
		if (mTitle == null) {
			// With no title, the toolbar is hidden and the content's top margin dropped so the
			// page fills the freed space.
			getToolbarLayout().setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) getContentView().getLayoutParams()).topMargin = 0;
			getContentView().requestLayout();
		} else {
			if (AUTO_TITLE.equals(mTitle)) {
				// AUTO_TITLE shows an empty title until the page reports one.
				setTitle("");
			} else {
				setTitle(mTitle);
			}
		}
		pb = (ProgressBar) findViewById(R.id.web_pb);

		webView = (WebView) findViewById(R.id.web_webView);
		WebSettings settings = webView.getSettings();
		// JavaScript is needed for the WebListener bridge and for every javascript: callback this
		// class loads.
		settings.setJavaScriptEnabled(true);

		settings.setDomStorageEnabled(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// On API 21 and up, HTTPS pages may load some HTTP content in compatibility mode.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

        settings.setAllowFileAccess(true);

		/**
		 * 是不是阻止网络图片
		 */
		settings.setBlockNetworkImage(false);

		/**
		 * 是不是阻止网络请求
		 */
		settings.setBlockNetworkLoads(false);

		/**
		 * 支持的解析方式
		 */
		settings.setDefaultTextEncodingName("UTF-8");

		settings.setSupportZoom(true);

		/**
		 * 允许JS自动打开窗口
		 */
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		/**
		 * 自动加载图片
		 */
		settings.setLoadsImagesAutomatically(true);

		/**
		 * 启用插件
		 */
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		/**
		 * 启用缓存
		 */
		settings.setAppCachePath(getCacheDir().getPath());
		settings.setAppCacheEnabled(true);

		// Exposes this activity's @JavascriptInterface methods as window.WebListener to every
		// loaded page; each method checks isOwnHost(pageUrl) before acting.
		webView.addJavascriptInterface(this, "WebListener");

		// handleUrl first stores its argument in mUrl, then the decorated result overwrites it
		// here, so refresh and the menu see the decorated URL.
		mUrl = handleUrl(mUrl);
		// Seeded so bridge calls made before onPageStarted fires are checked against the initial
		// URL.
		pageUrl = mUrl;

		LogUtil.log(getClass().getSimpleName(), mUrl);

        if (!TextUtils.isEmpty(mUrl)) {
            webView.loadUrl(mUrl);
        }

		webView.setWebViewClient(new WebViewHandler());
		webView.setWebChromeClient(new WebChromeHandler());
	}

	/**
	 * 处理标题、加载进度、图片选择和JS弹窗
	 */
	private class WebChromeHandler extends WebChromeClient {

		/**
		 * Reruns onPrepareOptionsPanel for the new page and, in AUTO_TITLE mode, copies the page
		 * title to the toolbar.
		 */
		public void onReceivedTitle(WebView view, String title) {
			invalidateOptionsMenu();

			if (AUTO_TITLE.equals(mTitle)) {
				setTitle(view.getTitle());
			}

		}

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// A drop in progress means a new load began, so the bar snaps to 0 and animates up
			// instead of animating backward.
			if (newProgress < pb.getProgress()) {
				pb.setProgress(0);
			}
			// Each update tweens from the current value to newProgress over 500 ms; reports of 30
			// then 100 give a tween from 30 to 100.
			pbAnimator = ObjectAnimator.ofInt(pb, "progress", newProgress).setDuration(500);
			// At 100 the bar fades to alpha 0 over 800 ms once the tween ends; onPageStarted
			// restores alpha 1.
			if (newProgress == 100) {
				pbAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator.ofFloat(pb, "alpha", 0f).setDuration(800).start();
					}
				});
			}
			pbAnimator.start();
		}

		public void startImageChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "选择图片"), 0);
			}
		}

		public void startImageChooserDefault(ValueCallback<Uri> uploadMsg) {
			startImageChooser(uploadMsg, "");
		}

		public void startImageChooserCompat(ValueCallback<Uri> uploadMsg, String acceptType,
				String capture) {
			// On KitKat this returns without opening a picker or answering the callback.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				return;
			}
			startImageChooser(uploadMsg, acceptType);
		}

		/**
		 * These openFileChooser overloads override nothing. Older WebView versions find them by
		 * name and signature, so the signatures must stay as they are.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			startImageChooserDefault(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			startImageChooser(uploadMsg, acceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			startImageChooserCompat(uploadMsg, acceptType, capture);
		}

		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (mUploadMessage != null) {
				return false;
			}
			startImageChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				}
			}, "");
			return true;
		}

		/**
		 * Shows page alerts in an app-styled dialog, with the JsResult confirmed from the button
		 * handler. It returns true even while finishing, when no dialog is shown.
		 */
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (!isFinishing()) {
				new AlertDialog.Builder(WebActivity.this, R.style.AlertDialog)
						.setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
								dialog.dismiss();
							}
						}).show();
			}
			return true;
		}
	}

	private class WebViewHandler extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				LogUtil.log(WebActivity.this.getClass().getSimpleName(), url);
				// Hosts containing the checked substring allow free rotation; every other page is
				// locked to portrait.
				if (Uri.parse(url).getHost().contains("youku")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// handleUrl also sets mUrl to this link, which changes what the menu and refresh
				// use.
				view.loadUrl(handleUrl(url));
			} else if (!AdRouter.route(WebActivity.this, url)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if (null != intent.resolveActivity(getPackageManager())) {
					startActivity(intent);
				}
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Records the URL really loading, including back navigation, which does not pass
			// through shouldOverrideUrlLoading.
			pageUrl = url;
			// Stops the previous tween and fade, then shows a full-opacity bar at 0.
			if (pbAnimator != null) {
				pbAnimator.cancel();
			}
			pb.setProgress(0);
			pb.setAlpha(1.0f);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			invalidateOptionsMenu();
			if (AUTO_TITLE.equals(mTitle)) {
				setTitle(view.getTitle());
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Answers the pending WebView chooser; cancel or no data passes null. The picked image is
		// compressed to a file, and if that fails a toast shows and the original URI is passed
		// instead. Both paths clear mUploadMessage so the next chooser can open.
		if (requestCode == 0) { // 选择图片返回
			if (null != mUploadMessage) {
				if (intent == null || resultCode != RESULT_OK) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
				} else {
					Uri uri = intent.getData();
					File file = null;
					try {
						file = ImageUploader.compressToFile(this, uri, false);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					if (file != null) {
						uri = Uri.fromFile(file);
					} else {
						ToastUtil.make(this, "读取图片失败", Toast.LENGTH_SHORT).show();
					}
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				}
			}
		} else if (requestCode == 1) { // 本地选取图片
			if (resultCode == RESULT_OK) {
				if (webView != null) {
					webView.loadUrl("javascript:androidStandby('" + imageKey + "','" + divId + "');");
				}
				Uri photo = intent.getData();
				final UploadManager uploadManager = new UploadManager();
				File file = null;
				try {
					file = ImageUploader.compressToFile(this, photo, false);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (file != null) {
					uploadManager.put(file, imageKey, imageToken, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							if (info.isOK()) {
								// handler was created on the main thread, so its reply to the page
								// runs there.
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					}, null);
				} else {
					ToastUtil.make(this, "读取图片失败", Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(2);
				}
			}
		} else if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
			if (webView != null) {
				// Sends longitude first, then latitude, formatted with Locale.US so the decimal
				// mark is a dot; -1 is sent for a missing extra.
				webView.loadUrl(String.format(Locale.US, "javascript:setMapByApp(%f,%f);", intent.getDoubleExtra("longitude", -1), intent.getDoubleExtra("latitude", -1)));
			}
		} else if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK) {
			// After login, opens the coupon list and closes this page, the same as viewCoupon's
			// logged-in path.
			startActivity(new Intent(this, PersonalCouponActivity.class));
			finish();
		} else if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK) {
			final ArrayList<Uri> photoList = intent.getParcelableArrayListExtra("photoList");
			// Runs only when there are at least as many targets as photos: photo i goes to target
			// i, and extra targets stay unused. Compression runs on a new thread, and its script
			// calls go through loadJsOnUiThread.
			if (uploadImageList != null && uploadImageList.size() >= photoList.size()) {
				new Thread() {

					@Override
					public void run() {
						for (int i = 0; i < photoList.size(); i++) {
							final Uri photo = photoList.get(i);
							final WebUploadImage webUploadImage = uploadImageList.get(i);
							loadJsOnUiThread("javascript:onImageUploadStart('" + webUploadImage.key + "','" + webUploadImage.divId + "');");
							final UploadManager uploadManager = new UploadManager();
							File file = null;
							try {
								file = ImageUploader.compressToFile(WebActivity.this, photo, false);
							} catch (OutOfMemoryError e) {
								// Running out of memory on one photo reports failure for that
								// target and moves on to the next.
								loadJsOnUiThread("javascript:onImageUploadFinish('" + webUploadImage.key + "','" + webUploadImage.divId + "',false);");
								continue;
							}
							if (file != null) {
								uploadManager.put(file, webUploadImage.key, webUploadImage.token, new UpCompletionHandler() {
									@Override
									public void complete(String key, ResponseInfo info, JSONObject response) {
										if (webView != null) {
											// Reports each target's result with info.isOK() as the
											// third argument.
											webView.loadUrl("javascript:onImageUploadFinish('" + webUploadImage.key + "','" + webUploadImage.divId + "'," + info.isOK() + ");");
										}
									}
								}, new UploadOptions(null, null, false, new UpProgressHandler() {
									@Override
									public void progress(String key, double percent) {
										if (webView != null) {
											// Reports upload progress for this target's key and
											// divId.
											webView.loadUrl("javascript:onImageUploadUpdate('" + webUploadImage.key + "','" + webUploadImage.divId + "'," + percent + ");");
										}
									}
								}, null));
							} else {
								loadJsOnUiThread("javascript:onImageUploadFinish('" + webUploadImage.key + "','" + webUploadImage.divId + "',false);");
							}
						}
					}
				}.start();
			}
		} else if (requestCode == REQUEST_SHARE && resultCode == RESULT_OK) {
			// A finished share is recorded through PageTracker.
			PageTracker.onShared(this);
		} else if (requestCode == REQUEST_LOGIN_INVITATION && resultCode == RESULT_OK) {
			if (webView != null) {
				// After login, loads the URL LoginHelper builds instead of reloading the old page.
				webView.loadUrl(LoginHelper.invitationUrl(this));
			}
		} else if (requestCode == REQUEST_LOGIN_ALBUM && resultCode == RESULT_OK) {
			if (webView != null) {
				webView.loadUrl(LoginHelper.albumUrl(this));
			}
		} else if (requestCode == REQUEST_LOGIN_CUSTOMER_SERVICE && resultCode == RESULT_OK) {
			// Reopens customer service with the category saved before login, then clears it.
			CustomerServiceActivity.start(this, ServiceSource.web, openCustomerServiceCategory, true);
            openCustomerServiceCategory = null;
        } else if (requestCode == REQUEST_LOGIN_PLUGIN && resultCode == RESULT_OK) {
            // After login, passes the user's data to the page through onLogin.
            onLogin();
        } else if (requestCode == REQUEST_LOGIN_BLESS && resultCode == RESULT_OK) {
            onLogin();
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			outState = new Bundle();
		}
		// Saves upload targets only when there are any; initView builds a fresh empty list
		// otherwise.
		if (uploadImageList != null && !uploadImageList.isEmpty()) {
			outState.putParcelableArrayList("uploadImageList", uploadImageList);
		}
		super.onSaveInstanceState(outState);
	}

	public void onBackPressed() {
		// When the page has opted in, its getOut() runs and the decision waits 500 ms. If
		// getOutFinish or getOutOff set hasGetOutHandle in time, nothing more happens; otherwise
		// history goes back or the activity closes. Without opt-in, WebView history is used before
		// leaving.
		if (webView != null && isHandlePressBack) {
			hasGetOutHandle = false;
			webView.loadUrl("javascript:getOut();");
			webView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!hasGetOutHandle) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							// WebActivity.super runs the base behavior directly, so this does not
							// loop back into the getOut request.
							WebActivity.super.onBackPressed();
						}
					}
				}
			}, 500);
		} else 	if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// Pauses the first audio element on the page when the activity goes to the background.
			webView.loadUrl("javascript:document.querySelector(\"audio\").pause();");
		}
	}

	/**
	 * Message 1 reports success and 2 failure of the single-image upload, using the imageKey and
	 * divId stored by openImageChooser.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LogUtil.log(getClass().getSimpleName(), "上传图片成功");
				if (webView != null) {
					webView.loadUrl("javascript:androidUploaded('" + imageKey + "','" + divId + "');");
				}
				break;
			case 2:
				LogUtil.log(getClass().getSimpleName(), "上传图片失败");
				if (webView != null) {
					webView.loadUrl("javascript:androidUploadFailed('" + imageKey + "','" + divId + "');");
				}
				break;
			}
		}
	};

	@JavascriptInterface
	public void share(final String url, final String title, final String content, final String shareUrl, final String brief) {
		// Like every bridge method, does nothing unless the page now loaded is on a host isOwnHost
		// accepts. UI work is posted with runOnUiThread because bridge calls arrive off the main
		// thread.
		if (!isOwnHost(pageUrl)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Returns through REQUEST_SHARE, which onActivityResult reports to PageTracker.
				ShareActivity.startForResult(WebActivity.this, title, content, shareUrl, url, REQUEST_SHARE);
			}
		});
	}

	@JavascriptInterface
	public void shareToTarget(final String targetUrl, final String title, final String text, final String imageUrl, final String platform) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		SHARE_MEDIA share_media = null;

		switch (platform) {
		case "weixin_timeline":
			share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case "weixin_friend":
			share_media = SHARE_MEDIA.WEIXIN;
			break;
		case "qzone":
			share_media = SHARE_MEDIA.QZONE;
			break;
		case "qfriend":
			share_media = SHARE_MEDIA.QQ;
			break;
		case "sms":
			share_media = SHARE_MEDIA.SMS;
			break;
		case "email":
			share_media = SHARE_MEDIA.EMAIL;
			break;
		}

		if (share_media != null) {
			final SHARE_MEDIA media = share_media;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ShareAction(WebActivity.this).setPlatform(media)
							.withTitle(title)
							.withText(text)
							.withTargetUrl(targetUrl)
							.withMedia(new UMImage(WebActivity.this, imageUrl)).share();
				}
			});
		}
	}

	@JavascriptInterface
	public void refresh() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		if (webView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(handleUrl(mUrl));
				}
			});
		}
	}

	@JavascriptInterface
	public void openPhotoBrowser(String url) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		WebPhotoDetailParams params = JSON.parseObject(url, WebPhotoDetailParams.class);
		ImageDetailActivity.startWithImages(this, (ArrayList) params.array, params.index);
	}

	@JavascriptInterface
	public void back() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@JavascriptInterface
	public void openImageChooser(final String imageKey, final String imageToken, final String divId) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebActivity.this.imageKey = imageKey;
				WebActivity.this.imageToken = imageToken;
				WebActivity.this.divId = divId;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*"); // 调用系统相册。
				startActivityForResult(intent, 1);
			}
		});
	}

	@JavascriptInterface
	public void openMultiImageChooser(String list) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		try {
			uploadImageList = (ArrayList<WebUploadImage>) JSON.parseArray(list, WebUploadImage.class);
		} catch (JSONException e) {
			return;
		}
		if (uploadImageList != null && !uploadImageList.isEmpty()) {
			PickPhotoActivity.startForResult(this, uploadImageList.size(), null, true, REQUEST_PICK_PHOTO);
		}
	}

	@JavascriptInterface
	public void openAppMap(String latitude, String longitude) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		MapActivity.startForResult(this, Double.valueOf(latitude), Double.valueOf(longitude), null, null, REQUEST_MAP);
	}

	@JavascriptInterface
	public void viewCoupon() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		if (DalneLixApplicationLike.isLogin()) {
			startActivity(new Intent(this, PersonalCouponActivity.class));
			finish();
		} else {
			LoginActivity.startForResult(this, null, REQUEST_COUPON);
		}
	}

	@JavascriptInterface
	public void jsLog(String text) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		if (DalneLixApplicationLike.isDebug) {
			LogUtil.log(getClass().getSimpleName(), text);
			ToastUtil.make(this, text, 3000).show();
		}
	}

	@JavascriptInterface
	public void getOutOn() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		isHandlePressBack = true;
	}
	
	@JavascriptInterface 
	public void getOutOff() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		hasGetOutHandle = true;
		isHandlePressBack = false;
	}

	@JavascriptInterface 
	public void getOutFinish() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		hasGetOutHandle = true;
	}

	@JavascriptInterface
	public void openPhotoOrder() {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		startActivity(new Intent(this, PersonalOrderActivity.class));
		finish();
	}

	@JavascriptInterface
	public void login(String type) {
		if (!isOwnHost(pageUrl)) {
			return;
		}
		int requestCode = -1;
		switch (type) {
		case "invitation":
			requestCode = REQUEST_LOGIN_INVITATION;
			break;

		case "album":
			requestCode = REQUEST_LOGIN_ALBUM;
			break;

        case "plugin":
            if (DalneLixApplicationLike.isLogin()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                    }
                });
            } else {
                requestCode = REQUEST_LOGIN_PLUGIN;
            }
            break;

        case "bless":
            if (DalneLixApplicationLike.isLogin()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLogin();
                    }
                });
            } else {
                requestCode = REQUEST_LOGIN_BLESS;
            }
            break;
        }

		if (requestCode >= 0) {
			LoginActivity.startForResult(this, null, requestCode);
		}
	}

    @JavascriptInterface
    public void openNewInvitation() {
        if (!isOwnHost(pageUrl)) {
            return;
        }
        InvitationMainActivity.start(this);
    }

    @JavascriptInterface
    public void openCustomerService(String category) {
        if (!isOwnHost(pageUrl)) {
            return;
        }
        if (DalneLixApplicationLike.isLogin()) {
            CustomerServiceActivity.start(this, ServiceSource.web, category, true);
        } else {
            openCustomerServiceCategory = category;
            LoginActivity.startForResult(this, null, REQUEST_LOGIN_CUSTOMER_SERVICE);
        }
    }

    /**
     * Checks the WebView's own current URL rather than pageUrl, since it is also reached from
     * onActivityResult. It then sends mobile, id and key to the page's onLogin. WebView calls here
     * need the UI thread, which every caller provides.
     */
    private void onLogin() {
        if (webView == null || !isOwnHost(webView.getUrl())) {
            return;
        }
        webView.loadUrl(String.format("javascript:onLogin('%s','%d','%s');", DalneLixApplicationLike.user.getMobile(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key));
    }

    /**
     * Lets the upload thread run page script; the null check runs on the UI thread, so a WebView
     * destroyed in the meantime is skipped.
     */
    private void loadJsOnUiThread(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(js);
                }
            }
        });
    }

    /**
     * Debug builds accept any URL. Otherwise the host must fully match the site regex or equal,
     * ignoring case, a host in phonePattern. The regex needs at least one label before the site
     * domain, so the bare domain fails it, and a null URL or host-less URL is rejected.
     */
    private boolean isOwnHost(String url) {
        if (DalneLixApplicationLike.isDebug) {
            return true;
        }
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        if (host.matches(".+\\.example-site\\.example")) {
            return true;
        }
        for (String h : phonePattern) {
            if (h != null && h.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Stores the raw URL in mUrl, then appends os=Android when no os parameter exists and, for a
	 * logged-in user, cid when absent. Release builds change only hosts matching the site regex;
	 * debug builds change every URL. For user id 7, a URL with no query gains ?os=Android&cid=7,
	 * and one with ?a=1 gains &os=Android&cid=7.
	 */
	public String handleUrl(String url) {
		mUrl = url;
		Uri uri = Uri.parse(url);
		if (DalneLixApplicationLike.isDebug) {
			if (!uri.getQueryParameterNames().contains("os")) {
				if (uri.getQueryParameterNames().isEmpty()) {
					url += "?";
				} else {
					url += "&";
				}
				url += "os=Android";
			}
			if (DalneLixApplicationLike.isLogin() && !uri.getQueryParameterNames().contains("cid")) {
				url += String.format("&cid=%d", DalneLixApplicationLike.user.getId());
			}
		} else {
			if (uri.getHost().matches(".+\\.example-site\\.example")) {
				if (!uri.getQueryParameterNames().contains("os")) {
					if (uri.getQueryParameterNames().isEmpty()) {
						url += "?";
					} else {
						url += "&";
					}
					url += "os=Android";
				}
				if (DalneLixApplicationLike.isLogin() && !uri.getQueryParameterNames().contains("cid")) {
					url += String.format("&cid=%d", DalneLixApplicationLike.user.getId());
				}
			}
		}
		return url;
	}

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Clears cache, form data, history and find highlights, destroys the WebView and nulls
            // the field, which the webView != null checks elsewhere rely on.
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.clearMatches();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

}
