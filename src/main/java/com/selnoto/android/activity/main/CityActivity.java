/*
 * Shows a scrolling list of city groups and returns the city the user taps. The city list comes
 * either from the starting Intent or from the "/city/list" request, and CityHelper.groupCities
 * turns it into the groups that back the adapter. In parallel, the activity asks for location
 * permission and, once a fix arrives, adds the matching city to the first group. The index slider
 * scrolls to the group whose index equals the slid value. Tapping a city redraws the list, puts
 * that city in the result Intent under "city" and finishes the activity.
 */
package com.selnoto.android.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BasePermissionActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.CityHelper;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.CityGroup;
import com.selnoto.android.ui.CityGroupView;
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.ui.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniCity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市界面
 *
 */
public class CityActivity extends BasePermissionActivity {

    private IndexSlider slider;
    private RecyclerView cityList;
    /**
     * Flat city list: the Intent extra or the fetched list. selectLocatedCity searches it by name.
     */
    private List<MiniCity> cities;
    /**
     * Backs the adapter, one row per group. Rows are appended and never cleared here, and group 0
     * receives the located city.
     */
    private List<CityGroup> groups;
    /**
     * Passed to every CityGroupView bind, and overwritten when the user taps a city.
     */
    private String selectedCity; // 当前选中城市
    /**
     * City name from the location fix with "市" removed. It may arrive before or after groups is
     * filled.
     */
    private String locatedCity;
    private boolean showNationWide; // 是否显示全国
    /**
     * Code for the location permission request. It is re-sent when onActivityResult sees its own
     * code 10000.
     */
    private final int requestCode = 100;

    /**
     * Cities go into the extras only when the list is non-null and non-empty. Otherwise the new
     * activity fetches them itself. The picked city comes back to the caller's onActivityResult
     * under the given code.
     */
    public static void start(Activity activity, ArrayList<MiniCity> cities, boolean showNationWide, String selectedCity, int code) {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("showNationWide", showNationWide);
        intent.putExtra("selectedCity", selectedCity);
        if (cities != null && cities.size() > 0)
            intent.putExtra("cities", cities);
        activity.startActivityForResult(intent, code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_new);
        setupViews();
    }

