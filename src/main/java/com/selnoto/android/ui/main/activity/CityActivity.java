/*
 * Lets the user pick a city from a grouped list with an index slider, and returns the choice to
 * the caller as a "city" extra with RESULT_OK. The cities come from the "cities" extra when
 * present, otherwise from the server in loadCities. CityManager.groupCities turns them into
 * cityGroups, which the adapter shows one group per row. Meanwhile location permission is
 * requested; once granted, a single location fix sets locatedCity. Whichever of the list load and
 * the fix finishes last calls selectLocatedCity to add the matching city to the first group.
 */
package com.selnoto.android.ui.main.activity;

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
import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.CityGroup;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.CityManager;
import com.selnoto.android.util.LocationUtil;
import com.selnoto.android.widget.CityGroupView;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.dialog.PermissionDialog;
import com.selnoto.common.mini.domain.MiniCity;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends ToolbarActivity {

    /**
     * Rows of the list: the adapter's item count and the slider lookup both read this, and group 0
     * receives the located city.
     */
    private List<CityGroup> cityGroups;
    private IndexSlider indexSlider;
    private RecyclerView cityList;
    /**
     * Read from the intent with a default of true, and passed to groupCities each time groups are
     * built.
     */
    private boolean showNationWide;//是否显示全国
    /**
     * Flat list that selectLocatedCity searches by name; it is replaced by the intent extra or
     * refilled from the server response.
     */
    private List<MiniCity> cities;
    /**
     * Name of the highlighted city; it is passed to every group view on bind and overwritten when
     * the user taps a city.
     */
    private String selectedCity;
    /**
     * City name from the location fix with the character 市 removed, so 杭州市 becomes 杭州; it stays
     * empty until a fix with a city arrives.
     */
    private String locatedCity;
    /**
     * Tag for the location permission request; onActivityResult reuses it when it checks
     * permissions again.
     */
    private final int requestCode = 100;

    /**
     * The cities extra is attached only when the list is non-null and non-empty, so an empty list
     * makes the activity fetch cities itself. The caller receives the chosen MiniCity under "city"
     * with the given request code.
     */
    public static void start(Activity activity, ArrayList<MiniCity> cities, boolean showNationWide, String selectedCity, int request) {
        Intent intent = new Intent(activity, CityActivity.class);
        intent.putExtra("showNationWide", showNationWide);
        intent.putExtra("selectedCity", selectedCity);
        if (cities != null && cities.size() > 0) {
            intent.putExtra("cities", cities);
        }
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_new);

        initViews();
    }

    private void initViews() {
        // The progress indicator is hidden only after groups have been built from a non-null list.
        showProgress();
        showNationWide = getIntent().getBooleanExtra("showNationWide", true);
        selectedCity = getIntent().getStringExtra("selectedCity");
        cityGroups = new ArrayList<>();
        cities = new ArrayList<>();

        cityList = findView(R.id.rv_city_groups);
        indexSlider = findView(R.id.slider);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        cityList.setLayoutManager(layoutManager);
        cityList.setItemAnimator(new DefaultItemAnimator());
        cityList.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        // The adapter reads cityGroups directly, so the list must be filled before each notify
        // call.
        cityList.setAdapter(new CityAdapter());

        indexSlider.setOnSlideListener(new IndexSlider.OnSlideListener() {
            @Override
            public void onSlide(int position) {
                // position is the slider's index value. A result of -1 means no group carries it,
                // and the list stays where it is.
                int groupPosition = findGroupPosition(position);
                if (groupPosition != -1) {
                    layoutManager.scrollToPositionWithOffset(groupPosition, 0);
                }
            }
        });

        // The result arrives in onPermissionResult, which starts location on success. This runs
        // before the list is loaded, so the fix may come back before or after the groups exist.
        checkAndRequestPermissions(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});

        if (getIntent().hasExtra("cities")) {
            // Unchecked cast of the ArrayList that start put into the intent.
            cities = (List<MiniCity>) getIntent().getSerializableExtra("cities");
            // Groups are appended to the empty list created above.
            cityGroups.addAll(CityManager.groupCities(cities, showNationWide));
            cityList.getAdapter().notifyDataSetChanged();
            hideProgress();
        } else {
            loadCities();
        }
    }

    @Override
    protected void onPermissionResult(int requestCode, boolean allGranted) {
        // The requestCode argument is not checked, so any permission result delivered here starts
        // location or shows the dialog.
        if (allGranted) {
            requestLocation();
        } else {
            showLocationPermissionDialog();
        }
    }

    private void showLocationPermissionDialog() {
        new PermissionDialog(this, Manifest.permission.ACCESS_FINE_LOCATION).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with request code 10000 repeats the location permission check with
        // this.requestCode (100); the parameter hides the field of the same name here.
        if (requestCode == 10000) {
            checkAndRequestPermissions(this.requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
    }

    private void requestLocation() {
        LocationUtil.registerListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener removes itself on the first callback, so only one fix is handled
                // per request.
                LocationUtil.unregisterListener(this);
                // Codes 62, 63, 167, 0, 67 and 68 show a toast and leave locatedCity unset. Any
                // other code with an empty city is ignored without a message.
                int locType = location.getLocType();
                // 定位失败的类型
                if (locType == 62
                        || locType == 63
                        || locType == 167
                        || locType == 0
                        || locType == 67
                        || locType == 68) {
                    CustomToast.show(CityActivity.this, "获取位置失败，请检查设置");
                } else if (!TextUtils.isEmpty(location.getCity())) {
                    locatedCity = location.getCity().replace("市", "");
                    // If groups are not built yet, loadCities applies the located city when its
                    // response arrives.
                    if (cityGroups.size() > 0) {
                        selectLocatedCity();
                        hideProgress();
                        // Only row 0 is refreshed, because selectLocatedCity changes only the
                        // first group.
                        cityList.getAdapter().notifyItemChanged(0);
                    }
                }
            }
        });
    }

    private void loadCities() {
        HttpClient.getInstance().get(ApiUrls.cityListUrl, null, new ListCallback<MiniCity>(MiniCity.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                // Any request failure closes the picker without setting a result.
                finish();
            }

            @Override
            public void onSuccess(List<MiniCity> list) {
                if (list != null) {
                    // cities is cleared before the refill, while cityGroups is only appended to.
                    cities.clear();
                    cities.addAll(list);
                    cityGroups.addAll(CityManager.groupCities(cities, showNationWide));
                    if (!TextUtils.isEmpty(locatedCity)) {
                        selectLocatedCity();
                    }
                    cityList.getAdapter().notifyDataSetChanged();
                    hideProgress();
                }
            }
        });
    }

    private void selectLocatedCity() {
        MiniCity activeCity = null;
        for (MiniCity city : cities) {
            // Exact string match against the located name after 市 is stripped. The first match
            // wins, and no match leaves the groups unchanged.
            if (city.getCity().equals(locatedCity)) {
                activeCity = city;
                break;
            }
        }

        if (activeCity != null) {
            // Requires cityGroups to be non-empty, or get(0) throws.
            cityGroups.get(0).getCities().add(activeCity);
        }
    }

    /**
     * Linear scan that returns the first group whose getIndex equals index, or -1. For example, if
     * the group at list position 3 carries the reported index, 3 is returned and used as the
     * scroll position.
     */
    private int findGroupPosition(int index) {// 获取索引对应的分组位置
        int position = -1;
        for (int i = 0; i < cityGroups.size(); i++) {
            CityGroup group = cityGroups.get(i);
            if (index == group.getIndex()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Each adapter row is a whole CityGroup drawn by a CityGroupView, and the view type depends on
     * position alone.
     */
    public class CityAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindGroupViewHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGroupViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return cityGroups.size();
        }

        /**
         * getItemViewType only yields types 1 and 2, so the null default is not reached by this
         * adapter.
         */
        public ItemViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_city_group_item_header, parent, false), viewType);
                case 2:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.activity_city_group_item, parent, false), viewType);
                default:
                    return null;
            }
        }

        public void bindGroupViewHolder(ItemViewHolder holder, int position) {
            CityGroupView groupView = holder.getView(R.id.city_group);
            final CityGroup cityGroup = cityGroups.get(position);
            // selectedCity is passed so the group view can mark the current choice.
            groupView.bindGroup(cityGroup, holder.position, selectedCity);
            groupView.setOnCitySelectListener(new CityGroupView.OnCitySelectListener() {
                @Override
                public void onCitySelected(final MiniCity city) {
                    // The list is redrawn with the new selection. Posting to the RecyclerView
                    // defers setResult and finish until after this callback returns.
                    selectedCity = city.getCity();
                    cityList.getAdapter().notifyDataSetChanged();
                    cityList.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("city", city);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        }

        /**
         * Rows 0 and 1 use activity_city_group_item_header, so the located city added to group 0
         * appears in a header row.
         */
        @Override
        public int getItemViewType(int position) {
            // 前两项为头部类型 1，其余为普通类型 2
            switch (position) {
                case 0:
                case 1:
                    return 1;
                default:
                    return 2;
            }
        }
    }
}
