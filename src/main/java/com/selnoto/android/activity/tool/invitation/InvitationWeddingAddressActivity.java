/*
 * Lets the user pick a wedding venue on a Baidu map and returns its coordinates, province, city
 * and a map snapshot to the calling activity. The starting point is the coordinates passed in if
 * there are any, else a geocode of the hotel name, else the device location once permission is
 * granted. Each recentering ends in a reverse geocode whose POI list fills the RecyclerView and,
 * unless a search pick is pending, makes the first POI the selection. The suppressMapCallback flag
 * links programmatic camera moves with onMapStatusChangeFinish, so that a move the code has
 * already reverse-geocoded does not trigger a second lookup.
 */
package com.selnoto.android.activity.tool.invitation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.DividerDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.ui.dialog.CitySearchDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvitationWeddingAddressActivity extends BaseActivity implements BDLocationListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    @BindView(R.id.map_view)
    MapView mMapView;
    @BindView(R.id.rv_location)
    RecyclerView mRvLocation;

    BaiduMap baiduMap;
    private GeoCoder geoCoder;

    /**
     * Last valid device fix, null until one arrives; the back-to-location button uses it to choose
     * between recentering and asking for permission.
     */
    private BDLocation location;
    /**
     * When true, the next valid fix moves the map and reverse-geocodes it, and then the flag is
     * cleared.
     */
    private boolean followLocation = true;
    /**
     * Tells the next onMapStatusChangeFinish to skip its reverse geocode and only clear the flag.
     */
    private boolean suppressMapCallback;
    /**
     * True until moveMapTo first runs; that first move uses a fixed zoom, and later moves keep the
     * current one.
     */
    private boolean firstZoom;

    /**
     * Backing list of PoiAdapter, replaced whenever a reverse geocode succeeds with a non-empty
     * POI list.
     */
    private List<PoiInfo> poiList;
    /**
     * The POI returned on OK; null until the first successful reverse geocode, and the OK and
     * search buttons ignore taps while it is null.
     */
    private PoiInfo selectedPoi;
    /**
     * Province and city of the latest successful reverse geocode; they are sent as empty strings
     * while this is null.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    /**
     * Set when a search result is picked, so the next reverse geocode keeps that pick selected
     * instead of taking the first POI.
     */
    private boolean pendingSelectedPoi;

    /**
     * A zero in either coordinate counts as no coordinates: latitude 0 with longitude 116.4 adds
     * neither extra, so the screen falls back to the hotel or the device location.
     */
    public static void start(Activity context, String hotel, double latitude, double longitude, int requestCode) {
        Intent intent = new Intent(context, InvitationWeddingAddressActivity.class);
        if (!TextUtils.isEmpty(hotel)) {
            intent.putExtra("hotel", hotel);
        }
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_address);
        ButterKnife.bind(this);

        initMap();

    }

    private void initMap() {
        firstZoom = true;
        mMapView.showZoomControls(false);// 隐藏缩放控件
        baiduMap = mMapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setMyLocationEnabled(true);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        mMapView.post(new Runnable() {
            @Override
            public void run() {

            }
        });

        poiList = new ArrayList<>();
        mRvLocation.setLayoutManager(new LinearLayoutManager(this));
        mRvLocation.addItemDecoration(new DividerDecoration(this).setSize(1));
        mRvLocation.setAdapter(new PoiAdapter());

        // Passed coordinates take priority over a hotel name, and followLocation is cleared so
        // that a later fix does not pull the map away from them.
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            followLocation = false;
            double latitude = getIntent().getDoubleExtra("lat", 0);
            double longitude = getIntent().getDoubleExtra("lng", 0);
            moveMapTo(latitude, longitude);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        } else if (getIntent().hasExtra("hotel")){
            //查询酒店名字的地址
            geoCoder.geocode(new GeoCodeOption().address(getIntent().getStringExtra("hotel")).city(""));
        } else {
            followLocation = true;
            // All three permission requests use 10003, and onRequestPermissionsResult does not
            // look at the code.
            needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean isAllGranted) {
        if (isAllGranted) {
            // Listening starts only on a full grant; on a denial the map stays where it is and the
            // list stays empty.
            LocationUtil.registerListener((BDLocationListener) this);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Invalid fixes are ignored and the listener stays registered, so it waits for a valid
        // one.
        if (LocationUtil.isValidLocation(location)) {
            // Unregistered after the first valid fix, so each registration yields at most one fix.
            LocationUtil.unregisterListener(this);
            MyLocationData locData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);

            this.location = location;

            if (followLocation) {
                // On the very first move the flag is left unset, so the map's finish callback runs
                // its own reverse geocode after that move as well.
                if (!firstZoom) {
                    suppressMapCallback = true;
                }
                moveMapTo(location.getLatitude(), location.getLongitude());
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
                followLocation = false;
            }
        }
    }

    /**
     * Animates to the point, at zoom 15 the first time and otherwise at the current zoom: after
     * the user has zoomed to 18, for example, the map recenters at 18.
     */
    private void moveMapTo(double latitude, double longitude) {
        MapStatus.Builder builder = new MapStatus.Builder();
        float level;
        if (firstZoom) {
            level = 15;
            firstZoom = false;
        } else {
            level = baiduMap.getMapStatus().zoom;
        }
        builder.target(new LatLng(latitude, longitude)).zoom(level);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the map is destroyed, because onReceiveLocation writes to
        // baiduMap.
        LocationUtil.unregisterListener(this);
        baiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        geoCoder.destroy();
        super.onDestroy();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_ok, R.id.ll_search, R.id.iv_back_to_location})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                if (selectedPoi == null) {
                    return;
                }
                // 获取截图
                baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {
                    @Override
                    public void onSnapshotReady(Bitmap bitmap) {
                        File file = FileUtil.saveBitmap(getExternalCacheDir().getAbsolutePath().concat(File.separator).concat(String.format("%d.jpg", new Date().getTime())), ImageUploader.combineBitmap(bitmap, BitmapFactory.decodeResource(getResources(), R.drawable.invitation_location_pin), 0, -DensityUtil.dp2px(16.5f)));
                        Intent intent = new Intent();
                        // The result carries the selected POI's own coordinates, not the map
                        // center, plus the province, city and the snapshot file's Uri.
                        intent.putExtra("lat", selectedPoi.location.latitude);
                        intent.putExtra("lng", selectedPoi.location.longitude);
                        intent.putExtra("province", addressComponent == null ? "" : addressComponent.province);
                        intent.putExtra("city", addressComponent == null ? "" : addressComponent.city);
                        intent.putExtra("mapShot", Uri.fromFile(file));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                break;
            case R.id.ll_search:
                if (selectedPoi == null) {
                    return;
                }
                new CitySearchDialog(this, "中国", new CitySearchDialog.OnPoiSelectedListener() {
                    @Override
                    public void onPoiSelected(PoiInfo poiInfo) {
                        // The flag is set before the move so the finish callback does not
                        // reverse-geocode again and override the pick; the explicit lookup below
                        // refreshes the list instead.
                        suppressMapCallback = true;
                        selectedPoi = poiInfo;

                        pendingSelectedPoi = true;
                        moveMapTo(poiInfo.location.latitude, poiInfo.location.longitude);
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiInfo.location));
                    }

                }).show();
                break;
            case R.id.iv_back_to_location:
                // With no fix yet, it asks for permission and follows the next fix; otherwise it
                // recenters on the known fix and reverse-geocodes it.
                if (location == null) {
                    followLocation = true;
                    needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    suppressMapCallback = true;
                    moveMapTo(location.getLatitude(), location.getLongitude());
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
                }
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // A hotel name that cannot be geocoded falls back to the device location, or to a
        // permission request when there is no fix yet.
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (!firstZoom) {
                suppressMapCallback = true;
            }
            moveMapTo(geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(geoCodeResult.getLocation()));
        } else if (location == null) {
            followLocation = true;
            needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            suppressMapCallback = true;
            // This branch recenters without a reverse geocode, so the POI list and the selection
            // keep their contents.
            moveMapTo(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup or an empty POI list leaves the list, the selection and addressComponent
        // unchanged.
        if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // 获取点成功，刷新地点列表
            if (reverseGeoCodeResult.getPoiList() != null && !reverseGeoCodeResult.getPoiList().isEmpty()) {
                poiList.clear();
                poiList.addAll(reverseGeoCodeResult.getPoiList());

                if (pendingSelectedPoi) {
                    // This keeps a search pick at the top: from list [A, B], a pick named "A"
                    // gives [pick, B], while a pick named "C" gives [C, A, B].
                    if (!poiList.get(0).name.equals(selectedPoi.name)) {
                        poiList.add(0, selectedPoi);
                    } else {
                        poiList.set(0, selectedPoi);
                    }
                    pendingSelectedPoi = false;
                } else {
                    selectedPoi = poiList.get(0);
                }

                mRvLocation.getAdapter().notifyDataSetChanged();

                addressComponent = reverseGeoCodeResult.getAddressDetail();
            }

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // No flag is set here, so when the animation ends the finish callback moves and
        // reverse-geocodes once more before it clears the flag.
        moveMapTo(latLng.latitude, latLng.longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        moveMapTo(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()));
        // Returning true marks the POI tap as handled by this listener.
        return true;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // A user drag reaches the else branch: it sets the flag, recenters and reverse-geocodes,
        // and the finish of that recentering then only clears the flag.
        if (suppressMapCallback) {
            suppressMapCallback = false;
        } else {
            suppressMapCallback = true;
            moveMapTo(mapStatus.target.latitude, mapStatus.target.longitude);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
        }
    }

    /**
     * Renders poiList with the name and address of each POI and shows a tick on the row whose uid
     * is selectedPoi's.
     */
    private class PoiAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdapterViewHolder holderView = (AdapterViewHolder) holder;
            final PoiInfo poiInfo = poiList.get(position);
            holderView.getTextView(R.id.tv_poi).setText(poiInfo.name);
            holderView.getTextView(R.id.tv_address).setText(poiInfo.address);
            holderView.getView(R.id.iv_tick).setVisibility(poiInfo.uid == selectedPoi.uid ? View.VISIBLE : View.GONE);
            holderView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap changes only the selection, not the map, and a full rebind moves the
                    // tick to the new row.
                    selectedPoi = poiInfo;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return poiList.size();
        }

    }

}
