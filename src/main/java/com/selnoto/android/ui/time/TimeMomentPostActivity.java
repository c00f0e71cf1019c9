/*
 * Composes a time moment from a photo, a location and text, in one of two modes chosen by the
 * launch helper: a new moment for a loverId, or a reply to an existing momentId. After the views
 * are set up, permission handling starts a single location fix, which is reverse geocoded into an
 * address. The user may replace that address with a place picked in TimeLocationActivity. On post,
 * a new moment goes to PostTimeService and the screen closes at once. A reply instead runs a chain
 * of token request, photo upload and reply POST, then returns the saved moment to the caller.
 */
package com.selnoto.android.ui.time;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CommonImageTokenModel;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniTimeMoment;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for both the location fix and the reverse geocode, so those
 * callbacks and the submit paths share selectedPoi and reverseGeoResult.
 */
public class TimeMomentPostActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {


    @BindView(R.id.tv_date_time)
    TextView dateTimeTV;
    @BindView(R.id.tv_location)
    TextView locationTV;
    @BindView(R.id.et_content)
    EditText contentET;
    @BindView(R.id.rl_content)
    RelativeLayout contentRL;
    @BindView(R.id.iv_photo)
    NetworkDraweeView photoIV;
    @BindView(R.id.rl_root)
    RelativeLayout rootRL;

    /**
     * Request code for TimeLocationActivity, matched in onActivityResult; permissionRequestCode is
     * the code onRequestPermissionsResult checks.
     */
    private final int locationRequestCode = 1;
    private final int permissionRequestCode = 2;

    /**
     * True only when the intent carries momentId, as startReply sets it; submitMoment uses it to
     * take the upload-and-reply path.
     */
    private boolean isEditing;
    private LoadingDialog progressDialog;
    /**
     * Place picked by the user; when non-null it wins over reverseGeoResult for the address and
     * coordinates in both submit paths.
     */
    private PoiInfo selectedPoi;
    /**
     * Last successful reverse geocode of the device fix; it stays null if the lookup failed or
     * never ran.
     */
    private ReverseGeoCodeResult reverseGeoResult;
    private GeoCoder geoCoder;
    private Uri imageUri;

