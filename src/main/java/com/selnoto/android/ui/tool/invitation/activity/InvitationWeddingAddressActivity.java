/*
 * Lets the user pick a wedding venue on a Baidu map and sends it back to the calling activity. The
 * start point is chosen in a fixed order: coordinates passed in, then a geocoded hotel name, then
 * the device location once fine-location permission is granted. Each path centres the map with
 * moveTo and then reverse-geocodes that point. The reverse-geocode result refills poiList for
 * PoiAdapter and updates selectedPoi and addressComponent. Most user actions repeat this
 * moveTo-then-reverseGeoCode cycle, and skipNextMapStatusChange keeps a programmatic recentre from
 * starting another one. Confirming takes a map snapshot with a pin drawn on it and returns the
 * coordinates, province, city and image Uri.
 */
package com.selnoto.android.ui.tool.invitation.activity;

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
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.widget.dialog.CitySearchDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvitationWeddingAddressActivity extends BaseActivity implements BDLocationListener, BaiduMap.OnMapClickListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {

    @BindView(R.id.map_view)
    MapView mMapView;
    @BindView(R.id.rv_location)
    RecyclerView mRvLocation;

    /**
     * The BaiduMap of mMapView, obtained in init; every camera move and my-location update goes
     * through it.
     */
    BaiduMap map;
    /**
     * Last valid device fix, null until onReceiveLocation gets one; the back-to-location button
     * and geocode failures fall back to it.
     */
    private BDLocation currentLocation;
    private GeoCoder geoCoder;
    /**
     * One-shot flag: when set, the next onMapStatusChangeFinish records the centre, clears the
     * flag and does nothing else, so a move the code started itself does not recentre and
     * reverse-geocode again.
     */
    private boolean skipNextMapStatusChange;
    /**
     * True until the first moveTo, which zooms to 15 and clears it; later moves keep the current
     * zoom.
     */
    private boolean firstLocate;
    /**
     * Backing list for PoiAdapter, cleared and refilled on each successful reverse geocode.
     */
    private List<PoiInfo> poiList;
    private PoiInfo selectedPoi;
    /**
     * When true, the next valid fix also centres the map and reverse-geocodes; when false, a fix
     * only updates the my-location marker.
     */
    private boolean waitingForLocation;
    /**
     * Set by a search pick so the next reverse-geocode result keeps the searched POI at the top
     * instead of replacing the selection.
     */
    private boolean fromSearch;

    /**
     * Address of the last successful reverse geocode; OK returns its province and city, or empty
     * strings if none has arrived.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    /**
     * Centre of the last finished camera change, including ones the code started itself; while
     * both coordinates are non-zero, OK returns these instead of selectedPoi's location.
     */
    private double mapLatitude;
    private double mapLongitude;

    public InvitationWeddingAddressActivity() {
        this.waitingForLocation = true;
    }

    /**
     * Extras are added only when meaningful: the hotel only if non-empty, and the coordinates only
     * if both are non-zero. For example, latitude 0 with longitude 121.5 adds neither, so init
     * falls back to the hotel or the device location.
     */
    public static void start(Activity activity, String hotel, double latitude, double longitude, int requestCode) {
        Intent intent = new Intent(activity, InvitationWeddingAddressActivity.class);
        if(!TextUtils.isEmpty(hotel)) {
            intent.putExtra("hotel", hotel);
        }
        if(latitude != 0 && longitude != 0) {
            intent.putExtra("lat", latitude);
            intent.putExtra("lng", longitude);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wedding_address);
        ButterKnife.bind(this);
        init();
    }

    /**
     * Sets up the map, geocoder and list before choosing the start point, because the callbacks
     * that the start point triggers use all three.
     */
    private void init() {
        firstLocate = true;
        mMapView.showZoomControls(false);
        map = mMapView.getMap();
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        map.setOnMapClickListener(this);
        map.setOnMapStatusChangeListener(this);
        map.setMyLocationEnabled(true);

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        poiList = new ArrayList<>();
        mRvLocation.setLayoutManager(new LinearLayoutManager(this));
        mRvLocation.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1));
        mRvLocation.setAdapter(new PoiAdapter());

        // Coordinates win over the hotel name. The map centres there and a reverse geocode fills
        // the list, and a later device fix only moves the marker.
        if (getIntent().hasExtra("lat") && getIntent().hasExtra("lng")) {
            waitingForLocation = false;
            double latitude = getIntent().getDoubleExtra("lat", 0);
            double longitude = getIntent().getDoubleExtra("lng", 0);
            moveTo(latitude, longitude);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
        } else if (getIntent().hasExtra("hotel")) {
            // Forward geocode of the hotel name; onGetGeoCodeResult continues from here, falling
            // back to the device location on failure.
            geoCoder.geocode(new GeoCodeOption().address(getIntent().getStringExtra("hotel")).city(""));
        } else {
            waitingForLocation = true;
            // No hint was passed, so permission is requested; onPermissionResult registers for
            // updates only if it is granted.
            checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean allow) {
        if (allow) {
            LocationUtil.registerListener(this);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Invalid fixes are ignored. Unregistering on the first valid one means each registration
        // yields at most one handled fix.
        if (LocationUtil.isValidLocation(location)) {
            LocationUtil.unregisterListener(this);
            MyLocationData myLocationData = new MyLocationData.Builder()
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            map.setMyLocationData(myLocationData);
            currentLocation = location;
            // A start point already exists, so only the marker moves.
            if (!waitingForLocation) {
                return;
            }
            // The first ever move leaves the flag clear; later ones set it so their camera change
            // is swallowed.
            if (!firstLocate) {
                skipNextMapStatusChange = true;
            }
            moveTo(location.getLatitude(), location.getLongitude());
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
            waitingForLocation = false;
        }
    }

    /**
     * Animates asynchronously; the resulting camera change arrives later in
     * onMapStatusChangeFinish. If the map has no status after the first move, the call does
     * nothing.
     */
    private void moveTo(double latitude, double longitude) {
        MapStatus.Builder builder = new MapStatus.Builder();
        float zoom;
        if (firstLocate) {
            zoom = 15f;
            firstLocate = false;
        } else {
            MapStatus mapStatus = map.getMapStatus();
            if(mapStatus == null){
                return;
            }
            zoom = mapStatus.zoom;
        }
        builder.target(new LatLng(latitude, longitude)).zoom(zoom);
        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onDestroy() {
        // Listeners are detached and the geocoder destroyed so that no callback reaches the
        // activity after the map view is released.
        LocationUtil.unregisterListener(this);
        map.setMyLocationEnabled(false);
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
                // Finishing without setResult gives the caller RESULT_CANCELED.
                if(selectedPoi == null || selectedPoi.location == null){
                    finish();
                }else{
                    // The snapshot is delivered asynchronously, so the result is built and the
                    // activity finished inside the callback.
                    map.snapshot(new BaiduMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap snapshot) {
                            Bitmap pin = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_location_pin);
                            // The pin bitmap is combined with the snapshot by
                            // ImageUtil.overlayBitmap, using offsets 0 and minus 16.5 dp in
                            // pixels. The image is saved as a JPG, named after the current time in
                            // milliseconds, in the external cache directory.
                            File file = FileUtil.saveBitmap(getExternalCacheDir().getAbsolutePath().concat(File.separator).concat(String.format("%d.jpg", new Date().getTime())), ImageUtil.overlayBitmap(snapshot, pin, 0, -DensityUtil.dip2px(16.5f)));
                            Intent intent = new Intent();
                            // The map centre is used unless both stored coordinates are still 0,
                            // in which case selectedPoi's location is returned.
                            boolean manualMove = mapLatitude != 0 && mapLongitude != 0;
                            intent.putExtra("lat", manualMove ? mapLatitude : selectedPoi.location.latitude);
                            intent.putExtra("lng", manualMove ? mapLongitude : selectedPoi.location.longitude);
                            intent.putExtra("province", addressComponent == null ? "" : addressComponent.province);
                            intent.putExtra("city", addressComponent == null ? "" : addressComponent.city);
                            intent.putExtra("mapShot", Uri.fromFile(file));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
                break;
            case R.id.ll_search:
                // The search dialog is scoped to the selected POI's city, so a selection is
                // required first.
                if(selectedPoi == null){
                    CustomToast.show(this, "请先点击地图设置导航");
                    return;
                }
                new CitySearchDialog(this, selectedPoi.city, new CitySearchDialog.OnCitySelectListener() {
                    @Override
                    public void onPoiSelected(PoiInfo poiInfo) {
                        // Search results without coordinates are ignored. fromSearch is set before
                        // the reverse geocode so that its result keeps this POI first.
                        if (poiInfo.location != null) {
                            skipNextMapStatusChange = true;
                            selectedPoi = poiInfo;
                            fromSearch = true;
                            moveTo(poiInfo.location.latitude, poiInfo.location.longitude);
                            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poiInfo.location));
                        }
                    }
                }).show();
                break;
            case R.id.iv_back_to_location:
                // With no fix yet, the location flow is restarted and marked as waiting, so the
                // coming fix recentres the map.
                if (currentLocation == null) {
                    waitingForLocation = true;
                    checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                } else {
                    skipNextMapStatusChange = true;
                    moveTo(currentLocation.getLatitude(), currentLocation.getLongitude());
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
                }
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A failed hotel geocode falls back to the device location, or requests it if there is
        // none yet.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            if (currentLocation == null) {
                waitingForLocation = true;
                checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
            } else {
                skipNextMapStatusChange = true;
                moveTo(currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        } else {
            if (!firstLocate) {
                skipNextMapStatusChange = true;
            }
            moveTo(result.getLocation().latitude, result.getLocation().longitude);
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Failed or empty results, and results arriving while finishing, leave the list and
        // selection unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getPoiList() == null || result.getPoiList().isEmpty() || isFinishing()) {
            return;
        }
        poiList.clear();
        poiList.addAll(result.getPoiList());
        // The searched POI goes first. For example, a search for "A Hotel" followed by a first
        // nearby result "B Plaza" gives A Hotel, B Plaza, and so on; if the first result is also
        // named "A Hotel", the searched entry replaces it.
        if (fromSearch) {
            if (!poiList.get(0).name.equals(selectedPoi.name)) {
                poiList.add(0, selectedPoi);
            } else {
                poiList.set(0, selectedPoi);
            }
            fromSearch = false;
        } else {
            // Otherwise the nearest reported POI becomes the selection.
            selectedPoi = poiList.get(0);
        }
        mRvLocation.getAdapter().notifyDataSetChanged();
        addressComponent = result.getAddressDetail();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // No skip flag is set, so the finish of this animation is handled like a user drag.
        moveTo(latLng.latitude, latLng.longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        moveTo(mapPoi.getPosition().latitude, mapPoi.getPosition().longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()));
        return true;
    }

    /**
     * Only the finish callback is used; start and in-progress changes are ignored.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // Recorded before the skip check, so OK always sees the latest centre, even after a
        // programmatic move.
        mapLatitude = mapStatus.target.latitude;
        mapLongitude = mapStatus.target.longitude;
        // a status change caused by moveTo is ignored once, so recentering does not loop
        if (skipNextMapStatusChange) {
            skipNextMapStatusChange = false;
            return;
        }
        // A finished drag or zoom recentres on the same target with the flag set; that recentre's
        // own finish is then swallowed, and the reverse geocode refreshes the list.
        skipNextMapStatusChange = true;
        moveTo(mapStatus.target.latitude, mapStatus.target.longitude);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
    }

    /**
     * Renders poiList; the tick appears on each row whose uid equals selectedPoi's uid.
     */
    private class PoiAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            final PoiInfo poi = poiList.get(position);
            holder.getTextView(R.id.tv_poi).setText(poi.name);
            holder.getTextView(R.id.tv_address).setText(poi.address);
            holder.getView(R.id.iv_tick).setVisibility(poi.uid.equals(selectedPoi.uid) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only changes the selection and the camera. The skip flag stops that
                    // camera move from triggering a reverse geocode that would replace the list,
                    // and notifyDataSetChanged moves the tick.
                    selectedPoi = poi;
                    if (selectedPoi.location != null) {
                        skipNextMapStatusChange = true;
                        moveTo(selectedPoi.location.latitude, selectedPoi.location.longitude);
                    }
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
