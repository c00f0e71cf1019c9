/*
 * An Android screen that shows a Baidu map in one of two modes, chosen by the "isScan" extra. In
 * view mode it marks a given point and offers a navigation menu that hands the point to an
 * external map app. In pick mode a fixed centre pin, map taps, POI taps and a city keyword search
 * each update one selected place (name, address, latitude, longitude) through setSelectedPlace.
 * The OK button returns that place to the caller as a result. The flag suppressMapStatusChange
 * links code-driven camera moves with the camera-change listener, so a move the code makes itself
 * does not trigger a second reverse geocode. A location permission request ends setup, and a
 * granted permission starts a one-shot location fix that fills the city field.
 */
package com.selnoto.android.activity.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.tool.CoordinateUtil;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.ui.dialog.PermissionDialog;

import java.util.List;

public class MapActivity extends BaseActivity3 {

    private FrameLayout rootLayout;
    private MapView mapView;
    private TextView okView;
    private EditText cityInput;
    private EditText addressInput;
    private ImageView searchButton;
    private ProgressBar searchProgress;
    private ImageView pinView;
    /**
     * Minimum zoom that showLocation enforces when it centres on a point; a map already zoomed in
     * further keeps its zoom.
     */
    private final float zoomLevel = 15;
    /**
     * Duration in milliseconds of the camera animation in showLocation, and the delay used there
     * before the label step runs.
     */
    private final int animationDuration = 350;

    private BaiduMap baiduMap;

    /**
     * Marker placed by showLocation in view mode; it is removed before each new one is added, so
     * at most one marker is tracked.
     */
    private Marker marker;
    private PoiSearch poiSearch;
    private GeoCoder geoCoder;

    private boolean isScan; // 查看模式，不能改变选点

    /**
     * Current selection, written only by setSelectedPlace and read by the OK button and the
     * navigation menu; zero coordinates mean nothing is selected yet.
     */
    private double longitude;
    private double latitude;
    private String name;
    private String address;

    // 查看地图，不需要返回地点
    public static void start(Context context, double longitude, double latitude, @Nullable String name, @Nullable String address) {
        Intent intent = new Intent(context, MapActivity.class);
        // View mode always puts both coordinates, even zeros, so initView always takes its
        // given-coordinates branch for this entry point.
        intent.putExtra("isScan", true);
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        if (name != null) {
            intent.putExtra("name", name);
        }
        if (address != null) {
            intent.putExtra("address", address);
        }
        context.startActivity(intent);
    }

