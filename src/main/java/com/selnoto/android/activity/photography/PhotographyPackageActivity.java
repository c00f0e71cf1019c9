/*
 * Shows a paged list of photography packages fetched from the /photoPackage/list endpoint.
 * onCreate inflates the layout, records a browse event, configures the recycler in setupRecycler,
 * then triggers the first load with callRefresh. The get-data handler copies each page into
 * packages, the same list the adapter was given. A refresh replaces its contents and a load-more
 * appends to them.
 */
package com.selnoto.android.activity.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.component.PhotographyPackageAdapter;
import com.selnoto.android.ui.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

import java.util.ArrayList;
import java.util.List;

public class PhotographyPackageActivity extends BaseActivity3 {

    private AutoRefreshRecyclerView<MiniPhotoPackage> packageRecycler;
    private List<MiniPhotoPackage> packages;

    /**
     * Launches the screen from any Context, passing tabPosition as an int extra.
     */
    public static void start(Context context, int tabPosition) {
        Intent intent = new Intent(context, PhotographyPackageActivity.class);
        intent.putExtra("tabPosition", tabPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_photography_main_package);
        setTitle("最新套餐");

        EventTracker.onEvent(this, "浏览套餐列表");

        setupRecycler();
        // Must come after setupRecycler, which sets the endpoint and handler this load depends on.
        packageRecycler.callRefresh();
    }

    private void setupRecycler() {
        packages = new ArrayList<>();
        packageRecycler = $(R.id.photography_main_package_recycler);
        // 20 dp converted to pixels for the current screen density, used as both left and right
        // padding.
        int padding = DensityUtil.dp2px(this, 20.0F);
        // Pull-to-refresh is switched off; the list still loads through the explicit callRefresh
        // in onCreate.
        packageRecycler.setRefreshEnable(false);
        packageRecycler.setPadding(padding, 0, padding, 0);
        packageRecycler.setAdapter(new PhotographyPackageAdapter(this, packages));
        packageRecycler.setEmptyView(R.layout.fragment_photography_main_package_empty);
        packageRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));
        // Pages are requested from /photoPackage/list with the page number sent as "page", and
        // replies are parsed into MiniPhotoPackage items.
        packageRecycler.setup("/photoPackage/list", "page", null, MiniPhotoPackage.class);
        packageRecycler.setGetDataHandler(new AutoRefreshRecyclerView.GetDataHandler<MiniPhotoPackage>() {
            @Override
            public void onRefreshed(List<MiniPhotoPackage> data) {
                // Clearing first keeps a reload from duplicating packages already shown.
                packages.clear();
                packages.addAll(data);
            }

            @Override
            public void onLoadedMore(List<MiniPhotoPackage> data) {
                packages.addAll(data);
            }
        });
    }
}
