/*
 * Composes a time moment from a photo, the current time, an address and text, either as a new
 * moment for a lover or as a reply to an existing moment. The location comes from one of two
 * sources. A single device fix is reverse-geocoded by GeoCoder into reverseGeoResult, or a place
 * is picked in TimeLocationActivity into selectedPoi; when both exist, selectedPoi wins. A new
 * moment is handed to PostTimeService and the screen closes at once. A reply runs
 * fetchUploadToken, then uploadPhoto, then postReply, each step starting the next from its
 * callback, and returns the server's moment as the activity result.
 */
package com.selnoto.android.activity.time;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.AddressFormatter;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.DiaryUploadImage;
import com.selnoto.android.service.PostTimeService;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.ui.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniTimeMoment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TimeMomentPostActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    /**
     * Request code for TimeLocationActivity; the picked place is read back in onActivityResult.
     */
    private final int pickLocationRequestCode = 1;
    /**
     * Checked in the platform permission callback, where every entry of grantResults must be
     * granted before location updates start.
     */
    private final int locationPermissionRequestCode = 2;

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
    // true when started to reply to an existing moment
    private boolean isReplying;

    /**
     * Shown only on the reply path, and dismissed when any of its three network steps fails or
     * when the reply succeeds.
     */
    private LoadingDialog loadingDialog;
    private GeoCoder geoCoder;
    /**
     * Last successful reverse-geocode result. It stays null until a valid fix is geocoded, and a
     * later failed lookup leaves it unchanged.
     */
    private ReverseGeoCodeResult reverseGeoResult;
    /**
     * Place chosen in TimeLocationActivity; when non-null it supplies both the address and the
     * coordinates in preference to reverseGeoResult.
     */
    private PoiInfo selectedPoi;
    /**
     * Photo passed in by the caller under "uri"; it is displayed in init and later either uploaded
     * (reply) or handed to PostTimeService (new moment).
     */
    private Uri photoUri;

    /**
     * Opens the screen to create a new moment. "dim" true gives the root the mask colour, and the
     * absence of a "momentId" extra makes isReplying false.
     */
    public static void startForLover(Activity activity, int loverId, Uri uri, int requestCode) {
        Intent intent = new Intent(activity, TimeMomentPostActivity.class);
        intent.putExtra("loverId", loverId);
        intent.putExtra("uri", uri);
        intent.putExtra("dim", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the screen to reply to a moment. The "momentId" extra alone switches init into reply
     * mode, and "dim" false sets the root colour to 0, which is transparent ARGB.
     */
    public static void startForMoment(Activity activity, int momentId, Uri uri, int requestCode) {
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
        // init runs before needPermissions so that geoCoder already exists when a granted
        // permission starts location and the fix gets reverse-geocoded.
        init();
        needPermissions(10003);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean granted) {
        // A grant starts location updates; a denial shows a PermissionDialog for fine location and
        // leaves the location text as it was.
        if (granted) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    private void init() {
        loadingDialog = new LoadingDialog(this);
        isReplying = getIntent().hasExtra("momentId");
        boolean dim = getIntent().getBooleanExtra("dim", false);
        photoUri = getIntent().getParcelableExtra("uri");
        rootRL.setBackgroundColor(dim ? getResources().getColor(R.color.time_mask) : 0);
        photoIV.loadImage(photoUri);
        // The time shown is when the screen opened, while both posting paths stamp a fresh Date at
        // submit time, so the two can differ.
        dateTimeTV.setText(DateFormatter.format(new Date().getTime(), "MM月dd日 HH:mm"));

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
    }

    private void requestLocation() {
        // The cast selects the BDLocationListener overload, since this class implements two
        // listener interfaces.
        LocationUtil.registerListener((BDLocationListener) this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case locationPermissionRequestCode:
                boolean allAgree = true;
                // An empty grantResults array leaves allAgree true, so location still starts.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        allAgree = false;
                        break;
                    }
                }
                if (allAgree) {
                    LocationUtil.registerListener((BDLocationListener) this);
                } else {
                    ToastUtil.show(TimeMomentPostActivity.this, "请前往设置打开定位权限");
                }
                break;
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Unregistering before checking the fix means only the first fix is ever used, whether
        // valid or not.
        LocationUtil.unregisterListener(this);
        if (LocationUtil.isValidLocation(location)) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
        } else {
            locationTV.setText("获取位置失败,可能是未开启定位权限");
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null or failed lookup is ignored, keeping any earlier result and the current location
        // text.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        reverseGeoResult = reverseGeoCodeResult;
        locationTV.setText(AddressFormatter.format(reverseGeoResult));
    }

    @Override
    protected void onDestroy() {
        // Unregistering again covers a screen closed before any fix arrived.
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Returns true when either location source is set; otherwise it shows a toast and returns
     * false, so neither posting path runs without an address.
     */
    private boolean hasLocation() {
        if (selectedPoi == null && reverseGeoResult == null) {
            ToastUtil.show(TimeMomentPostActivity.this, "你还没选择当前位置");
            return false;
        }
        return true;
    }

    private void submit() {
        if (hasLocation()) {
            if (isReplying) {
                loadingDialog.show();
                fetchUploadToken();
            } else {
                MiniTimeMoment moment = new MiniTimeMoment();
                // loverId falls back to 0 when missing; only startForLover supplies it.
                moment.setLoverId(getIntent().getIntExtra("loverId", 0));
                moment.setCid(DalneLixApplicationLike.user.getId());
                // The address, longitude and latitude all come from the same source: selectedPoi
                // when set, else reverseGeoResult.
                moment.setAddress(selectedPoi == null ? AddressFormatter.format(reverseGeoResult) : AddressFormatter.format(selectedPoi));
                // Coordinates are narrowed from double to float; between 64 and 128 degrees the
                // float spacing is 2^-17, about 7.6e-6 degree.
                moment.setLongitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().longitude : (float) selectedPoi.location.longitude);
                moment.setLatitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().latitude : (float) selectedPoi.location.latitude);
                moment.setDate(new Date());
                moment.setContent(contentET.getText().toString());
                // The photo is passed as a one-element list referencing its file path. finish runs
                // at once, without waiting for the upload and without setting a result.
                PostTimeService.startPost(TimeMomentPostActivity.this, moment, 2, new ArrayList<DiaryUploadImage>() {
                    {
                        add(new DiaryUploadImage(photoUri.getPath(), null));
                    }
                });
                finish();
            }
        }
    }

    private void fetchUploadToken() {
        Map<String, Object> params = new HashMap<>();
        // Asks for one token; only the first returned entry's "token" and "fileName" are used.
        params.put("count", 1);
        ApiClient.request("/timeMoment/token", params, new ListCallback<Map<String, String>>(Map.class) {
            @Override
            public void onFailure() {
                // On failure only the dialog closes; the screen stays open, so post can be pressed
                // again.
                dismissLoading();
            }

            @Override
            public void onSuccess(List<Map<String, String>> data) {
                uploadPhoto(data.get(0).get("token"), data.get(0).get("fileName"));
            }
        });
    }

    private void uploadPhoto(String token, final String fileName) {
        // The server-issued fileName is used as the upload key. The key reported back in complete
        // is what postReply sends as the reply image name.
        ImageUploader.upload(this, photoUri, false, fileName, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // A failed upload shows the uploader's error text in a toast and ends the chain
                // without posting.
                if (info.isOK()) {
                    postReply(key, "/timeMoment/reply");
                } else {
                    dismissLoading();
                    ToastUtil.show(TimeMomentPostActivity.this, info.error);
                }
            }
        }, null);
    }

    /**
     * Builds the reply with the same selectedPoi-over-reverseGeoResult precedence as submit, then
     * posts it to urlString.
     */
    private void postReply(String fileName, String urlString) {
        MiniTimeMoment moment = new MiniTimeMoment();
        // momentId falls back to 0, but in reply mode it is present, since isReplying is true only
        // when that extra exists.
        moment.setId(getIntent().getIntExtra("momentId", 0));
        moment.setReplyCid(DalneLixApplicationLike.user.getId());
        moment.setReplyImageFileName(fileName);
        moment.setReplyAddress(selectedPoi == null ? AddressFormatter.format(reverseGeoResult) : AddressFormatter.format(selectedPoi));
        moment.setReplyLongitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().longitude : (float) selectedPoi.location.longitude);
        moment.setReplyLatitude(selectedPoi == null ? (float) reverseGeoResult.getLocation().latitude : (float) selectedPoi.location.latitude);
        moment.setReplyDate(new Date());
        moment.setReplyContent(contentET.getText().toString());
        ApiClient.request(urlString, moment, null, new ApiCallback<MiniTimeMoment>(MiniTimeMoment.class) {
            @Override
            public void onFailure() {
                dismissLoading();
            }

            @Override
            public void onSuccess(MiniTimeMoment moment) {
                loadingDialog.dismiss();
                Intent data = new Intent();
                data.putExtra("moment", moment);
                TimeMomentPostActivity.this.setResult(RESULT_OK, data);
                TimeMomentPostActivity.this.finish();
            }
        });
    }

    private void dismissLoading() {
        loadingDialog.dismiss();
    }

    @OnClick({R.id.tv_location, R.id.iv_post, R.id.iv_close, R.id.iv_photo})
    public void onViewClicked(View view) {
        // tv_location opens the place picker seeded with the current selectedPoi; iv_post runs
        // submit; iv_close closes without setting a result.
        switch (view.getId()) {
            case R.id.tv_location:
                TimeLocationActivity.startForResult(this, selectedPoi, pickLocationRequestCode);
                break;
            case R.id.iv_post:
                submit();
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case pickLocationRequestCode:
                // A cancelled pick keeps the earlier selection; data is only read on RESULT_OK.
                if (resultCode == RESULT_OK) {
                    selectedPoi = data.getParcelableExtra("location");
                    locationTV.setText(AddressFormatter.format(selectedPoi));
                }
                break;
            default:
                break;
        }
    }
}