    public static void startForResult(Activity context, double longitude, double latitude, @Nullable String name, @Nullable String address, int requestCode) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("isScan", false);
        // A zero in either coordinate counts as no starting point, and then neither extra is sent;
        // initView then uses its default centre and the location fix recentres the map.
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
        }
        // Empty strings are dropped, so initView's hasExtra("address") check only sees real
        // addresses.
        if (name != null && !name.equals("")) {
            intent.putExtra("name", name);
        }
        if (address != null && !address.equals("")) {
            intent.putExtra("address", address);
        }
        // The caller receives name, address, latitude and longitude extras in onActivityResult
        // once the user confirms with OK.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_circle_map);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view is told about destroy, resume and pause so it can follow the activity
        // lifecycle; the search and geocoder objects exist only in pick mode, or after
        // showAddressAt, hence the null checks.
        mapView.onDestroy();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The navigation menu is shown only in view mode; returning true still shows an empty menu
        // in pick mode.
        if (getIntent().getBooleanExtra("isScan", false)) {
            getMenuInflater().inflate(R.menu.map, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // 导航
            case R.id.menu_navigate:
                // The input array is ordered {longitude, latitude}, so p[0] is read as longitude
                // and p[1] as latitude in the URI below.
                double[] p = CoordinateUtil.bdDecrypt(new double[]{longitude, latitude});
                // Builds a standard geo URI with a query of "lat,lon(label)", where the label is
                // the name or, when the name is empty, the address; %f writes six decimals, e.g.
                // 23.131257.
                String str = String.format("geo:0,0?q=%f,%f(%s)", p[1], p[0], !TextUtils.isEmpty(name) ? name : address);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                // resolveActivity returns null when no installed app handles the geo intent, and
                // the dialog explains that navigation is unavailable instead of crashing on
                // startActivity.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(MapActivity.this, R.style.AlertDialog).setMessage("你没有安装地图软件，无法导航").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
                }
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After returning from request code 10000, the location permission is requested again
        // under code 10003, the same code used in initView.
        if (requestCode == 10000) {
            needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_map_search:
                // The spinner replaces the search button until onGetPoiResult swaps them back.
                searchButton.setVisibility(View.GONE);
                searchProgress.setVisibility(View.VISIBLE);

                // 隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(addressInput.getWindowToken(), 0);

                String address = addressInput.getText().toString();
                // Searches the city typed in cityInput, which startLocation fills from the
                // location fix, for the keyword and asks for the first page of up to 50 POIs.
                poiSearch.searchInCity((new PoiCitySearchOption()).city(cityInput.getText().toString()).keyword(address).pageCapacity(50).pageNum(0));
                break;
            case R.id.circle_map_ok:
                // A result is set only when an address and both non-zero coordinates exist;
                // otherwise the activity finishes with no result set, so the caller gets
                // RESULT_CANCELED.
                if (this.address != null && !this.address.equals("") && latitude != 0 && longitude != 0) {
                    Intent result = new Intent();
                    result.putExtra("name", name);
                    result.putExtra("address", this.address);
                    result.putExtra("latitude", latitude);
                    result.putExtra("longitude", longitude);
                    setResult(RESULT_OK, result);
                }
                finish();
                break;
        }
    }

    /**
     * Set just before a camera move the code itself makes; the next onMapStatusChangeFinish clears
     * it and skips one reverse geocode, so the place already chosen (for example a POI with its
     * name) is not overwritten by a nameless address.
     */
    private boolean suppressMapStatusChange;

    private void initView() {
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);

        mapView = (MapView) findViewById(R.id.circle_map_map);
        okView = (TextView) findViewById(R.id.circle_map_ok);
        cityInput = (EditText) findViewById(R.id.circle_map_search_city);
        addressInput = (EditText) findViewById(R.id.circle_map_search_address);
        searchButton = (ImageView) findViewById(R.id.circle_map_search);
        searchProgress = (ProgressBar) findViewById(R.id.circle_map_search_pb);
        pinView = (ImageView) findViewById(R.id.iv_pin);

        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();

        isScan = getIntent().getBooleanExtra("isScan", false); // 查看模式，不能改变选点

        // View mode hides the OK button and search bar, and it never creates the search objects or
        // map listeners, so the selection there only changes through initView.
        if (isScan) {
            setTitle("查看地图");

            okView.setVisibility(View.GONE);
            findViewById(R.id.circle_map_search_layout).setVisibility(View.GONE);
        } else {
            setTitle("设置地点");

            okView.setVisibility(View.VISIBLE);

            pinView.setVisibility(View.VISIBLE);
            // Posted so it runs after layout, when getHeight is known; a 48 px pin gets a 24 px
            // bottom margin, shifting it up by half its height.
            pinView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pinView.getLayoutParams();
                    lp.bottomMargin = pinView.getHeight() / 2;
                    pinView.requestLayout();
                }
            });

            poiSearch = PoiSearch.newInstance();
            geoCoder = GeoCoder.newInstance();

            // When the user drags the map, the new map centre under the pin is reverse geocoded,
            // and the selection becomes that address with an empty name.
            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // The flag is consumed here, so it covers exactly one finished camera change.
                    if (suppressMapStatusChange) {
                        suppressMapStatusChange = false;
                    } else {
                        // 请求
                        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
                        // Each gesture installs its own result listener on the shared geocoder;
                        // the name handed to setSelectedPlace therefore depends on which handler
                        // was installed last.
                        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                            @Override
                            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                            }

                            // 中心点坐标的地址信息
                            @Override
                            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                    setSelectedPlace(reverseGeoCodeResult.getLocation(), "", reverseGeoCodeResult.getAddress());
                                }
                            }
                        });
                    }
                }
            });
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // focusLocation animates the camera, and the flag stops that move from
                    // starting the drag handler's reverse geocode as well.
                    suppressMapStatusChange = true;

                    focusLocation(latLng);

                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                setSelectedPlace(reverseGeoCodeResult.getLocation(), "", reverseGeoCodeResult.getAddress());
                            }
                        }
                    });
                }

                @Override
                public boolean onMapPoiClick(final MapPoi mapPoi) {
                    // Shows the POI's name at once, then reverse geocodes its position to get an
                    // address while keeping the POI name as the selected name.
                    suppressMapStatusChange = true;

                    showLocation(mapPoi.getPosition(), mapPoi.getName());

                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()));
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                setSelectedPlace(reverseGeoCodeResult.getLocation(), mapPoi.getName(), reverseGeoCodeResult.getAddress());
                            }
                        }
                    });

                    // Returning true marks the POI tap as handled by this listener.
                    return true;
                }
            });

            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    searchButton.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);

                    // Any error code, including no results, only shows a toast; the search button
                    // has already been restored above.
                    if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                        ToastUtil.makeText(MapActivity.this, "没有找到结果", Toast.LENGTH_SHORT).show();
                    } else {
                        final List<PoiInfo> pois = poiResult.getAllPoi();
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialog);
                        builder.setTitle("选择一个地点");
                        builder.setAdapter(new PoiAdapter(pois), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog index which maps straight to pois, because PoiAdapter
                                // shows the list in the same order; the POI's own name and address
                                // are used, so no reverse geocode is needed.
                                suppressMapStatusChange = true;
                                showLocation(pois.get(which).location, pois.get(which).name);
                                setSelectedPlace(pois.get(which).location, pois.get(which).name, pois.get(which).address);
                            }
                        });
                        builder.show();
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                }
            });
        }

        // Both coordinates must be present; the defaults passed to getDoubleExtra are then never
        // used.
        if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
            double latitude = getIntent().getDoubleExtra("latitude", 23.131257);
            double longitude = getIntent().getDoubleExtra("longitude", 113.271547);
            LatLng mark = new LatLng(latitude, longitude);
            // 有address
            if (getIntent().hasExtra("address")) {
                String address = getIntent().getStringExtra("address");
                String name = getIntent().getStringExtra("name");
                setSelectedPlace(mark, name, address);
                // setSelectedPlace runs first with the caller's data, and the flag keeps the
                // following camera move from replacing that data with a reverse-geocoded address.
                suppressMapStatusChange = true;
                showLocation(mark, name);
            } else {  // 没有address
                // With no address given, one is looked up for the point while the camera moves
                // there.
                showAddressAt(mark);
                suppressMapStatusChange = true;
                focusLocation(mark);
            }
        } else {
            // No starting point: a fixed default centre at zoom 12, which startLocation replaces
            // once a location fix arrives.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(23.131257, 113.271547), 12.0f));
        }

        // The result arrives in onRequestPermissionsResult with a grant flag.
        needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean isGranted) {
        // A grant starts the location fix; a denial shows a dialog about the location permission
        // instead.
        if (isGranted) {
            startLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    private void startLocation() {
        // The listener removes itself after its first callback, so only one fix is used per start.
        LocationUtil.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                cityInput.setText(bdLocation.getCity());
                // The map is recentred on the device only when no starting coordinates were given,
                // so a place passed by the caller keeps the camera.
                if (!getIntent().hasExtra("latitude") || !getIntent().hasExtra("longitude")) {
                    // 该方法可能报NullPointerException
                    try {
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), 12.0f));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                LocationUtil.unregisterListener(this);
            }
        });
    }

    // 根据坐标获取地址，并选中该地点
    private void showAddressAt(LatLng location) {
        // In view mode initView never creates the geocoder, so it is created here on demand and
        // later destroyed in onDestroy.
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                    // The first nearby POI, when any exists, supplies the name; otherwise the name
                    // is empty and the OK label falls back to the address.
                    if (reverseGeoCodeResult.getPoiList() == null || reverseGeoCodeResult.getPoiList().size() <= 0) {
                        setSelectedPlace(reverseGeoCodeResult.getLocation(), "", reverseGeoCodeResult.getAddress());
                    } else {
                        setSelectedPlace(reverseGeoCodeResult.getLocation(), reverseGeoCodeResult.getPoiList().get(0).name, reverseGeoCodeResult.getAddress());
                    }
                }
            }
        });
    }

    private void focusLocation(LatLng latLng) {
        showLocation(latLng, null);

    }

    // 将地图中心定位到某坐标处，查看模式下还会放置标记
    private void showLocation(final LatLng latLng, final String name) {
        // The old marker is removed in both modes; in pick mode none is ever added, so this only
        // matters in view mode.
        if (marker != null) {
            marker.remove();
        }

        if (isScan) {
            BitmapDescriptor blueMark = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_red));
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(blueMark);
            marker = (Marker) baiduMap.addOverlay(markerOptions);
        }

        // At zoom 12 the camera zooms in to 15 while centring; at zoom 17 it only pans and keeps
        // 17.
        if (baiduMap.getMapStatus().zoom < zoomLevel) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, zoomLevel), animationDuration);
        } else {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), animationDuration);
        }

        if (!TextUtils.isEmpty(name)) {
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView nameText = new TextView(MapActivity.this);
                    nameText.setText(name.replaceAll("\\\\", ""));
                    nameText.setBackgroundResource(R.drawable.bg_stroke_main_color);
                    int padding = DensityUtil.dp2px(MapActivity.this, 4.0f);
                    nameText.setPadding(padding, padding, padding, padding);
                }
            }, animationDuration);
        }
    }

    // 记录选中的地点
    private void setSelectedPlace(LatLng location, String name, String address) {
        // The regex "\\\\" matches one literal backslash, so a name like A\B is stored as AB; null
        // or empty names are kept as they are.
        if (!TextUtils.isEmpty(name)) {
            name = name.replaceAll("\\\\", "");
        }
        this.name = name;
        this.address = address;
        latitude = location.latitude;
        longitude = location.longitude;
        // The OK label shows the name, or the address when the name is empty, e.g. "已选择 X Road
        // ，确定".
        if (!isScan) {
            okView.setText(String.format("已选择 %s ，确定", TextUtils.isEmpty(name) ? address : name));
        }
    }

    /**
     * Feeds the POI search dialog; the rows follow the list order, and the click handler relies on
     * that order.
     */
    private class PoiAdapter extends BaseAdapter {

        private List<PoiInfo> poiList;

        public PoiAdapter(List<PoiInfo> poiList) {
            this.poiList = poiList;
        }

        @Override
        public int getCount() {
            // The list comes from poiResult.getAllPoi() after a successful search.
            return poiList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        // 没有用到
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are inflated once and then recycled; the ViewHolder kept in the view's tag
            // holds both text views, so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(MapActivity.this, R.layout.dialog_circle_map_poi, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.circle_map_poi_text1);
                viewHolder.addressView = (TextView) convertView.findViewById(R.id.circle_map_poi_text2);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(poiList.get(position).name);
            viewHolder.addressView.setText(poiList.get(position).address);

            return convertView;
        }

        /**
         * ViewHolder用于缓存控件
         */
        private class ViewHolder {
            public TextView titleView;
            public TextView addressView;
        }
    }
}
