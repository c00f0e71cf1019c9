/*
 * Lets the user pick a location and returns it to the calling activity as a PoiInfo under the
 * "location" extra. Once location permission is granted, the activity takes one location fix and
 * reverse-geocodes it. The nearby POIs from that lookup fill a list with a search row, an optional
 * row for the previously chosen POI, and then either the POIs or a loading row. Tapping the search
 * row slides the toolbar and list up, then opens a nearby-search dialog. Dismissing the dialog
 * slides them back. Choosing any POI ends the activity with RESULT_OK.
 */
package com.selnoto.android.activity.tool.invitation;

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
import com.dalnelix.lib.recycler.ItemDivider;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.ui.dialog.NearbySearchDialog;
import com.selnoto.android.ui.dialog.PermissionDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for both the location fix and the geocoder result, so both
 * callbacks update the fields below directly.
 */
public class InvitationLocationActivity extends BaseActivity implements BDLocationListener, OnGetGeoCoderResultListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_location)
    RecyclerView locationRV;
    @BindView(R.id.ll_no_permission)
    LinearLayout noPermissionLL;

    /**
     * Stays null until a valid fix arrives. getItemCount, showNearbySearchDialog and finishWithPoi
     * all branch on it.
     */
    private BDLocation location;
    private GeoCoder geoCoder;
    /**
     * Stays null until the reverse-geocode result comes back. While it is null, the adapter shows
     * a loading row where the POIs go.
     */
    private List<PoiInfo> poiList;
    /**
     * When non-null, it adds a row at position 1 and shifts every POI row down by one.
     */
    private PoiInfo selectedPoi;

    /**
     * Base margin for the list. Both toolbar animations add the toolbar's translation to it.
     */
    private int originalTopMargin;

    /**
     * The extra is only added when a POI is given. initViews checks hasExtra, so a missing extra
     * leaves selectedPoi null.
     */
    public static void start(Activity activity, @Nullable PoiInfo selectedPoi, int requestCode) {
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

        initViews();

        // The outcome arrives through the onRequestPermissionsResult(int, boolean) override below,
        // which either starts location updates or shows PermissionDialog.
        needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void onRequestPermissionsResult(int requestCode, boolean grant) {
        if (grant) {
            requestLocation();
        } else {
            new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result returned with request code 10000 asks for the location permission again, so
        // the flow resumes through onRequestPermissionsResult.
        if (requestCode == 10000) {
            needPermissions(10003, Manifest.permission.ACCESS_FINE_LOCATION);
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

        // The geocoder is created once here and destroyed in onDestroy. Its results come back to
        // onGetReverseGeoCodeResult.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(this);

        locationRV.setLayoutManager(new LinearLayoutManager(this));
        locationRV.addItemDecoration(new ItemDivider(this).setDividerHeight(1));
        locationRV.setAdapter(new LocationAdapter());
        // Read in a posted runnable rather than directly, so the margin is taken once the list has
        // been attached and laid out.
        locationRV.post(new Runnable() {
            @Override
            public void run() {
                originalTopMargin = ((ViewGroup.MarginLayoutParams) locationRV.getLayoutParams()).topMargin;
            }
        });
    }

    private void requestLocation() {
        LocationUtil.registerListener(this);
    }

    private void requestReverseGeocode() {
        // Needs location to be non-null. It is only called from onReceiveLocation, right after
        // that field is assigned.
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(location.getLatitude(), location.getLongitude())));
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Updates are removed first, so only this one fix is used and later fixes never start
        // another geocode.
        LocationUtil.unregisterListener(this);
        if (LocationUtil.isValidLocation(location)) {
            this.location = location;
            // poiList is still null at this point, so the list keeps its loading row until the
            // geocode result arrives.
            locationRV.getAdapter().notifyDataSetChanged();
            requestReverseGeocode();
        } else {
            // An invalid fix hides the list and shows the no-permission layout instead.
            locationRV.setVisibility(View.GONE);
            noPermissionLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        LocationUtil.unregisterListener(this);
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        poiList = result.getPoiList();
        if (poiList == null) {
            poiList = new ArrayList<PoiInfo>();
        }
        // The selected POI has its own row, so drop it from the nearby list
        if (selectedPoi != null) {
            PoiInfo temp = null;
            // The match is by name, and the last match wins. Removal waits until after the loop
            // because removing inside a for-each would break the iteration.
            for (PoiInfo poi : poiList) {
                if (poi.name.equals(selectedPoi.name)) {
                    temp = poi;
                }
            }
            if (temp != null) {
                poiList.remove(temp);
            }
        }
        locationRV.getAdapter().notifyDataSetChanged();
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

    private class LocationAdapter extends RecyclerView.Adapter {

        /**
         * These values only need to be distinct. getItemViewType chooses among them and
         * createItemViewHolder inflates one layout per value.
         */
        private final int searchViewType = 1;
        private final int poiViewType = 3;
        private final int selectedViewType = 4;
        private final int loadingViewType = 5;


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemViewHolder((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * An unknown view type falls through the switch and returns null.
         */
        public AdapterViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            AdapterViewHolder viewHolder = null;

            switch (viewType) {
                case searchViewType:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_search, parent, false), viewType);
                    break;
                case poiViewType:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_poi, parent, false), viewType);
                    break;
                case selectedViewType:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_selected, parent, false), viewType);
                    break;
                case loadingViewType:
                    viewHolder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_time_location_loading, parent, false), viewType);
                    break;
            }

            return viewHolder;
        }

        /**
         * Loading rows need no binding, so that type has no case here.
         */
        public void bindItemViewHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType) {
                case searchViewType:
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNearbySearchDialog();
                        }
                    });
                    break;
                case poiViewType:
                    // Subtract the rows above the POIs. With selectedPoi set, position 2 maps to
                    // index 0. Without it, position 1 maps to index 0.
                    final PoiInfo poi = poiList.get(position - (selectedPoi == null ? 1 : 2));
                    holder.findView(R.id.tv_poi).setText(poi.name);
                    holder.findView(R.id.tv_address).setText(poi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishWithPoi(poi);
                        }
                    });
                    break;
                case selectedViewType:
                    holder.findView(R.id.tv_poi).setText(selectedPoi.name);
                    holder.findView(R.id.tv_address).setText(selectedPoi.address);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns selectedPoi unchanged. Unlike finishWithPoi, it does not set
                            // the city from the current fix.
                            setResult(Activity.RESULT_OK, new Intent().putExtra("location", selectedPoi));
                            finish();
                        }
                    });
                    break;
            }
        }

        // Search row, optional selected row, then the POIs or a loading row
        @Override
        public int getItemCount() {
            // Example: with no fix and no selectedPoi the count is 2 (search and loading). With 5
            // POIs and a selectedPoi it is 5 + 2 = 7 (search, selected and five POI rows).
            return location == null ?
                    (selectedPoi == null ? 2 : 3) :
                    (poiList == null ? (selectedPoi == null ? 2 : 3) : (poiList.size() + (selectedPoi == null ? 1 : 2)));
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is always search. Positions 1 and 2 depend on selectedPoi and on whether
            // POIs have arrived yet.
            switch (position) {
                case 0:
                    return searchViewType;
                case 1:
                    if (selectedPoi != null) {
                        return selectedViewType;
                    } else {
                        return poiList == null ? loadingViewType : poiViewType;
                    }
                case 2:
                    return poiList == null ? loadingViewType : poiViewType;
            }
            // Positions 3 and up are reached only when poiList is non-null, since every other case
            // caps the count at 3.
            return poiViewType;
        }
    }

    private void showNearbySearchDialog() {
        // Without a fix, the tap does nothing, because the dialog needs coordinates.
        if (location == null) {
            return;
        }
        // Moves the toolbar up by its own height over 150 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", -toolbar.getHeight()).setDuration(150);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The list's top margin follows the toolbar. With an original margin of 168 and a
                // toolbar height of 168, it goes from 168 down to 0.
                layoutParams.topMargin = (int) ((Float) animation.getAnimatedValue() + originalTopMargin);
                locationRV.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog opens only after the slide has finished. It centres on the current
                // fix and marks selectedPoi.
                Dialog dialog = new NearbySearchDialog(InvitationLocationActivity.this, new LatLng(location.getLatitude(), location.getLongitude()), new NearbySearchDialog.OnPoiSelectedListener() {
                    @Override
                    public void onPoiSelected(PoiInfo poiInfo) {
                        finishWithPoi(poiInfo);
                    }
                }).setSelectedPoi(selectedPoi);
                // However the dialog closes, the toolbar and list slide back.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        animateToolbarBack();
                    }
                });
                dialog.show();
            }
        });
        animator.start();
    }

    private void animateToolbarBack() {
        // Animates translationY back to 0, so the margin returns to originalTopMargin.
        ObjectAnimator animator = ObjectAnimator.ofFloat(toolbar, "translationY", 0).setDuration(150);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) locationRV.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.topMargin = (int) ((Float) animation.getAnimatedValue() + originalTopMargin);
                locationRV.requestLayout();
            }
        });
        animator.start();
    }

    private void finishWithPoi(PoiInfo poiInfo) {
        if (location != null) {
            // Fills in the city from the fix before returning, when a fix exists.
            poiInfo.city = location.getCity();
        }
        Intent intent = new Intent();
        intent.putExtra("location", poiInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
