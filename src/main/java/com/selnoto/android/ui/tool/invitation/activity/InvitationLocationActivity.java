/*
 * Lets the user pick a place for an invitation and returns it to the caller as a PoiInfo in the
 * "location" extra with RESULT_OK. After the fine location permission is granted, one location fix
 * is taken through LocationUtil and reverse geocoded with a GeoCoder, and the nearby POIs fill a
 * RecyclerView. Row 0 of the list opens a nearby search dialog, row 1 shows the previously chosen
 * POI when one was passed in, and the rest are loading or POI rows. Opening the search slides the
 * toolbar up and pulls the list's top margin along with it, and dismissing the search reverses
 * this.
 */
package com.selnoto.android.ui.tool.invitation.activity;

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
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.widget.dialog.NearbySearchDialog;
import com.selnoto.android.widget.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

public class InvitationLocationActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rv_location)
    RecyclerView locationRV;

    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;

    /**
     * Stays null until a valid fix arrives; while null the search row does nothing and the list
     * shows a loading row.
     */
    private BDLocation currentLocation;

    private GeoCoder geoCoder;

    /**
     * Null until the reverse geocode answers, and that null is what makes the adapter show a
     * loading row.
     */
    private List<PoiInfo> poiList;
    /**
     * POI the caller passed in; when set it takes row 1 and shifts every POI row down by one.
     */
    private PoiInfo selectedPoi;

    /**
     * The "selectedPoi" extra is only added when a POI is given, and initView reads it only if the
     * extra is present.
     */
    public static void launchForResult(Activity activity, @Nullable PoiInfo selectedPoi, int requestCode) {
        Intent intent = new Intent(activity, InvitationLocationActivity.class);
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
        initView();
        // The outcome of this request with code 10003 comes back through onPermissionResult.
        checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean isGranted) {
        if (isGranted) {
            requestLocation();
        } else {
            // On denial no location is requested, so the list keeps its loading row behind the
            // dialog.
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a result with request code 10000 comes back, the permission check runs again and
        // can start the location request.
        if (requestCode == 10000) {
            checkAndRequestPermissions(10003, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        }
    }

    private void initView() {
        setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_cancel);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra("selectedPoi")) {
            this.selectedPoi = getIntent().getParcelableExtra("selectedPoi");
        }
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);
        locationRV.setLayoutManager(new LinearLayoutManager(this));
        locationRV.addItemDecoration(new ItemDividerDecoration(this).setFirstSpacing(1));
        locationRV.setAdapter(new LocationAdapter());
        // remember the list's top margin once laid out, the toolbar animation offsets from it
        locationRV.post(new Runnable() {
            @Override
            public void run() {
                initialTopMargin = ((ViewGroup.MarginLayoutParams) locationRV.getLayoutParams()).topMargin;
            }
        });
    }

    private void requestLocation() {
        LocationUtil.registerListener(this);
    }

    /**
     * Needs currentLocation to be set; it is only called from onReceiveLocation after a valid fix
     * has been stored.
     */
    private void reverseGeocodeCurrentLocation() {
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(currentLocation.getLatitude(),
                currentLocation.getLongitude())));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Unregistering first makes this a single fix, so later updates never trigger another
        // reverse geocode.
        LocationUtil.unregisterListener(this);
        if (LocationUtil.isValidLocation(location)) {
            currentLocation = location;
            locationRV.getAdapter().notifyDataSetChanged();
            reverseGeocodeCurrentLocation();
        } else {
            locationRV.setVisibility(View.GONE);
            noPermissionLL.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only reverse geocoding is requested, so this forward result is left unhandled.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    protected void onDestroy() {
        // Also unregisters here in case no fix arrived before the activity closes.
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A null POI list is replaced with an empty one, so from here on the adapter stops showing
        // the loading row.
        this.poiList = reverseGeoCodeResult.getPoiList();
        if (poiList == null) {
            poiList = new ArrayList<PoiInfo>();
        }
        // The passed-in POI already has its own row, so an entry with the same name is dropped; if
        // several match, only the last one found is removed.
        if (selectedPoi != null && poiList != null) {
            PoiInfo duplicatedPoi = null;
            for (PoiInfo poi: poiList) {
                if (poi.name.equals(selectedPoi.name)) {
                    duplicatedPoi = poi;
                }
            }
            if (duplicatedPoi != null) {
                poiList.remove(duplicatedPoi);
            }
        }
        locationRV.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home closes the screen without setting a result, and the item still goes on to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }


    private class LocationAdapter extends RecyclerView.Adapter {

        /**
         * TYPE_LOADING rows are inflated but bindItemViewHolder has no case for them, so they show
         * only their layout.
         */
        private final int TYPE_SEARCH = 1, TYPE_POI = 3, TYPE_SELECTED = 4, TYPE_LOADING = 5;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public void bindItemViewHolder(ItemViewHolder holder, final int position) {
            // The switch compares holder.position with the view-type constants, and
            // createItemViewHolder passes the view type into ItemViewHolder.from.
            switch (holder.position) {
                case TYPE_SEARCH:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNearbySearchDialog();
                        }
                    });
                    break;
                // Example: with a selected POI and three results there are five rows, and position
                // 3 maps to poiList.get(1).
                case TYPE_POI:
                    // skip the search row and, if present, the selected poi row
                    final PoiInfo poi = poiList.get(position - (selectedPoi != null ? 2 : 1));
                    holder.getTextView(R.id.tv_poi).setText(poi.name);
                    holder.getTextView(R.id.tv_address).setText(poi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithLocation(poi);
                        }
                    });
                    break;
                case TYPE_SELECTED:
                    holder.getTextView(R.id.tv_poi).setText(selectedPoi.name);
                    holder.getTextView(R.id.tv_address).setText(selectedPoi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This row returns the passed-in POI as it is, without the city that
                            // finishWithLocation would fill in.
                            setResult(RESULT_OK, new Intent().putExtra("location", selectedPoi));
                            finish();
                        }
                    });
                    break;
            }
        }

        /**
         * Returns null for any type not listed, so getItemViewType must only produce these four
         * values.
         */
        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            switch (viewType) {
                case TYPE_POI:
                    itemView = getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false);
                    return ItemViewHolder.from(itemView, viewType);
                case TYPE_SEARCH:
                    itemView = getLayoutInflater().inflate(R.layout.item_time_location_search, parent, false);
                    return ItemViewHolder.from(itemView, viewType);
                case TYPE_LOADING:
                    itemView = getLayoutInflater().inflate(R.layout.item_time_location_loading, parent, false);
                    return ItemViewHolder.from(itemView, viewType);
                case TYPE_SELECTED:
                    itemView = getLayoutInflater().inflate(R.layout.item_time_location_selected, parent, false);
                    return ItemViewHolder.from(itemView, viewType);
                default:
                    return null;
            }
        }

        @Override
        public int getItemCount() {
            // Before the POIs arrive the count is the search row, one loading row and the optional
            // selected row; for example, 3 with a selected POI and no location yet.
            if (currentLocation == null) {
                return selectedPoi == null ? 2 : 3;
            } else if (poiList == null) {
                return selectedPoi == null ? 2 : 3;
            } else {
                // For example, five results and no selected POI give 6 rows: search plus five
                // POIs.
                return poiList.size() + (selectedPoi == null ? 1 : 2);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is always search; rows 1 and 2 become loading rows while poiList is null, and
            // every later row is a POI.
            if (position == 0) {
                return TYPE_SEARCH;
            } else if (position == 1) {
                if (selectedPoi != null) {
                    return TYPE_SELECTED;
                } else if (poiList == null) {
                    return TYPE_LOADING;
                } else {
                    return TYPE_POI;
                }
            } else if (position == 2) {
                if (poiList == null) {
                    return TYPE_LOADING;
                } else {
                    return TYPE_POI;
                }
            } else {
                return TYPE_POI;
            }
        }

    }

    private void showNearbySearchDialog() {
        // Without a fix there is no centre for the nearby search, so clicking the search row does
        // nothing.
        if (currentLocation == null) {
            return;
        } else {
            // Slides the toolbar up by its own height over 150 ms, starting from its current
            // translation.
            ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight())
                    .setDuration(150);
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The list's top margin follows the toolbar's translation; with a 56 px
                    // toolbar and a 56 px initial margin it goes from 56 to 0, so no gap is left
                    // above the list.
                    params.topMargin =  (int) (initialTopMargin + (Float) animation.getAnimatedValue());
                    locationRV.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The dialog is only built once the slide ends, and it is centred on the
                    // current fix and told about the selected POI.
                    Dialog nearbySearchDialog = new NearbySearchDialog(InvitationLocationActivity.this,
                            new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()),
                            new NearbySearchDialog.PoiSelectListener() {
                        @Override
                        public void onSelected(PoiInfo poi) {
                            finishWithLocation(poi);
                        }
                    }).setSelectedPoi(selectedPoi);
                    // However the dialog closes, the toolbar and margin slide back.
                    nearbySearchDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetToolbarPosition();
                        }
                    });
                    nearbySearchDialog.show();
                }
            });
            animator.start();
        }
    }

    private void resetToolbarPosition() {
        // Animating back to 0 returns the margin to initialTopMargin by the same formula.
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0).setDuration(150);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.topMargin =  (int) (initialTopMargin + (Float) animation.getAnimatedValue());
                locationRV.requestLayout();
            }
        });
        animator.start();
    }

    private void finishWithLocation(PoiInfo poi) {
        // The city of the device's fix is written into the picked POI itself before it is
        // returned.
        if (currentLocation != null) {
            poi.city = currentLocation.getCity();
        }
        Intent data = new Intent();
        data.putExtra("location", poi);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Recorded in the runnable posted from initView; both animations add the toolbar's translation
     * to it.
     */
    private int initialTopMargin;
}
