/*
 * Lets the user pick a place and returns it to the caller as a PoiInfo under the "location" extra.
 * onCreate builds the list and asks for fine-location permission. Once it is granted,
 * LocationUtil delivers a fix to onReceiveLocation, which stores it and starts a reverse
 * geocode; the POI list arrives in onGetReverseGeoCodeResult. The fields location, selectedPoi and
 * poiList drive LocationAdapter, which recomputes its row count and row types from them on every
 * notifyDataSetChanged. Tapping the search row slides the toolbar away and opens
 * NearbySearchDialog, and a pick there ends the activity the same way a tapped row does.
 */
package com.selnoto.android.activity.time;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.ui.dialog.NearbySearchDialog;
import com.selnoto.android.ui.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

public class TimeLocationActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    /**
     * Opens the picker for a result under requestCode. A non-null selectedPoi is passed as a
     * parcelable extra and later shown as its own row. The chosen place comes back under the
     * "location" extra with RESULT_OK.
     */
    public static void start(Activity activity, @Nullable PoiInfo selectedPoi, int requestCode) {
        Intent i = new Intent(activity, TimeLocationActivity.class);
        if (selectedPoi != null) {
            i.putExtra("selectedPoi", selectedPoi);
        }
        activity.startActivityForResult(i, requestCode);
    }
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_location)
    RecyclerView locationRV;
    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;
    
    /**
     * Null until a valid fix arrives. The adapter row layout, reverseGeocode and showNearbySearch
     * all branch on it or read it.
     */
    private BDLocation location;
    /**
     * Optional place handed in by start. When set, it gets its own row after the city row, or
     * after the search row while no fix exists.
     */
    private PoiInfo selectedPoi;
    /**
     * Null until the reverse geocode answers. While it is null, the adapter shows a loading row
     * instead of POI rows.
     */
    private List<PoiInfo> poiList;
    private GeoCoder geoCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_location_select);
        ButterKnife.bind(this);
        setUpViews();
        // Location is only requested from onRequestPermissionsResult, so nothing is located until
        // the permission answer comes back.
        needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean permit) {
        if (permit) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 10000 re-runs the same permission check, so a grant made in
        // the meantime leads on to requestLocation.
        if (requestCode == 10000) {
            needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void setUpViews() {
        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("selectedPoi")) {
            selectedPoi = getIntent().getParcelableExtra("selectedPoi");
        }
        // The geocoder is created once here and released in onDestroy. This activity receives its
        // results.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        locationRV.setLayoutManager(new LinearLayoutManager(this));
        locationRV.addItemDecoration(new DividerDecoration(this).setDividerHeight(1));
        locationRV.setAdapter(new LocationAdapter());
        // Deferred with post so it runs after onCreate returns. It records the list's base top
        // margin once, and both toolbar animations add their offset to this base rather than to
        // the margin they keep changing.
        locationRV.post(new Runnable() {
            @Override
            public void run() {
                rvTopMargin = ((ViewGroup.MarginLayoutParams) locationRV.getLayoutParams()).topMargin;
            }
        });
    }

    private void requestLocation() {
        LocationUtil.registerListener(this);
    }

    private void reverseGeocode() {
        // Only called after location has been set, so location is non-null here. The answer
        // arrives asynchronously in onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // The helper is stopped before the fix is examined, so this callback alone decides the
        // outcome and an invalid fix is not retried.
        LocationUtil.unregisterListener(this);
        if (LocationUtil.isValidLocation(bdLocation)) {
            this.location = bdLocation;
            // Refreshing here turns row 1 into the city row before the POIs are known.
            locationRV.getAdapter().notifyDataSetChanged();
            reverseGeocode();
        } else {
            // An invalid fix hides the list and shows the no-permission layout. location keeps its
            // previous value.
            locationRV.setVisibility(View.GONE);
            noPermissionLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // The list object from the result is kept as is and may be trimmed in place below.
        poiList = reverseGeoCodeResult.getPoiList();
        if (poiList == null) {
            poiList = new ArrayList<PoiInfo>();
        }
        if (selectedPoi != null) {
            // the selected POI has its own row, so drop the last POI with the same name
            PoiInfo first = null;
            for (PoiInfo poi : poiList) {
                if (poi.name.equals(selectedPoi.name)) {
                    first = poi;
                }
            }
            if (first != null) {
                poiList.remove(first);
            }
        }
        // The row count now includes every POI, after 2 or 3 leading rows.
        locationRV.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds rows purely from location, selectedPoi and poiList and keeps no item list of its own.
     * From top to bottom the rows are: search, city once located, the selected place if any, then
     * a single loading row until the POIs arrive, then the POIs.
     */
    private class LocationAdapter extends RecyclerView.Adapter {
        /**
         * View type ids shared by getItemViewType, createHolder and bindHolder.
         */
        private final int typeSearch = 1;
        private final int typeCity = 2;
        private final int typePoi = 3;
        private final int typeSelected = 4;
        private final int typeLoading = 5;

        @Override
        public int getItemCount() {
            // search row, city row once located, selected poi (if exist), then loading or poi rows
            if (location == null) {
                // With no fix yet there are 2 rows (search and loading), or 3 when a selected row
                // sits between them.
                return selectedPoi == null ? 2 : 3;
            } else {
                if (poiList == null) {
                    return selectedPoi == null ? 3 : 4;
                } else {
                    // Example: located, with a selected place and 5 POIs, gives 5 + 3 = 8 rows:
                    // search, city, selected, then POIs at positions 3 to 7.
                    return poiList.size() + (selectedPoi == null ? 2 : 3);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Mirrors getItemCount case by case, so a change to one must be matched in the other
            // and in the index offset used by bindHolder. Example: with no fix and a selected
            // place, the rows are search, selected at position 1 and loading at position 2.
            if (position == 0) {
                return typeSearch;
            } else if (position == 1) {
                if (location != null) {
                    return typeCity;
                } else if (selectedPoi != null) {
                    return typeSelected;
                } else {
                    return typeLoading;
                }
            } else if (position == 2) {
                // While the POIs are unknown, position 2 is the loading row unless it is the
                // selected row following the city row.
                if (poiList == null) {
                    if (selectedPoi == null) {
                        return typeLoading;
                    }
                    if (location == null) {
                        return typeLoading;
                    }

                    return typeSelected;
                } else {
                    // Once the POIs are known, position 2 is the first POI when there is no
                    // selected row.
                    if (selectedPoi == null || location == null) {
                        return typePoi;
                    }
                    return typeSelected;
                }
            } else if (position == 3) {
                // Position 3 only exists when both the city and selected rows are present, so it
                // is either the loading row or the first POI.
                if (poiList == null) {
                    return typeLoading;
                }
                return typePoi;
            } else {
                return typePoi;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        /**
         * Inflates one layout per view type. The type is stored on the holder so that bindHolder
         * can switch on it.
         */
        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case typeSearch:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_search, parent, false), viewType);
                    break;
                case typeCity:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_city, parent, false), viewType);
                    break;
                case typePoi:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false), viewType);
                    break;
                case typeSelected:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_selected, parent, false), viewType);
                    break;
                case typeLoading:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_loading, parent, false), viewType);
            }
            return holder;
        }

        /**
         * Loading rows need no binding, so they have no case here.
         */
        public void bindHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case typeSearch:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNearbySearch();
                        }
                    });
                    break;
                case typeCity:
                    holder.getTextView(R.id.tv_city)
                            .setText(location.getCity());
                    break;
                case typePoi:
                    // Subtracts the leading rows to index into poiList. For example, with a
                    // selected place, position 3 maps to poiList.get(0).
                    final PoiInfo poi = poiList.get(
                            position - (selectedPoi == null ? 2 : 3)
                    );
                    holder.getTextView(R.id.tv_poi).setText(poi.name);
                    holder.getTextView(R.id.tv_address).setText(poi.address);
                    // The click listener captures this row's PoiInfo, so a recycled holder gets a
                    // fresh listener on every bind.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectPoi(poi);
                        }
                    });
                    break;
                case typeSelected:
                    holder.getTextView(R.id.tv_poi).setText(selectedPoi.name);
                    holder.getTextView(R.id.tv_address).setText(selectedPoi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns the place passed to start unchanged, without the city fill
                            // that selectPoi applies.
                            setResult(RESULT_OK,
                                    new Intent().putExtra("location", selectedPoi));
                            finish();
                        }
                    });
                    break;
            }
        }

        private void showNearbySearch() {
            // Tapping search before a fix does nothing, since the dialog is centred on the fix.
            if (location == null) {
                return;
            }
            // Slides the toolbar up by its own height over 150 ms.
            ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight())
                    .setDuration(150);
            final ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
            // Keeps the list attached to the toolbar: margin = translation + rvTopMargin. Example:
            // with a 168 px toolbar and a base margin of 168, the margin goes from 168 to 0 as the
            // translation goes from 0 to -168.
            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.topMargin = (int) ((Float) animation.getAnimatedValue() + rvTopMargin);
                    locationRV.requestLayout();
                }
            });
            // The dialog opens only after the slide ends. Its dismissal, whether by a pick or a
            // cancel, runs restoreToolbar.
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Dialog dialog = new NearbySearchDialog(TimeLocationActivity.this,
                            new LatLng(location.getLatitude(), location.getLongitude()),
                            new NearbySearchDialog.OnPoiSelectedListener() {
                                @Override
                                public void onPoiSelected(PoiInfo poi) {
                                    selectPoi(poi);
                                }
                            }).setSelectedPoi(selectedPoi);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            restoreToolbar();
                        }
                    });
                    dialog.show();
                }
            });
            oa.start();
        }

        /**
         * Reverse of showNearbySearch: animates the toolbar back to 0, so the list margin returns
         * to rvTopMargin.
         */
        private void restoreToolbar() {
            ObjectAnimator oa = ObjectAnimator.ofFloat(toolbar, "translationY", 0)
                    .setDuration(150);
            final ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
            oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.topMargin = (int) ((Float) animation.getAnimatedValue() + rvTopMargin);
                    locationRV.requestLayout();
                }
            });
            oa.start();
        }

        /**
         * Shared by POI rows and the nearby-search dialog. It writes the located city onto the
         * given PoiInfo object itself, returns it as "location" with RESULT_OK and closes the
         * screen.
         */
        private void selectPoi(PoiInfo poi) {
            if (location != null) {
                poi.city = location.getCity();
            }
            Intent intent = new Intent();
            intent.putExtra("location", poi);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Base top margin of the list, set once by the post in setUpViews. It is 0 until that runs.
     */
    private int rvTopMargin;
    
}
