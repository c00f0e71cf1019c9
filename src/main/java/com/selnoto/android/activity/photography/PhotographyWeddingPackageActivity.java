/*
 * Lets the user pick a wedding package and returns it to the calling screen. start launches this
 * screen for a result and passes the previously chosen package along. onCreate uses a bare
 * RecyclerView as the whole content view and loads the package list from the server, closing the
 * screen if the load fails. Each row shows a cover, the name, the price, the item count and a
 * select control. Tapping the select control returns that package under "photoWeddingPackage" and
 * finishes, while tapping elsewhere on the row opens the package's detail screen.
 */
package com.selnoto.android.activity.photography;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniPhotoWeddingPackage;

import java.util.ArrayList;
import java.util.List;

public class PhotographyWeddingPackageActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private MiniPhotoWeddingPackage lastSelected;
    private List<MiniPhotoWeddingPackage> packages;

    /**
     * The caller gets the choice back in onActivityResult under requestCode.
     * lastSelectWeddingPackage may be null when nothing was chosen before.
     */
    public static void start(Activity activity, MiniPhotoWeddingPackage lastSelectWeddingPackage, int requestCode) {
        Intent intent = new Intent(activity, PhotographyWeddingPackageActivity.class);
        intent.putExtra("lastSelectWeddingPackage", lastSelectWeddingPackage);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        initViews();
        loadPackages();
    }

    private void initViews() {
        setTitle("选择婚件包");
        this.packages = new ArrayList<>();
        // A null value here means no row starts out selected.
        this.lastSelected = (MiniPhotoWeddingPackage) this.getIntent().getSerializableExtra("lastSelectWeddingPackage");

        recyclerView.setBackgroundResource(R.color.background);
        // The adapter is given the same packages list that loadPackages later clears and refills,
        // so notifyDataSetChanged is enough to show new data.
        recyclerView.setAdapter(new WeddingPackageAdapter(this, packages));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ItemDividerDecoration(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadPackages() {
        this.showProgress();
        ApiClient.request("/photoWeddingPackage/list", (RequestParams) null, new ListCallback<MiniPhotoWeddingPackage>(MiniPhotoWeddingPackage.class) {
            @Override
            public void onFailure() {
                finish();
            }

            @Override
            public void onSuccess(List<MiniPhotoWeddingPackage> list) {
                packages.clear();
                // A null list from the server leaves the screen empty instead of failing.
                if (list != null) {
                    packages.addAll(list);
                }
                hideProgress();
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private class WeddingPackageAdapter extends BaseRecyclerAdapter<MiniPhotoWeddingPackage> {

        final int viewTypeItem = 0;
        final int viewTypeDetail = 1;

        public WeddingPackageAdapter(Context context, List<MiniPhotoWeddingPackage> items) {
            super(context, items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getLayoutId(int position) {
            return R.layout.activity_photography_wedding_package_item;
        }

        @Override
        protected long getStableId(MiniPhotoWeddingPackage item, int position) {
            return getPackageItemId(item, position);
        }

        protected long getPackageItemId(final MiniPhotoWeddingPackage item, int position) {
            return item.getId();
        }

        @Override
        public int getItemType(MiniPhotoWeddingPackage item, int position) {
            return getPackageViewType(item, position);
        }

        /**
         * Always returns viewTypeItem, so bindItem only ever takes its first case.
         */
        public int getPackageViewType(final MiniPhotoWeddingPackage item, int position) {
            return viewTypeItem;
        }

        public void onBindItem(ItemViewHolder holder, MiniPhotoWeddingPackage item, int position) {
            bindItem(holder, item, position);
        }

        public void bindItem(ItemViewHolder holder, final MiniPhotoWeddingPackage item, int position) {
            switch (holder.viewType) {
                case viewTypeItem:
                    // Packages without items fall back to the default cover
                    if (item.getPhotoWeddingItemPackageList().isEmpty()) {
                        holder.getImageView(R.id.photography_wedding_package_item_image).setImageResource(R.drawable.photography_package_wedding_package_cover);
                    } else {
                        holder.getStyledTextView(R.id.photography_wedding_package_item_image).setImageUrl(item.getPhotoWeddingItemPackageList().get(0).getPhotoWeddingItem().getWeddingItemImgFileName());
                    }
                    holder.setText(R.id.photography_wedding_package_item_name, item.getName());
                    holder.setText(R.id.photography_wedding_package_item_price, "￥" + item.getPrice());
                    // The item count is the size of the package's item list followed by a unit
                    // suffix.
                    holder.setText(R.id.photography_wedding_package_item_count, item.getPhotoWeddingItemPackageList().size() + "件套");
                    // Rows are matched to the earlier choice by id rather than by object identity,
                    // since the passed-in package is a deserialized copy.
                    holder.getView(R.id.photography_wedding_package_item_select).setSelected(lastSelected != null && lastSelected.getId() == item.getId());
                    holder.getView(R.id.photography_wedding_package_item_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Selecting a row returns immediately. The package goes back
                            // serialized under "photoWeddingPackage" with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("photoWeddingPackage", item);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    break;
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniPhotoWeddingPackage item, int position) {
            openDetail(holder, item, position);
        }

        /**
         * The detail screen gets the package under the same "photoWeddingPackage" key and is
         * started without waiting for a result.
         */
        protected void openDetail(ItemViewHolder holder, MiniPhotoWeddingPackage item, int position) {
            Intent intent = new Intent(PhotographyWeddingPackageActivity.this, PhotographyWeddingPackageDetailActivity.class);
            intent.putExtra("photoWeddingPackage", item);
            startActivity(intent);
        }
    }

}
