/*
 * Hosts a web page in a WebView and bridges it to native screens. The page calls the
 * @JavascriptInterface methods registered under "WebListener", and the activity answers by
 * starting pickers, login, share, map and customer-service screens. Results and status go back to
 * the page by loading "javascript:" URLs into the same WebView. Every bridge method first checks
 * pageUrl, which onPageStarted keeps current, with isOwnPage, and does nothing for other sites.
 * Results from started screens come back through onActivityResult, keyed by request code. Picked
 * images are compressed off the main thread and uploaded with the storage SDK's UploadManager, and
 * the page's callbacks are told of progress and outcome.
 */
package com.selnoto.android.ui.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.LogUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.tencent.mars.xlog.Log;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.config.SelectedCircle;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.rx.SimpleObserver;
import com.selnoto.android.common.util.CrashLogger;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.android.model.WebPhotoDetailParams;
import com.selnoto.android.model.WebUploadImage;
import com.selnoto.android.ui.login.LoginActivity;
import com.selnoto.android.ui.main.activity.CustomerServiceActivity;
import com.selnoto.android.ui.personal.PersonalCouponActivity;
import com.selnoto.android.ui.personal.PersonalOrderActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.ui.tool.MapActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.ui.tool.ShareActivity;
import com.selnoto.android.util.AppSession;
import com.selnoto.android.util.GradeReward;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.dialog.PhoneCallDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebActivity extends ToolbarActivity {
	
	/**
	 * Passed as the title extra, this leaves the toolbar blank at first and fills it with the
	 * page's own title in onReceivedTitle and onPageFinished.
	 */
	public static final String AUTO_TITLE_MARKER = "#auto_title#";
	
	private static final String TAG = "WebActivity";
	
	/**
	 * Request codes for screens started for a result. All lie above 2048, so they stay apart from
	 * the literal 0 (file chooser) and 1 (single image upload) codes handled in onActivityResult.
	 */
	private static final int REQUEST_SHARE = 2048 + 0x90;
	private static final int REQUEST_MAP = 2048 + 0x191;
	private static final int REQUEST_COUPON_LOGIN = 2048 + 0x192;
	private static final int REQUEST_PHOTO_PICK = 2048 + 0x193;
	private static final int REQUEST_INVITATION_LOGIN = 2048 + 0x194;
	private static final int REQUEST_ALBUM_LOGIN = 2048 + 0x195;
	private static final int REQUEST_CUSTOMER_SERVICE_LOGIN = 2048 + 0x196;
	private static final int REQUEST_PLUGIN_LOGIN = 2048 + 0x197;
	private static final int REQUEST_BLESS_LOGIN = 2048 + 0x198;
	
	/**
	 * Regexes searched with find() anywhere in url; any hit shows the share menu item.
	 */
	private final String[] urlPatterns = { "http://.+\\.appsite\\.example/doc/[0-9]+" };
	/**
	 * Built once per instance from SelectedCircle.lastSelectedName. When that name is empty the
	 * single entry is null, it is skipped, and the phone item stays hidden.
	 */
	private final String[] allowedHosts = { !TextUtils.isEmpty(SelectedCircle.lastSelectedName) ? Uri.parse(SelectedCircle.lastSelectedName).getHost() : null };
	
	/**
	 * Last URL passed through appendDefaultParams, including links followed inside the page;
	 * refresh reloads it and the option menu tests it.
	 */
	private String url;
	/**
	 * Written on the UI thread in onPageStarted and read by the bridge methods, which the WebView
	 * calls on its own background thread, hence volatile.
	 */
	private volatile String pageUrl;
	private String title;
	private ProgressBar progressBar;
	private Animator progressAnimator;
	private WebView webView;
	
	/**
	 * Upload slots (key, token, divId) sent by openMultiImageChooser. Picked photos are matched to
	 * them by index, and they are kept across a restore through onSaveInstanceState.
	 */
	private ArrayList<WebUploadImage> uploadImages;
	
	public static void open(Context context, String url) {
		openWithTitle(context, url, null);
	}
	
	/**
	 * A null url starts nothing. A null title later hides the toolbar, and the URL travels as the
	 * intent data.
	 */
	public static void openWithTitle(Context context, String url, String title) {
		if (url == null)
			return;
		
		Intent intent = new Intent(context, WebActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("title", title);
		context.startActivity(intent);
	}
	
	public static void openInNewTask(Context context, String url, String title) {
		if (url == null)
			return;
		
		Intent intent = new Intent(context, WebActivity.class);
		intent.setData(Uri.parse(url));
		intent.putExtra("title", title);
		// FLAG_ACTIVITY_NEW_TASK lets callers start this from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		url = getUrlFromIntent();
		// There is nothing to show without a URL, so the screen closes before any WebView setup.
		if (url == null) {
			finish();
			return;
		}
		initWebView(savedInstanceState);
	}
	
	/**
	 * Prefers the intent data string and falls back to the "url" extra when the data is absent or
	 * empty; subclasses may override the source.
	 */
	protected String getUrlFromIntent() {
		String urlFromData = getIntent().getDataString();
		return TextUtils.isEmpty(urlFromData) ? getIntent().getStringExtra("url") : urlFromData;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web, menu);
		return true;
	}
	
	@Override
	protected boolean onPrepareOptionsPanel(View view, Menu menu) {
		MenuItem menuItemShare = menu.findItem(R.id.menu_share);
		// Both items start hidden and are shown only on a match, so each invalidateOptionsMenu
		// call re-evaluates them against the current url.
		menuItemShare.setVisible(false);
		if (url != null) {
			for (String pattern : urlPatterns) {
				if (pattern == null)
					continue;
				Pattern p = Pattern.compile(pattern);
				Matcher m = p.matcher(url);
				if (m.find()) {
					menuItemShare.setVisible(true);
					break;
				}
			}
		}
		
		MenuItem menuItemPhone = menu.findItem(R.id.menu_phone);
		menuItemPhone.setVisible(false);
		if (url != null) {
			for (String allowedHost : allowedHosts) {
				if (allowedHost == null)
					continue;
				// The stored host is compiled as a regex and searched anywhere in url, not
				// compared with the URL's host.
				Pattern p = Pattern.compile(allowedHost);
				Matcher m = p.matcher(url);
				if (m.find()) {
					menuItemPhone.setVisible(true);
					break;
				}
			}
		}
		return super.onPrepareOptionsPanel(view, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.menu_share:
			// Shares the WebView's current title and URL, which can differ from the url field
			// while a page is still loading.
			String title = webView.getTitle();
			String content = "我在喜事通app中发现了一篇不错的结婚攻略，你也来看看！";
			String imageUrl = ApiUrls.appIconUrl;
			String shareUrl = webView.getUrl();
			ShareActivity.start(this, title, content, imageUrl, shareUrl);
			return true;
		case R.id.menu_phone:
			new PhoneCallDialog(this).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	protected String getTitleFromIntent() {
		return getIntent().getStringExtra("title");
	}
	
	private void initWebView(Bundle savedInstanceState) {
		// After a restore, the upload slots come back so a pending REQUEST_PHOTO_PICK result can
		// still be matched.
		if (savedInstanceState != null && savedInstanceState.containsKey("uploadImageList")) {
			uploadImages = savedInstanceState.getParcelableArrayList("uploadImageList");
		}
		else {
			uploadImages = new ArrayList<>();
		}
		
		title = getTitleFromIntent();
		// With no title, the toolbar is removed and the content's top margin set to 0 so the page
		// fills the freed space.
		if (title == null) {
			getToolbarLayout().setVisibility(View.GONE);
			((ViewGroup.MarginLayoutParams) getContentView().getLayoutParams()).topMargin = 0;
			getContentView().requestLayout();
		}
		else if (AUTO_TITLE_MARKER.equals(title)) {
			setTitle("");
		}
		else {
			setTitle(title);
		}
		
		progressBar = (ProgressBar) findViewById(R.id.web_pb);
		
		webView = (WebView) findViewById(R.id.web_webView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		settings.setAllowFileAccess(true);
		settings.setBlockNetworkImage(false);
		settings.setBlockNetworkLoads(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// Exposes this activity to page scripts as "WebListener"; the bridge methods below are the
		// calls the page can make.
		webView.addJavascriptInterface(WebActivity.this, "WebListener");
		settings.setAppCachePath(getCacheDir().getPath());
		settings.setAppCacheEnabled(true);
		
		// appendDefaultParams also stores the result in url. pageUrl is seeded here so bridge
		// calls made before onPageStarted check the right page.
		url = appendDefaultParams(url);
		pageUrl = url;
		LogUtil.logDebug(getClass().getSimpleName(), url);
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		webView.setWebViewClient(new WebViewHandler());
		webView.setWebChromeClient(new WebChromeHandler());
	}
	
	/**
	 * Callback of the WebView chooser that is waiting for a picked image. While it is non-null,
	 * new chooser requests are refused; it is cleared once a value or null is delivered.
	 */
	private ValueCallback<Uri> filePathCallback;
	
	/**
	 * Set by openImageChooser for the request-code-1 upload, then read by onActivityResult and by
	 * messageHandler when the upload ends.
	 */
	private String uploadKey;
	private String uploadToken;
	private String uploadDivId;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		// Request 0 comes from chooseImage. A cancel or missing data still delivers null, so the
		// page's chooser is released and the next pick is allowed.
		if (requestCode == 0) {
			if (filePathCallback == null)
				return;
			if (result == null || resultCode != Activity.RESULT_OK) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
				return;
			}
			
			// Compression reads and writes files, so it runs on the io scheduler; the callback is
			// delivered on the main thread.
			Observable.create(new ObservableOnSubscribe<Uri>() {
				@Override
				public void subscribe(ObservableEmitter<Uri> emitter) throws Exception {
					Uri uri = result.getData();
					File file = ImageUtil.compressImageFile(WebActivity.this, uri, false);
					if (file != null) {
						emitter.onNext(Uri.fromFile(file));
					}
					else {
						emitter.onError(new NullPointerException("resultFile  is  null"));
					}
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new SimpleObserver() {
					@Override
					public void onNext(Object o) {
						deliverUri((Uri) o);
					}
					
					public void deliverUri(Uri uri) {
						filePathCallback.onReceiveValue(uri);
						filePathCallback = null;
					}
					
					@Override
					public void onError(Throwable e) {
						Log.e(TAG, CrashLogger.stackTraceToString(e));
						CustomToast.makeText(WebActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
						filePathCallback.onReceiveValue(null);
						filePathCallback = null;
					}
				});
		}
		else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			if (webView != null) {
				webView.loadUrl("javascript:androidStandby('" + uploadKey + "','" + uploadDivId + "');");
			}
			
			Observable.create(new ObservableOnSubscribe<File>() {
				@Override
				public void subscribe(ObservableEmitter<File> emitter) throws Exception {
					Uri uri = result.getData();
					File file = ImageUtil.compressImageFile(WebActivity.this, uri, false);
					if (file != null) {
						emitter.onNext(file);
					}
					else {
						emitter.onError(new NullPointerException("resultFile  is  null"));
					}
				}
			}).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new SimpleObserver() {
					@Override
					public void onNext(Object o) {
						uploadFile((File) o);
					}
					
					public void uploadFile(File file) {
						new UploadManager().put(file, uploadKey, uploadToken, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								if (info.isOK()) {
									messageHandler.sendEmptyMessage(1);
								}
								else {
									messageHandler.sendEmptyMessage(2);
								}
							}
						}, null);
					}
					
					@Override
					public void onError(Throwable e) {
						Log.e(TAG, CrashLogger.stackTraceToString(e));
						CustomToast.makeText(WebActivity.this, "读取图片失败", Toast.LENGTH_SHORT).show();
						messageHandler.sendEmptyMessage(2);
					}
				});
		}
		else if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK) {
			if (webView != null) {
				// A missing extra defaults to -1 for that coordinate.
				double longitude = result.getDoubleExtra("longitude", -1);
				double latitude = result.getDoubleExtra("latitude", -1);
				// Locale.US keeps a dot as the decimal separator, e.g. 116.4 becomes 116.400000,
				// so the script receives numeric literals in any device locale.
				webView.loadUrl(String.format(Locale.US, "javascript:setMapByApp(%f,%f);", longitude, latitude));
			}
		}
		else if (requestCode == REQUEST_COUPON_LOGIN && resultCode == Activity.RESULT_OK) {
			startActivity(new Intent(this, PersonalCouponActivity.class));
			finish();
		}
		else if (requestCode == REQUEST_PHOTO_PICK && resultCode == Activity.RESULT_OK) {
			final ArrayList<Uri> photoList = result.getParcelableArrayListExtra("photoList");
			// Each photo needs a slot with the same index. Photos beyond the slot count would have
			// no key or token, so that case uploads nothing.
			if (uploadImages == null || uploadImages.size() < photoList.size())
				return;
			
			// One plain thread handles the photos in order. Compression runs synchronously here,
			// uploads are handed to UploadManager, and page scripts are posted to the UI thread.
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < photoList.size(); ++i) {
						Uri uri = photoList.get(i);
						final WebUploadImage image = uploadImages.get(i);
						if (webView != null) {
							loadUrlOnUiThread("javascript:onImageUploadStart('" + image.key + "','" + image.divId + "');");
						}
						final UploadManager uploader = new UploadManager();
						File resultFile;
						try {
							resultFile = ImageUtil.compressImageFile(WebActivity.this, uri, false);
						} catch (OutOfMemoryError e) {
							if (webView != null) {
								loadUrlOnUiThread("javascript:onImageUploadFinish('" + image.key + "','" + image.divId + "',false);");
							}
							continue;
						}
						if (resultFile != null) {
							uploader.put(resultFile, image.key, image.token, new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									if (webView != null) {
										webView.loadUrl("javascript:onImageUploadFinish('" + image.key + "','" + image.divId + "'," + info.isOK() + ");");
									}
								}
							}, new UploadOptions(null, null, false, new UpProgressHandler() {
								@Override
								public void progress(String key, double percent) {
									if (webView != null) {
										webView.loadUrl("javascript:onImageUploadUpdate('" + image.key + "','" + image.divId + "'," + percent + ");");
									}
								}
							}, null));
						}
						else {
							if (webView != null) {
								loadUrlOnUiThread("javascript:onImageUploadFinish('" + image.key + "','" + image.divId + "',false);");
							}
						}
					}
				}
			}.start();
		}
		else if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK) {
			// A completed share from the page's share call is passed to GradeReward.
			GradeReward.shareGrade(this);
		}
		else if (requestCode == REQUEST_INVITATION_LOGIN && resultCode == Activity.RESULT_OK) {
			if (webView != null) {
				// After login, invitation and album requests replace the page with a
				// session-specific URL instead of notifying the current page.
				webView.loadUrl(AppSession.getInvitationUrl(this));
			}
		}
		else if (requestCode == REQUEST_ALBUM_LOGIN && resultCode == Activity.RESULT_OK) {
			if (webView != null) {
				webView.loadUrl(AppSession.buildAlbumUrl(this));
			}
		}
		else if (requestCode == REQUEST_CUSTOMER_SERVICE_LOGIN && resultCode == Activity.RESULT_OK) {
			// Sends the message stored before login, then drops it so it is not sent twice.
			CustomerServiceActivity.start(this, ServiceSource.web, pendingServiceMessage, true);
			pendingServiceMessage = null;
		}
		else if (requestCode == REQUEST_PLUGIN_LOGIN && resultCode == Activity.RESULT_OK) {
			notifyLogin();
		}
		else if (requestCode == REQUEST_BLESS_LOGIN && resultCode == Activity.RESULT_OK) {
			notifyLogin();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState == null)
			outState = new Bundle();
		// An empty list is not stored, so a restore with no saved list starts with a fresh empty
		// list.
		if (uploadImages != null && !uploadImages.isEmpty()) {
			outState.putParcelableArrayList("uploadImageList", uploadImages);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		// When the page has enabled getOut, it gets 500 ms to handle back itself. If getOutFinish
		// or getOutOff runs in that time, nothing more happens; otherwise the history goes back or
		// the screen closes.
		if (webView != null && isGetOutEnabled) {
			isGetOutFinished = false;
			webView.loadUrl("javascript:getOut();");
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isGetOutFinished) {
						// The screen may be destroyed during the delay, after which webView is
						// null.
						if (webView == null)
							return;
						if (webView.canGoBack()) {
							webView.goBack();
						}
						else {
							finish();
						}
					}
				}
			}, 500);
		}
		else if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null) {
			// Pauses the page's first audio element so sound does not continue in the background.
			webView.loadUrl("javascript:document.querySelector(\"audio\").pause();");
		}
	}
	
	/**
	 * Created on the main thread, so the upload callbacks' messages are handled there. 1 means
	 * uploaded and 2 means failed; both report the stored key and divId to the page.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LogUtil.logDebug(getClass().getSimpleName(), "上传图片成功");
				if (webView != null) {
					webView.loadUrl("javascript:androidUploaded('" + uploadKey + "','" + uploadDivId + "');");
				}
				break;
			case 2:
				LogUtil.logDebug(getClass().getSimpleName(), "上传图片失败");
				if (webView != null) {
					webView.loadUrl("javascript:androidUploadFailed('" + uploadKey + "','" + uploadDivId + "');");
				}
				break;
			default:
				break;
			}
		}
	};
	
	private class WebViewHandler extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Non-web schemes go first to IntentNavigator, then to any app that resolves
			// ACTION_VIEW. Returning true keeps the WebView from trying to load them itself; only
			// a SecurityException returns false.
			if ((url.startsWith("http://") || url.startsWith("https://")) == false) {
				if (IntentNavigator.handleUrl(WebActivity.this, url)) {
					return true;
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					try {
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
					} catch (SecurityException e) {
						LogUtil.logDebug(TAG, e);
						return false;
					}
				}
			} else {
				LogUtil.logDebug(WebActivity.this.getClass().getSimpleName(), url);
				Uri uri = Uri.parse(url);
				// Hosts containing this substring may rotate freely; every other web page is
				// locked to portrait.
				if (uri.getHost().contains("youku")) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				// Web links are loaded manually so default parameters get appended; the true
				// returned below stops the WebView's own load of the bare URL.
				view.loadUrl(appendDefaultParams(url));
			}
			
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Tracks the page now loading for the bridge checks, stops any running bar animation
			// and shows the bar empty.
			pageUrl = url;
			if (progressAnimator != null) {
				progressAnimator.cancel();
			}
			progressBar.setProgress(0);
			progressBar.setAlpha(1);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The URL may have changed, so share and phone visibility are re-evaluated.
			invalidateOptionsMenu();
			if (AUTO_TITLE_MARKER.equals(title)) {
				setTitle(view.getTitle());
			}
		}
		
	}
	
	private class WebChromeHandler extends WebChromeClient {
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			invalidateOptionsMenu();
			if (AUTO_TITLE_MARKER.equals(WebActivity.this.title)) {
				setTitle(view.getTitle());
			}
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// A lower value means a new load began. For example, from 100 down to 10 the bar is
			// reset and animates 0 to 10 instead of shrinking.
			if (newProgress < progressBar.getProgress()) {
				progressBar.setProgress(0);
			}
			// Each update animates over 500 ms. At 100 the bar fades out over 800 ms once the
			// animation ends, and onPageStarted restores alpha 1.
			progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", newProgress).setDuration(500);
			if (newProgress == 100) {
				progressAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ObjectAnimator.ofFloat(progressBar, "alpha", 0).setDuration(800).start();
					}
				});
			}
			progressAnimator.start();
		}
		
		// Opens the system image picker unless a pick is already pending
		public void chooseImage(ValueCallback<Uri> filePathCallback, String acceptType) {
			if (WebActivity.this.filePathCallback != null)
				return;
			WebActivity.this.filePathCallback = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.setType("image/*");
			WebActivity.this.startActivityForResult(Intent.createChooser(i, "选择图片"), 0);
		}
		
		/**
		 * One-argument form; the accept type is ignored and the picker always asks for images.
		 */
		public void chooseImage(ValueCallback<Uri> uploadMsg) {
			chooseImage(uploadMsg, "");
		}
		
		// Does nothing on API 19
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				return;
			}
			chooseImage(uploadMsg, acceptType);
		}
		
		@Override
		public boolean onShowFileChooser(WebView view, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			if (WebActivity.this.filePathCallback != null)
				return false;
			chooseImage(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
				}
			});
			return true;
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// The dialog's button confirms the script's alert, and its result stays open until
			// then. While the screen is finishing no dialog is built.
			if (!isFinishing()) {
				new AlertDialog.Builder(WebActivity.this, R.style.AlertDialog)
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
							dialog.dismiss();
						}
					})
					.show();
			}
			return true;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is detached from its parent before destroy(). Nulling the field makes
			// later callbacks and bridge calls hit their null checks.
			webView.removeAllViews();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.setTag(null);
			webView.clearCache(true);
			webView.clearFormData();
			webView.clearHistory();
			webView.clearMatches();
			webView.destroy();
			webView = null;
		}
		
		super.onDestroy();
	}
	
	@JavascriptInterface
	public void share(final String url, final String title, final String content, final String iconUrl, final String shareBarImageUrl) {
		if (!isOwnPage(pageUrl))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareActivity.startForResult(WebActivity.this, title, content, iconUrl, url, REQUEST_SHARE);
			}
		});
	}
	
	@JavascriptInterface
	public void shareToTarget(final String url, final String title, final String content, final String iconUrl, final String shareTarget) {
		if (!isOwnPage(pageUrl))
			return;
		SHARE_MEDIA platform;
		// Maps the page's target names to share platforms; an unknown name shares nothing.
		switch (shareTarget) {
		case "weixin_timeline":
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case "weixin_friend":
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case "qzone":
			platform = SHARE_MEDIA.QZONE;
			break;
		case "qfriend":
			platform = SHARE_MEDIA.QQ;
			break;
		case "sms":
			platform = SHARE_MEDIA.SMS;
			break;
		case "email":
			platform = SHARE_MEDIA.EMAIL;
			break;
		default:
			platform = null;
		}
		
		if (platform != null) {
			final SHARE_MEDIA finalPlatform = platform;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ShareAction(WebActivity.this)
							.setPlatform(finalPlatform)
							.withTitle(title)
							.withText(content)
							.withTargetUrl(url)
							.withMedia(new UMImage(WebActivity.this, iconUrl))
							.share();
				}
			});
		}
	}
	
	@JavascriptInterface
	public void refresh() {
		if (!isOwnPage(pageUrl))
			return;
		if (webView != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reloads the stored url, the last URL the activity loaded with default
					// parameters, not necessarily the page shown now.
					webView.loadUrl(appendDefaultParams(url));
				}
			});
		}
	}
	
	@JavascriptInterface
	public void openPhotoBrowser(String jsonString) {
		if (!isOwnPage(pageUrl))
			return;
		// The JSON carries an array of image URLs and the index to open first.
		WebPhotoDetailParams areaObject = JSON.parseObject(jsonString, WebPhotoDetailParams.class);
		ImageDetailActivity.startWithUrls(this, (ArrayList) areaObject.array, areaObject.index);
	}
	
	@JavascriptInterface
	public void back() {
		if (!isOwnPage(pageUrl))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}
	
	@JavascriptInterface
	public void openImageChooser(final String uploadKey, final String uploadToken, final String uploadDivId) {
		if (!isOwnPage(pageUrl))
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebActivity.this.uploadKey = uploadKey;
				WebActivity.this.uploadToken = uploadToken;
				WebActivity.this.uploadDivId = uploadDivId;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
			}
		});
	}
	
	@JavascriptInterface
	public void openMultiImageChooser(String jsonString) {
		if (!isOwnPage(pageUrl))
			return;
		try {
			// Replaces the upload slots. Malformed JSON leaves the previous list, and the picker
			// is limited to as many photos as there are slots.
			uploadImages = (ArrayList<WebUploadImage>) JSON.parseArray(jsonString, WebUploadImage.class);
		} catch (JSONException e) {
			return;
		}
		
		if (uploadImages != null && !uploadImages.isEmpty()) {
			PickPhotoActivity.startPick(this, uploadImages.size(), null, true, REQUEST_PHOTO_PICK);
		}
	}
	
	@JavascriptInterface
	public void openAppMap(String latitude, String longitude) {
		if (!isOwnPage(pageUrl))
			return;
		// The coordinates arrive as strings and are parsed here; the map result returns through
		// REQUEST_MAP to setMapByApp.
		MapActivity.startForResult(this, Double.valueOf(latitude), Double.valueOf(longitude), null, null, REQUEST_MAP);
	}
	
	@JavascriptInterface
	public void viewCoupon() {
		if (!isOwnPage(pageUrl))
			return;
		// A logged-in user goes straight to coupons and this screen closes. Otherwise login runs
		// first and onActivityResult does the same on success.
		if (DalneLixApplicationLike.isLogin()) {
			startActivity(new Intent(this, PersonalCouponActivity.class));
			finish();
		}
		else {
			LoginActivity.startForResult(this, null, REQUEST_COUPON_LOGIN);
		}
	}
	
	@JavascriptInterface
	public void jsLog(String message) {
		if (!isOwnPage(pageUrl))
			return;
		// Echoes page logs only in debug builds, as a log line and a toast.
		if (DalneLixApplicationLike.isDebug) {
			LogUtil.logDebug(getClass().getSimpleName(), message);
			CustomToast.makeText(this, message, 3000).show();
		}
	}
	
	/**
	 * Shared with onBackPressed: Enabled routes back presses to the page, and Finished records
	 * that the page handled the latest one.
	 */
	private boolean isGetOutEnabled;
	private boolean isGetOutFinished;
	
	@JavascriptInterface
	public void getOutOn() {
		if (!isOwnPage(pageUrl))
			return;
		isGetOutEnabled = true;
	}
	
	@JavascriptInterface
	public void getOutOff() {
		if (!isOwnPage(pageUrl))
			return;
		// Turning the hook off also marks any pending back press as handled, so the delayed
		// fallback does nothing.
		isGetOutFinished = true;
		isGetOutEnabled = false;
	}
	
	@JavascriptInterface
	public void getOutFinish() {
		if (!isOwnPage(pageUrl))
			return;
		isGetOutFinished = true;
	}
	
	@JavascriptInterface
	public void openPhotoOrder() {
		if (!isOwnPage(pageUrl))
			return;
		startActivity(new Intent(this, PersonalOrderActivity.class));
		finish();
	}
	
	@JavascriptInterface
	public void login(String type) {
		if (!isOwnPage(pageUrl))
			return;
		// -1 means no login screen is needed. bless and plugin notify the page at once when
		// already logged in; invitation and album always go through login.
		int requestCode = -1;
		switch (type) {
		case "bless":
			if (DalneLixApplicationLike.isLogin()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyLogin();
					}
				});
			}
			else {
				requestCode = REQUEST_BLESS_LOGIN;
			}
			break;
		case "invitation":
			requestCode = REQUEST_INVITATION_LOGIN;
			break;
		case "album":
			requestCode = REQUEST_ALBUM_LOGIN;
			break;
		case "plugin":
			if (DalneLixApplicationLike.isLogin()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyLogin();
					}
				});
			}
			else {
				requestCode = REQUEST_PLUGIN_LOGIN;
			}
			break;
		}
		if (requestCode >= 0) {
			LoginActivity.startForResult(this, null, requestCode);
		}
	}
	
	@JavascriptInterface
	public void openNewInvitation() {
		if (!isOwnPage(pageUrl))
			return;
		IntentNavigator.openInvitationMain(this);
	}
	
	private String pendingServiceMessage;
	
	@JavascriptInterface
	public void openCustomerService(String message) {
		if (!isOwnPage(pageUrl))
			return;
		if (DalneLixApplicationLike.isLogin()) {
			CustomerServiceActivity.start(this, ServiceSource.web, message, true);
		}
		else {
			// Kept until login returns through REQUEST_CUSTOMER_SERVICE_LOGIN.
			pendingServiceMessage = message;
			LoginActivity.startForResult(this, null, REQUEST_CUSTOMER_SERVICE_LOGIN);
		}
	}
	
	private void notifyLogin() {
		// Sends the user's mobile, id and key only to app pages, or to any page in debug builds.
		if (webView == null || !isAppPage(webView.getUrl()))
			return;
		String javascriptString = String.format("javascript:onLogin('%s','%d','%s');", DalneLixApplicationLike.user.getMobile(), DalneLixApplicationLike.user.getId(), DalneLixApplicationLike.key);
		webView.loadUrl(javascriptString);
	}
	
	/**
	 * Used from the upload thread; the null check runs on the UI thread, where onDestroy clears
	 * webView.
	 */
	private void loadUrlOnUiThread(final String js) {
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
	 * Debug builds accept every URL. Otherwise the host must match the app domain with at least
	 * one label before it, e.g. "m.appsite.example" passes and "appsite.example" does not.
	 */
	private static boolean isAppPage(String pageUrl) {
		if (DalneLixApplicationLike.isDebug)
			return true;
		if (pageUrl == null)
			return false;
		String host = Uri.parse(pageUrl).getHost();
		return host != null && host.matches(".+\\.appsite\\.example");
	}
	
	public static boolean isOwnPage(String page) {
		// Also accepts pages whose authority matches ServerConfig.hostPattern. String.valueOf
		// turns a null authority into the text "null" before matching.
		return isAppPage(page) || page != null && String.valueOf(Uri.parse(page).getAuthority()).matches(ServerConfig.hostPattern);
	}
	
	public String appendDefaultParams(String url) {
		this.url = url;
		Uri uri = Uri.parse(url);
		// Debug builds tag URLs on every host; release builds only tag the app domain.
		if (DalneLixApplicationLike.isDebug) {
			if (!uri.getQueryParameterNames().contains("os")) {
				if (uri.getQueryParameterNames().isEmpty()) {
					url += "?";
				}
				else {
					url += "&";
				}
				url += "os=Android";
			}
			if (DalneLixApplicationLike.isLogin() && !uri.getQueryParameterNames().contains("cid")) {
				// By now the URL always has a query, since os was present or was just added, so
				// cid is joined with "&".
				url += String.format("&cid=%d", DalneLixApplicationLike.user.getId());
			}
		}
		else {
			if (uri.getHost().matches(".+\\.appsite\\.example")) {
				if (!uri.getQueryParameterNames().contains("os")) {
					if (uri.getQueryParameterNames().isEmpty()) {
						url += "?";
					}
					else {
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
	
}
