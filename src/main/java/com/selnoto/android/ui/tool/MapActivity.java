/*
 * Shows a Baidu map in one of two modes, chosen by the "isScan" extra: a read-only view of one
 * location with a red marker and a navigate menu, or a picker whose chosen place is returned to
 * the caller. In picker mode the selection changes in four ways: the user pans under the fixed pin
 * image, taps the map, taps a map POI, or picks a city keyword search result. Each way ends in
 * updateSelection, which holds the shared name, address, latitude and longitude that the OK button
 * and the navigate menu read. Programmatic camera moves set ignoreNextStatusChange first, so the
 * pan handler does not reverse geocode the spot it was just sent to. After setup, a location
 * permission check leads to one device fix, which fills the city field and recenters the map only
 * when no coordinates were passed in.
 */
package com.selnoto.android.ui.tool;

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
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.util.List;

/**
 * The mode is read once in initViews from the "isScan" extra and kept in isScan; the menu instead
 * reads the extra directly.
 */
public class MapActivity extends BaseActivity {

    /**
     * Request code passed with the fine-location permission request; onPermissionResult does not
     * compare it.
     */
    private static final int P_LOCATION = 10003;

    /**
     * Coordinates are sent only when both are non-zero, so a zero in either one means "no
     * location". For example, (113.27, 0) puts neither extra, and the map opens at the fixed
     * default center. Empty names and addresses are also left out.
     */
    public static void startForResult(Activity context, double longitude, double latitude, @Nullable String name, @Nullable String address, int requestCode) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("isScan", false);
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("longitude", longitude);
            intent.putExtra("latitude", latitude);
        }

        if (name != null && !name.equals("")) {
            intent.putExtra("name", name);
        }

        if (address != null && !address.equals("")) {
            intent.putExtra("address", address);
        }

        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Unlike startForResult, this always puts both coordinates, even zeros. It puts name and
     * address whenever they are non-null, even if empty. Any address extra, even "", makes
     * initViews use the given values instead of reverse geocoding.
     */
    public static void startScan(Context context, double longitude, double latitude, @Nullable String name, @Nullable String address) {
        Intent intent = new Intent(context, MapActivity.class);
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

    private BaiduMap baiduMap;
    private Marker marker;
    private MapView mapView;
    private EditText cityEdit;
    private EditText addressEdit;
    private ImageView searchButton;
    private ProgressBar searchProgress;
    private TextView okButton;

    private PoiSearch poiSearch;
    private GeoCoder geoCoder;

    private boolean isScan;
    /**
     * Current selection, written only by updateSelection and read by the OK button and the
     * navigate menu; zero coordinates mean nothing is selected yet.
     */
    private double longitude, latitude;
    private String name, address;
    /**
     * Set just before a programmatic camera move so that the onMapStatusChangeFinish it causes
     * returns early, and cleared there; only the next finish event is skipped.
     */
    private boolean ignoreNextStatusChange;
    /**
     * Minimum zoom applied by showLocation: a lower current zoom is raised to this value, a higher
     * one is kept.
     */
    private final float defaultZoom = 15f;
    /**
     * Camera animation length in milliseconds, also the delay before showLocation handles a
     * description.
     */
    private final int animDuration = 350;
    private FrameLayout rootLayout;
    /**
     * Fixed pin over the map in picker mode; the map center under it is what pan-triggered reverse
     * geocoding resolves.
     */
    private ImageView pinImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_map);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MapView is told after super; poiSearch stays null in scan mode, and geoCoder exists
        // there only if showAddressAt created it, hence the null checks.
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
        // MapView must receive the activity's resume and pause to manage its rendering.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only scan mode inflates a menu, so the navigate item exists only there.
        if (getIntent().getBooleanExtra("isScan", false)) {
            getMenuInflater().inflate(R.menu.map, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_navigate) {
            // The stored point is converted from bd09 to gcj02 and comes back as {longitude,
            // latitude}, so index 1 goes first in the geo URI. For example, stored (113.27, 23.13)
            // gives roughly "geo:0,0?q=<lat>,<lng>(label)", with six decimals from %f. The label
            // is name, or address when name is empty.
            double[] doubles = LocationUtil.bd09ToGcj02(new double[]{longitude, latitude});
            String uriString = String.format("geo:0,0?q=%f,%f(%s)", doubles[1], doubles[0],
                    !TextUtils.isEmpty(name) ? name : address);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            // Without an app that handles geo URIs, a dismissible dialog is shown instead of
            // starting the intent.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                new AlertDialog.Builder(MapActivity.this, R.style.AlertDialog)
                        .setMessage("你没有安装地图软件，无法导航")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).setCancelable(true).show();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Dispatches on view id; only the search icon and the OK button are handled, other ids fall
     * through.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.circle_map_search://地址搜索
                // The icon is swapped for the progress bar until onGetPoiResult swaps them back.
                searchButton.setVisibility(View.GONE);
                searchProgress.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addressEdit.getWindowToken(), 0);
                String keyword = addressEdit.getText().toString();
                //执行POI检索
                poiSearch.searchInCity(new PoiCitySearchOption()
                        .city(cityEdit.getText().toString())
                        .keyword(keyword)
                        .pageCapacity(50)
                        .pageNum(0));
                break;
            case R.id.circle_map_ok:
                // A result is set only with a non-empty address and both coordinates non-zero;
                // otherwise the activity finishes without setResult and the caller receives
                // RESULT_CANCELED.
                if (address != null && !address.equals("") && latitude != 0 && longitude != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("name", name);
                    intent.putExtra("address", address);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    setResult(RESULT_OK, intent);
                }

                finish();
                break;
        }
    }

    private void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        mapView = (MapView) findViewById(R.id.circle_map_map);
        okButton = (TextView) findViewById(R.id.circle_map_ok);
        cityEdit = (EditText) findViewById(R.id.circle_map_search_city);
        addressEdit = (EditText) findViewById(R.id.circle_map_search_address);
        searchButton = (ImageView) findViewById(R.id.circle_map_search);
        searchProgress = (ProgressBar) findViewById(R.id.circle_map_search_pb);
        pinImage = (ImageView) findViewById(R.id.iv_pin);

        // Default Baidu zoom buttons are hidden; zoom is by gesture or showLocation.
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        isScan = getIntent().getBooleanExtra("isScan", false);
        if (isScan) {
            setTitle("查看地图");
            okButton.setVisibility(View.GONE);
            findViewById(R.id.circle_map_search_layout).setVisibility(View.GONE);
        } else {
            setTitle("设置地点");
            okButton.setVisibility(View.VISIBLE);
            pinImage.setVisibility(View.VISIBLE);
            // Posted because getHeight is still 0 before the first layout pass. The pin is then
            // raised by half its own height.
            pinImage.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pinImage.getLayoutParams();
                    params.bottomMargin = pinImage.getHeight() / 2;
                    pinImage.requestLayout();
                }
            });

            // Search and geocoder objects are made only in picker mode; scan mode creates a
            // geoCoder later only through showAddressAt.
            poiSearch = PoiSearch.newInstance();
            geoCoder = GeoCoder.newInstance();

            baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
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
                    if (ignoreNextStatusChange) {
                        ignoreNextStatusChange = false;
                        return;
                    }
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapStatus.target));
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            // Failed lookups are ignored silently and the previous selection
                            // stays.
                            if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                                //加载失败时不做提示
                                return;
                            }
                            updateSelection(reverseGeoCodeResult.getLocation(), "", reverseGeoCodeResult.getAddress());
                        }
                    });
                }
            });
            baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                @Override
                public void onMapClick(final LatLng latLng) {
                    // The flag comes before moveTo because the animation will end in
                    // onMapStatusChangeFinish, which would otherwise geocode the same point a
                    // second time.
                    ignoreNextStatusChange = true;
                    moveTo(latLng);
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                                //加载失败时不做提示
                                return;
                            }
                            updateSelection(reverseGeoCodeResult.getLocation(), "", reverseGeoCodeResult.getAddress());
                        }
                    });
                }

                @Override
                public boolean onMapPoiClick(final MapPoi mapPoi) {
                    // A POI tap keeps the POI's own name, shown by showLocation and passed to
                    // updateSelection. Reverse geocoding supplies only the address. Returning true
                    // consumes the tap.
                    ignoreNextStatusChange = true;
                    showLocation(mapPoi.getPosition(), mapPoi.getName());
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(mapPoi.getPosition()));
                    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                            if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                                //加载失败时不做提示
                                return;
                            }
                            updateSelection(reverseGeoCodeResult.getLocation(), mapPoi.getName(), reverseGeoCodeResult.getAddress());
                        }
                    });
                    return true;
                }
            });
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // The search icon is restored whether or not the search succeeded.
                    searchButton.setVisibility(View.VISIBLE);
                    searchProgress.setVisibility(View.GONE);
                    //获取POI检索结果
                    if (poiResult.error != SearchResult.ERRORNO.NO_ERROR) {//检索结果
                        CustomToast.makeText(MapActivity.this, "没有找到结果", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final List<PoiInfo> pois = poiResult.getAllPoi();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MapActivity.this, R.style.AlertDialog);
                    builder.setTitle("选择一个地点");
                    // The dialog lists the results through PoiAdapter, whose row index equals the
                    // index into pois. A pick uses the POI's own location, name and address
                    // directly, with no reverse geocode.
                    builder.setAdapter(new PoiAdapter(pois), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreNextStatusChange = true;
                            showLocation(pois.get(which).location, pois.get(which).name);
                            updateSelection(pois.get(which).location, pois.get(which).name, pois.get(which).address);
                        }
                    });
                    builder.show();
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
                }
            });

        }

        // 从传递而来 Intent 中获取 经纬度
        if (getIntent().hasExtra("latitude") && getIntent().hasExtra("longitude")) {
            // hasExtra was already checked, so these defaults are read only if the extras hold
            // something other than doubles; they equal the fixed fallback center below.
            double latitude = getIntent().getDoubleExtra("latitude", 23.131257);
            double longitude = getIntent().getDoubleExtra("longitude", 113.271547);
            LatLng latLng = new LatLng(latitude, longitude);
            // With an address the given values are used as they are. Without one, the address and
            // first POI name are fetched by reverse geocode; showAddressAt makes the geoCoder in
            // scan mode, where none exists yet.
            if (getIntent().hasExtra("address")) {
                String address = getIntent().getStringExtra("address");
                String name = getIntent().getStringExtra("name");
                // Selection is set from the extras before the camera moves. The flag keeps the
                // move's finish event from overwriting that selection with a geocoded address.
                updateSelection(latLng, name, address);
                ignoreNextStatusChange = true;
                showLocation(latLng, name);
            } else {
                // Intent 中仅带经纬度，未传递地址
                showAddressAt(latLng);
                // As above, the move must not trigger a second geocode; showAddressAt's result
                // sets the selection.
                ignoreNextStatusChange = true;
                moveTo(latLng);
            }
        } else {
            // No coordinates were passed: the map opens at a fixed center at zoom 12.
            // requestLocation may later move it to the device position.
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(23.131257, 113.271547), 12));
        }

        // Runs in both modes; onPermissionResult below receives the outcome.
        checkAndRequestPermissions(P_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean allow) {
        if (allow) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10000 is acted on, by running the same permission check again; other
        // results are ignored.
        if (requestCode == 10000) {
            checkAndRequestPermissions(P_LOCATION, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    private void requestLocation() {
        // One-shot listener: it unregisters itself after the first fix. It always fills the city
        // field for keyword search. It recenters at zoom 12 only when the intent lacked
        // coordinates, so a passed location is never moved away from.
        LocationUtil.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                cityEdit.setText(bdLocation.getCity());
                if ((!getIntent().hasExtra("latitude") || !getIntent().hasExtra("longitude"))) {
                    try {
                        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()), 12));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                LocationUtil.unregisterListener(this);
            }
        });
    }

    /**
     * Reverse geocodes latLng and selects the result. The name is the first nearby POI's name when
     * the POI list is non-empty, otherwise "". This method does not move the camera; callers do
     * that.
     */
    private void showAddressAt(LatLng latLng) {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //加载失败时不做提示
                    return;
                }
                // 有 POI 时取第一个 POI 的名称，否则名称留空
                if (reverseGeoCodeResult.getPoiList() != null
                        && reverseGeoCodeResult.getPoiList().size() > 0) {
                    updateSelection(reverseGeoCodeResult.getLocation(),
                            reverseGeoCodeResult.getPoiList().get(0).name,
                            reverseGeoCodeResult.getAddress());
                } else {
                    updateSelection(reverseGeoCodeResult.getLocation(),
                            "",
                            reverseGeoCodeResult.getAddress());
                }
            }
        });
    }

    /**
     * Camera move without a description.
     */
    private void moveTo(LatLng latLng) {
        showLocation(latLng, null);
    }

    /**
     * Any previous marker is removed. A red marker is added only in scan mode, since picker mode
     * marks the center with pinImage. Zoom rule: at zoom 12 the camera animates to 15, while at
     * zoom 18 it keeps 18 and only pans.
     */
    private void showLocation(LatLng latLng, final String description) {
        if (marker != null) {
            marker.remove();
        }
        if (isScan) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pin_red));
            MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmap);
            marker = (Marker) baiduMap.addOverlay(markerOptions);
        }
        if (baiduMap.getMapStatus().zoom < defaultZoom) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, defaultZoom), animDuration);
        } else {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng), animDuration);
        }
        if (!TextUtils.isEmpty(description)) {
            mapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView textView = new TextView(MapActivity.this);
                    textView.setText(description.replaceAll("\\\\", ""));
                    textView.setBackgroundResource(R.drawable.bg_stroke_main_color);
                    int padding = DensityUtil.dip2px(MapActivity.this, 4.0F);
                    textView.setPadding(padding, padding, padding, padding);
                }
            }, animDuration);
        }
    }

    /**
     * Backslashes are stripped from a non-empty name. A null latLng keeps the old coordinates but
     * still replaces name and address. In picker mode the OK label shows the name, or the address
     * when the name is empty; for example name "" and address "X" gives "已选择 X ，确定".
     */
    private void updateSelection(LatLng latLng, String name, String address) {
        if (!TextUtils.isEmpty(name)) {
            name = name.replaceAll("\\\\", "");
        }
        this.name = name;
        this.address = address;
        if (latLng != null) {
            this.longitude = latLng.longitude;
            this.latitude = latLng.latitude;
        }
        if (!isScan) {
            okButton.setText(String.format("已选择 %s ，确定", TextUtils.isEmpty(name) ? address : name));
        }
    }

    /**
     * Backs the search result dialog. getView recycles rows by storing a ViewHolder in the row
     * view's tag, so findViewById runs only once per inflated row.
     */
    private class PoiAdapter extends BaseAdapter {

        private List<PoiInfo> poiList;

        public PoiAdapter(List<PoiInfo> poiList) {
            this.poiList = poiList;
        }

        @Override
        public int getCount() {
            return poiList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MapActivity.this, R.layout.dialog_circle_map_poi, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.circle_map_poi_text1);
                holder.addressView = (TextView) convertView.findViewById(R.id.circle_map_poi_text2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows the POI's name above its address, taken from poiList by position.
            holder.nameView.setText(poiList.get(i).name);
            holder.addressView.setText(poiList.get(i).address);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView addressView;
        }
    }

}