    /**
     * Opens the screen for a new moment over a dimmed backdrop; submitMoment reads loverId back,
     * defaulting to 0 if it is absent.
     */
    public static void startCreate(Activity activity, int loverId, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, TimeMomentPostActivity.class);
        intent.putExtra("loverId", loverId);
        intent.putExtra("uri", uri);
        intent.putExtra("dim", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen as a reply; no loverId is passed, and the presence of momentId is what sets
     * isEditing.
     */
    public static void startReply(Activity activity, int momentId, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, TimeMomentPostActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("dim", false);
        intent.putExtra("momentId", momentId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_moment_post);
        ButterKnife.bind(this);
        initViews();
        // The location fix is not requested here; onPermissionResult starts it once the flag comes
        // back true.
        checkAndRequestPermissions(10003, new String[0]);
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean flag) {
        // When denied, only a dialog is shown and no address is set, so hasLocation blocks posting
        // until a place is picked by hand.
        if (flag) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    private void initViews() {
        progressDialog = new LoadingDialog(this);
        isEditing = getIntent().hasExtra("momentId");
        boolean dim = getIntent().getBooleanExtra("dim", false);
        imageUri = getIntent().getParcelableExtra("uri");
        // Create mode dims the background with the time_mask colour, and reply mode leaves it
        // transparent.
        rootRL.setBackgroundColor(dim ? getResources().getColor(R.color.time_mask) : Color.TRANSPARENT);
        photoIV.setUri(imageUri);
        // Shows the time the screen opened; the moment's own date is taken again at submit, so the
        // two can differ.
        dateTimeTV.setText(DateUtils.formatDate(new Date().getTime(), "MM月dd日 HH:mm"));
        // The geocoder must exist before any fix arrives, because onReceiveLocation calls it;
        // onDestroy releases it.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void requestLocation() {
        LocationUtil.registerListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made with code 2 are handled here, and an empty grantResults array leaves
        // granted true. Example: results {GRANTED, DENIED} stop at the second entry with granted
        // false, and the settings hint is shown.
        if (requestCode == permissionRequestCode) {
            boolean granted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                LocationUtil.registerListener(this);
            } else {
                CustomToast.show(this, "请前往设置打开定位权限");
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Unregistering first makes this a one-shot fix, so a later update cannot start a second
        // reverse geocode.
        LocationUtil.unregisterListener(this);
        // An invalid fix leaves reverseGeoResult null and shows a failure text, so posting then
        // needs a picked place.
        if (LocationUtil.isValidLocation(bdLocation)) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude())));
        } else {
            locationTV.setText("获取位置失败,可能是未开启定位权限");
        }
    }

    /**
     * Only reverseGeoCode is ever issued, so forward geocode results need no handling.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup is not stored, so hasLocation only passes with a usable result.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        reverseGeoResult = reverseGeoCodeResult;
        // A place picked later replaces this text but does not clear reverseGeoResult.
        locationTV.setText(TimeLineUtils.formatAddress(reverseGeoResult));
    }

    @Override
    protected void onDestroy() {
        // Unregistering again covers a screen closed before any fix arrived.
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Either location source is enough; with neither, a toast asks for one and the post is
     * refused.
     */
    private boolean hasLocation() {
        if (selectedPoi == null && reverseGeoResult == null) {
            CustomToast.show(this, "你还没选择当前位置");
            return false;
        }
        return true;
    }

    private void submitMoment() {
        if (hasLocation()) {
            // Reply path: the dialog stays up across the asynchronous token, upload and POST
            // steps, and each failure branch dismisses it.
            if (isEditing) {
                progressDialog.show();
                requestUploadToken();
            } else {
                // Create path: the moment is built locally and handed to PostTimeService along
                // with a one-item image list made from the photo's Uri path.
                MiniTimeMoment moment = new MiniTimeMoment();
                moment.setLoverId(getIntent().getIntExtra("loverId", 0));
                moment.setCid(DalneLixApplicationLike.user.getId());
                // Address, longitude and latitude all use the same selectedPoi-first test, so they
                // always describe the same place.
                moment.setAddress(selectedPoi == null ? TimeLineUtils.formatAddress(reverseGeoResult) : TimeLineUtils.formatPoiLocation(selectedPoi));
                // Coordinates are narrowed from double to float, which keeps about seven
                // significant digits; for example, a longitude of 116.4042689 is stored near
                // 116.40427.
                moment.setLongitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().longitude : (float) selectedPoi.location.longitude);
                moment.setLatitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().latitude : (float) selectedPoi.location.latitude);
                moment.setDate(new Date());
                moment.setContent(contentET.getText().toString());

                PostTimeService.start(this, moment, 2, new ArrayList<DiaryUploadImage>() {{
                    add(new DiaryUploadImage(imageUri.getPath(), null));
                }});
                // The screen finishes without waiting for the service and without setResult, so
                // the caller gets the default canceled result.
                finish();
            }
        }
    }

    private void requestUploadToken() {
        Map<String, String> params = new HashMap<>();
        // Asks for a single token, since a reply carries one photo; only the first entry of the
        // response is used.
        params.put("count", "1");
        HttpClient.getInstance().get(ApiUrls.timeMomentTokenUrl, params, new ListCallback<CommonImageTokenModel>(CommonImageTokenModel.class) {
            @Override
            public void onSuccess(List<CommonImageTokenModel> response) {
                // The server-supplied fileName becomes the upload key, which then names the image
                // in the reply.
                uploadPhoto(response.get(0).token, response.get(0).fileName);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
            }
        });
    }

    private void uploadPhoto(String token, String key) {
        // The completion handler continues the chain, so submitReply runs only after the upload
        // finishes.
        ImageUtil.uploadImageAsync(this, imageUri, false, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // On success, the key reported by the uploader is what the reply sends as
                    // replyImageFileName.
                    submitReply(key, ApiUrls.timeMomentUrl + "/reply");
                } else {
                    dismissProgress();
                    // Upload failures show the uploader's error text, while token and POST
                    // failures only close the dialog.
                    CustomToast.show(TimeMomentPostActivity.this, info.error);
                }
            }
        }, null);
    }

    /**
     * Builds a reply to the existing momentId with the same location precedence as the create
     * path, and POSTs it to the given url.
     */
    private void submitReply(String imageKey, String url) {
        MiniTimeMoment moment = new MiniTimeMoment();
        moment.setId(getIntent().getIntExtra("momentId", 0));
        moment.setReplyCid(DalneLixApplicationLike.user.getId());
        moment.setReplyImageFileName(imageKey);
        moment.setReplyAddress(selectedPoi == null ? TimeLineUtils.formatAddress(reverseGeoResult) : TimeLineUtils.formatPoiLocation(selectedPoi));
        moment.setReplyLongitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().longitude : (float) selectedPoi.location.longitude);
        moment.setReplyLatitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().latitude : (float) selectedPoi.location.latitude);
        moment.setReplyDate(new Date());
        moment.setReplyContent(contentET.getText().toString());
        HttpClient.getInstance().post(url, moment, null, new JsonCallback<MiniTimeMoment>(MiniTimeMoment.class) {
            @Override
            public void onSuccess(MiniTimeMoment response) {
                // The moment saved by the server goes back to the caller as the moment extra, with
                // RESULT_OK.
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("moment", response);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
            }
        });
    }

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    /**
     * tv_location opens the place picker and passes the current choice, which may still be null.
     */
    @OnClick({R.id.iv_close, R.id.tv_location, R.id.iv_photo, R.id.iv_post})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_location:
                TimeLocationActivity.start(this, selectedPoi, locationRequestCode);
                break;
            case R.id.iv_post:
                submitMoment();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            // A picked place replaces the shown address and takes precedence at submit;
            // reverseGeoResult is kept as it was.
            selectedPoi = data.getParcelableExtra("location");
            locationTV.setText(TimeLineUtils.formatPoiLocation(selectedPoi));
        }
    }
}