    /**
     * The adapter is attached to the still-empty groups list first, so later notify calls redraw
     * rows that are already wired.
     */
    private void setupViews() {
        showLoadingPB();
        // When the caller passed no flag, the nationwide entry defaults to shown.
        this.showNationWide = getIntent().getBooleanExtra("showNationWide", true);
        this.selectedCity = getIntent().getStringExtra("selectedCity");
        groups = new ArrayList<>();
        cities = new ArrayList<>();

        cityList = (RecyclerView) $(R.id.rv_city_groups);
        slider = (IndexSlider) $(R.id.slider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cityList.setLayoutManager(layoutManager);
        cityList.setItemAnimator(new DefaultItemAnimator());
        cityList.addItemDecoration(new ItemDecoration(this).space(10));
        cityList.setAdapter(new CityGroupAdapter());
        slider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int y) {
                // Maps a slider value to the first group with an equal index. If none matches, -1
                // is returned and the list does not scroll.
                int groupPosition = findGroupPosition(y);
                if (groupPosition != -1) {
                    // An offset of 0 puts the group's top edge at the top of the list.
                    layoutManager.scrollToPositionWithOffset(groupPosition, 0);
                }
            }
        });

        // The outcome is delivered to onRequestPermissionsResult, which either starts locating or
        // shows the permission dialog.
        needPermissions(requestCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (getIntent().hasExtra("cities")) {
            // The cast matches the ArrayList<MiniCity> that start puts in the extras.
            cities = (ArrayList<MiniCity>) getIntent().getSerializableExtra("cities");
            groups.addAll(CityHelper.groupCities(cities, showNationWide));
            cityList.getAdapter().notifyDataSetChanged();
            hideLoadingPB();
        } else {
            fetchCities();
        }
    }

    @Override
    protected void onRequestPermissionsResult(int code, boolean allGranted) {
        if (allGranted) {
            requestLocation();
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {
        new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) { // 重新检查定位权限
            // The parameter shadows the field, so this.requestCode is named explicitly to
            // re-request with the permission code.
            needPermissions(this.requestCode, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    private void requestLocation() {
        // The listener removes itself on its first callback, so only one location result is ever
        // handled.
        LocationUtil.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                LocationUtil.unregisterListener(this);
                // Every location type not listed below counts as a success.
                int errCode = bdLocation.getLocType();
                // 排除定位失败的返回码
                boolean ok = errCode != BDLocation.TypeCriteriaException &&
                        errCode != BDLocation.TypeNetWorkException &&
                        errCode != BDLocation.TypeServerError &&
                        errCode != BDLocation.TypeNone &&
                        errCode != 67 &&
                        errCode != 68;
                if (ok) {
                    if (!TextUtils.isEmpty(bdLocation.getCity())) {
                        // For example, "杭州市" becomes "杭州", so it can equal a MiniCity name
                        // exactly.
                        locatedCity = bdLocation.getCity().replace("市", "");
                        // If the groups are still empty, only locatedCity is stored; fetchCities
                        // applies it once its list arrives.
                        if (groups.size() > 0) {
                            selectLocatedCity();
                            hideLoadingPB();
                            // Only row 0 is refreshed, because selectLocatedCity only changes
                            // group 0.
                            cityList.getAdapter().notifyItemChanged(0);
                        }
                    }
                } else {
                    ToastUtil.show(CityActivity.this, "获取位置失败，请检查设置");
                }
            }
        });
    }

    private void fetchCities() {
        // The request is sent without parameters. On failure the activity finishes without setting
        // a result.
        ApiClient.request("/city/list", (RequestParams) null, new ListCallback<MiniCity>(MiniCity.class) {
            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<MiniCity> list) {
                // A null list changes nothing, and the loading indicator stays visible.
                if (list != null) {
                    cities.clear();
                    cities.addAll(list);
                    groups.addAll(CityHelper.groupCities(cities, showNationWide));
                    // Handles the case where the location fix came in before the list.
                    if (!TextUtils.isEmpty(locatedCity))
                        selectLocatedCity();
                    cityList.getAdapter().notifyDataSetChanged();
                    hideLoadingPB();
                }
            }
        });
    }

    /**
     * 把定位到的城市加入第一个分组
     */
    private void selectLocatedCity() {
        // Linear scan for the first city whose name equals locatedCity. With no match, nothing is
        // added. Both callers check that groups is non-empty before group 0 is accessed.
        MiniCity located = null;
        for (MiniCity city : cities) {
            if (city.getCity().equals(locatedCity)) {
                located = city;
                break;
            }
        }
        if (located != null)
            groups.get(0).getCities().add(located);
    }

    /**
     * Linear search over group indexes. It returns the adapter position of the first match, or -1.
     */
    private int findGroupPosition(int index) {
        for (int i = 0; i < groups.size(); i++) {
            if (index == groups.get(i).getIndex()) {
                return i;
            }
        }
        return -1;
    }

    public class CityGroupAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroup((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 use the header layout (type 1). Every later position uses the
            // normal group layout (type 2).
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 1;
                default:
                    return 2;
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Only types 1 and 2 are handled; any other type returns null.
         */
        public AdapterViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case 1: {
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_city_group_item_header, viewGroup, false), viewType);
                    break;
                }
                case 2: {
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.activity_city_group_item, viewGroup, false), viewType);
                    break;
                }
            }
            return holder;
        }

        public void bindGroup(AdapterViewHolder holder, int position) {
            CityGroupView cityGroupView = (CityGroupView) holder.getView(R.id.city_group);
            // holder.viewType tells the view whether to draw itself as a header or as a normal
            // group. selectedCity marks the current choice.
            cityGroupView.bind(groups.get(position), holder.viewType, selectedCity);
            // Each bind replaces the listener, so a recycled view always reports the group it now
            // shows.
            cityGroupView.setOnCitySelectListener(new CityGroupView.OnCitySelectListener() {
                @Override
                public void onCitySelected(final MiniCity city) {
                    selectedCity = city.getCity();
                    // The selection is updated and the list redrawn before the result is sent, so
                    // the new choice is drawn first.
                    cityList.getAdapter().notifyDataSetChanged();
                    // Posting defers setting the result and finishing to a later main-thread pass,
                    // after the redraw request above.
                    cityList.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent data = new Intent();
                            // The city travels as a serializable extra, the same way the input
                            // list is read with getSerializableExtra.
                            data.putExtra("city", city);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    });
                }
            });
        }
    }
}
