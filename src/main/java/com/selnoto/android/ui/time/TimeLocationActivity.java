/*
 * Lets the user pick a place near their current position and hands it back to the caller as a
 * PoiInfo in the "location" extra with RESULT_OK. Control runs from the fine-location permission
 * check to a single location fix, then to a reverse geocode of that fix, and the geocode's POI
 * list fills the list. The three nullable fields currentLocation, poiList and selectedPoi are the
 * shared state. The adapter derives its row count and row kinds from which of them are set, and
 * each async callback refreshes it with notifyDataSetChanged. A search row slides the toolbar away
 * and then opens a nearby-search dialog; choosing from it also returns a place.
 */
package com.selnoto.android.ui.time;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.Manifest;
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
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.widget.dialog.NearbySearchDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own location and geocoder listener, so both callbacks arrive on this instance and
 * update its fields directly.
 */
public class TimeLocationActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;
    @BindView(R.id.rv_location)
    RecyclerView locationRV;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set only by onReceiveLocation with a valid fix; until then there is no city row and the
     * search row ignores taps.
     */
    private BDLocation currentLocation;
    private GeoCoder geoCoder;
    /**
     * Null until the reverse geocode answers; while it is null, the adapter shows a loading row in
     * place of the POIs.
     */
    private List<PoiInfo> poiList;
    /**
     * The place passed in by the caller, if any; when set it gets its own row and is removed from
     * the geocoded POIs by name.
     */
    private PoiInfo selectedPoi;
    /**
     * Top margin of the list as laid out, captured once so both toolbar animations offset from it
     * rather than from a margin they have already changed.
     */
    private int locationTopMargin;

    /**
     * Pass null for selectedPoi when nothing was chosen before; the extra is then left out and no
     * selected row appears.
     */
    public static void start(Activity activity, @Nullable PoiInfo selectedPoi, int requestCode) {
        Intent intent = new Intent(activity, TimeLocationActivity.class);
        if (selectedPoi != null) {
            intent.putExtra("selectedPoi", selectedPoi);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_location_select);
        ButterKnife.bind(this);
        initViews();
        // Location is requested only after this check reports back through onPermissionResult.
        checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean result) {
        // Granted: ask for one fix. Denied: show the permission dialog and leave the list in its
        // initial loading state.
        if (result) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result for request code 10000 comes back, the permission check runs again, which
        // can lead to a new location request.
        if (requestCode == 10000) {
            checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    private void initViews() {
        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("selectedPoi")) {
            selectedPoi = getIntent().getParcelableExtra("selectedPoi");
        }

        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);


        locationRV.setLayoutManager(new LinearLayoutManager(this));
        locationRV.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1));
        locationRV.setAdapter(new LocationAdapter());

        // Deferred with post until the list is attached, then reads the margin its layout params
        // carry.
        locationRV.post(new Runnable() {
            @Override
            public void run() {
                locationTopMargin = ((ViewGroup.MarginLayoutParams) locationRV.getLayoutParams()).topMargin;
            }
        });
    }

    private void requestLocation() {
        LocationUtil.registerListener(this);
    }

    private void reverseGeocodeCurrent() {
        // Needs currentLocation to be set; only onReceiveLocation calls this, right after storing
        // a valid fix, and the answer arrives in onGetReverseGeoCodeResult.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Unregistered first so only one fix is ever handled; later updates would otherwise start
        // the geocode again.
        LocationUtil.unregisterListener(this);
        if (LocationUtil.isValidLocation(location)) {
            currentLocation = location;
            // Refreshing here turns the row after the search row into the city row before the POIs
            // arrive.
            locationRV.getAdapter().notifyDataSetChanged();
            reverseGeocodeCurrent();
        } else {
            // An invalid fix hides the list and shows the no-permission layout instead.
            locationRV.setVisibility(View.GONE);
            noPermissionLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder created in initViews.
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    /**
     * Builds every row from the activity's fields rather than from a list of its own, so
     * notifyDataSetChanged after any field change is enough to refresh it.
     */
    private class LocationAdapter extends RecyclerView.Adapter {

        /**
         * The inflate and bind switches use these same values as the bare numbers 1 to 5.
         */
        private final int viewTypeSearch = 1;
        private final int viewTypeCity = 2;
        private final int viewTypePoi = 3;
        private final int viewTypeSelected = 4;
        private final int viewTypeLoading = 5;

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case viewTypeSearch:
                    view = getLayoutInflater().inflate(R.layout.item_time_location_search, parent, false);
                    break;
                case viewTypeCity:
                    view = getLayoutInflater().inflate(R.layout.item_time_location_city, parent, false);
                    break;
                case viewTypePoi:
                    view = getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false);
                    break;
                case viewTypeSelected:
                    view = getLayoutInflater().inflate(R.layout.item_time_location_selected, parent, false);
                    break;
                case viewTypeLoading:
                    view = getLayoutInflater().inflate(R.layout.item_time_location_loading, parent, false);
                    break;
                default:
                    return null;
            }
            return ItemViewHolder.from(view, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // The loading row needs no binding.
            switch (holder.position) {
                case viewTypeSearch:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNearbySearch();
                        }
                    });
                    break;
                case viewTypeCity:
                    // City rows are produced only when currentLocation is set, so this read always
                    // has a location to use.
                    holder.getTextView(R.id.tv_city).setText(currentLocation.getCity());
                    break;
                case viewTypePoi:
                    // Maps a row to a POI index by skipping the search and city rows, plus the
                    // selected row when there is one. With a selected place, row 3 is
                    // poiList.get(0); without one, row 2 is.
                    final PoiInfo poi = poiList.get(position - (selectedPoi == null ? 2 : 3));
                    holder.getTextView(R.id.tv_poi).setText(poi.name);
                    holder.getTextView(R.id.tv_address).setText(poi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnPoi(poi);
                        }
                    });
                    break;
                case viewTypeSelected:
                    holder.getTextView(R.id.tv_poi).setText(selectedPoi.name);
                    holder.getTextView(R.id.tv_address).setText(selectedPoi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns the caller's place as given, without overwriting its city as
                            // returnPoi does.
                            setResult(RESULT_OK, new Intent().putExtra("location", selectedPoi));
                            finish();
                        }
                    });
                    break;
            }
        }

        // Row 0 is the search entry; the city, the previously selected POI and the nearby POIs follow,
        // with a loading row while the location or the POIs are still missing.
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return viewTypeSearch;
            }
            if (position == 1) {
                if (currentLocation != null) {
                    return viewTypeCity;
                } else if (selectedPoi != null) {
                    return viewTypeSelected;
                }
                return viewTypeLoading;
            }
            // Row 2 is the selected row only when both a location (which makes row 1 the city) and
            // a selected place exist. Without a location, the selected place already sits at row 1
            // and row 2 is loading.
            if (position == 2) {
                if (poiList == null) {
                    if (selectedPoi == null || currentLocation == null) {
                        return viewTypeLoading;
                    }
                    return viewTypeSelected;
                } else if (selectedPoi != null && currentLocation != null) {
                    return viewTypeSelected;
                }
                return viewTypePoi;
            }
            // Before the POIs arrive, row 3 exists only when both a location and a selected place
            // are set, and there it is the loading row.
            if (position == 3) {
                if (poiList == null) {
                    return viewTypeLoading;
                } else {
                    return viewTypePoi;
                }
            }
            return viewTypePoi;
        }

        @Override
        public int getItemCount() {
            // Counts must agree with getItemViewType. No location: search plus loading, or search,
            // selected and loading. Location but no POIs: search, city and loading, plus selected
            // if set. Otherwise 2 or 3 fixed rows plus one per POI, e.g. 3 + 10 = 13 with a
            // selected place and ten POIs.
            if (currentLocation == null) {
                return selectedPoi == null ? 2 : 3;
            } else if (poiList == null) {
                return selectedPoi == null ? 3 : 4;
            }

            return selectedPoi == null ? 2 + poiList.size() : 3 + poiList.size();
        }

        // Slides the toolbar out of view, then opens the nearby search dialog.
        private void showNearbySearch() {
            // The dialog is centred on the current fix, so without one the tap is ignored.
            if (currentLocation == null) {
                return;
            }
            // Moves the toolbar up by its own height over 150 ms; the list's top margin follows
            // the same value so the list slides up in step.
            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight()).setDuration(150);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is the toolbar offset, from zero down to minus its
                    // height, so with a 120 px margin and a 120 px toolbar the margin ends at 0.
                    // requestLayout makes the changed margin take effect.
                    layoutParams.topMargin = (int) (locationTopMargin + (float) animation.getAnimatedValue());
                    locationRV.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Opened only once the toolbar is out of view. Any dismissal, whether after a
                    // selection or not, runs restoreToolbar.
                    Dialog dialog = new NearbySearchDialog(TimeLocationActivity.this,
                            new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                            new NearbySearchDialog.PoiSelectListener() {
                                @Override
                                public void onSelected(PoiInfo poi) {
                                    returnPoi(poi);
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
            animator.start();
        }

        private void restoreToolbar() {
            // With a single target value, the animator starts from the toolbar's current offset
            // and returns it to 0, which brings the margin back to locationTopMargin.
            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0).setDuration(150);
            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    layoutParams.topMargin = (int) (locationTopMargin + (float) animation.getAnimatedValue());
                    locationRV.requestLayout();
                }
            });
            animator.start();
        }

        private void returnPoi(PoiInfo poi) {
            // The city comes from the device fix, not from the POI, and is written onto the passed
            // object before it is returned.
            if (currentLocation != null) {
                poi.city = currentLocation.getCity();
            }
            Intent intent = new Intent();
            intent.putExtra("location", poi);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // Replaces any earlier list; the selected place is taken out so it is not shown twice.
        poiList = result.getPoiList();
        if (poiList == null) {
            poiList = new ArrayList<PoiInfo>();
        }
        if (selectedPoi != null) {
            PoiInfo selected = null;
            // Matches by name only; if several POIs share the name, the last match found is the
            // one removed, and only one entry is removed.
            for (PoiInfo poi : poiList) {
                if (poi.name.equals(selectedPoi.name)) {
                    selected = poi;
                }
            }
            if (selected != null) {
                poiList.remove(selected);
            }
        }
        locationRV.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // The home indicator, set to a cancel icon in initViews, closes the screen without
            // setting a result.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
