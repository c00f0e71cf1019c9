/*
 * Shows a paged list of photo packages fetched from "/photoPackage/list", under a fixed title.
 * start launches the screen with an int extra. onCreate sets the layout, configures the recycler
 * view's request, adapter and data callback, and then starts the first load. The callback keeps
 * the list that backs the adapter in step with each page the recycler view fetches.
 */
package com.selnoto.android.ui.photography;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.prireno.R;
import com.selnoto.android.component.PhotographyPackageAdapter;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.AutoRefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniPhotoPackage;

import java.util.ArrayList;
import java.util.List;

public class PhotographyPackageActivity extends ToolbarActivity {

    private AutoRefreshRecyclerView<MiniPhotoPackage> recyclerView;
    private List<MiniPhotoPackage> packages;

    /**
     * Builds an explicit intent that carries tabPosition as an int extra under the key
     * "tabPosition".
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
        // Must run before startRefresh, which depends on the request path and the data callback
        // configured there.
        setupRecycler();
        recyclerView.startRefresh();
    }

    private void setupRecycler() {
        // This list is the same instance the adapter receives; the callbacks below change it in
        // place rather than replacing it.
        packages = new ArrayList<>();
        recyclerView = (AutoRefreshRecyclerView) findView(R.id.photography_main_package_recycler);
        // Converts 20dp to pixels for this screen's density; the result is used as equal left and
        // right padding.
        int margin = com.dalnelix.lib.random.DensityUtil.dpToPx((Context) this, 20.0F);
        recyclerView.setRefreshEnable(false);
        recyclerView.setPadding(margin, 0, margin, 0);
        recyclerView.setAdapter(new PhotographyPackageAdapter(this, packages));
        recyclerView.setEmptyView(R.layout.fragment_photography_main_package_empty);
        recyclerView.addItemDecoration(new DefaultItemDecoration(this)
                .setSpacingChain(10));
        // "page" is passed with the path; no extra parameters are supplied, and results are mapped
        // to MiniPhotoPackage.
        recyclerView.setupRequest("/photoPackage/list", "page", null, MiniPhotoPackage.class);
        recyclerView.setGetDataHandler(new AutoRefreshRecyclerView.DataCallback<MiniPhotoPackage>() {
            @Override
            public void onDataLoaded(List<MiniPhotoPackage> data) {
                // A first-page load replaces the whole list, so a reload does not duplicate
                // earlier items.
                packages.clear();
                packages.addAll(data);
            }

            @Override
            public void onMoreDataLoaded(List<MiniPhotoPackage> data) {
                // Later pages are appended after the items already shown.
                packages.addAll(data);
            }
        });
    }

}
