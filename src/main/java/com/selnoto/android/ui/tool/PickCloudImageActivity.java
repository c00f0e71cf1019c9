/*
 * Shows the user's cloud images, fetched from the server, in a three-column grid under a
 * full-width header, and either just browses them or lets the user pick some up to a limit.
 * Launching with a "maxCount" extra turns on picking, and the chosen list goes back under
 * "imageList" with RESULT_OK through the finish menu item. The local-album button instead finishes
 * with RESULT_LOCAL_ALBUM. Without that extra, tapping an image opens a detail view. The adapter
 * and the options menu share selectedImages, and each selection change calls invalidateOptionsMenu
 * so the finish item's count is redrawn. initViews runs before loadCloudImages because it creates
 * the lists that the load callback fills.
 */
package com.selnoto.android.ui.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniCloudImage;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PickCloudImageActivity extends ToolbarActivity {

    /**
     * A negative code, so it differs from RESULT_OK (-1) and RESULT_CANCELED (0) in the caller's
     * onActivityResult.
     */
    public static final int RESULT_LOCAL_ALBUM = -5;


    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.ll_empty)
    View emptyView;

    @BindView(R.id.btn_to_local)
    Button localAlbum;

    /**
     * Kept as an ArrayList because it travels through the intent as a Serializable extra, both in
     * and out.
     */
    private ArrayList<MiniCloudImage> selectedImages;
    /**
     * The adapter receives this same list instance, so loads clear and refill it in place rather
     * than reassigning it.
     */
    private List<MiniCloudImage> cloudImages;
    private boolean browseOnly;
    /**
     * Only set in picking mode; browsing never reads it.
     */
    private int maxCount;


    /**
     * With a limit of 1, another image can be picked only after the current one is deselected;
     * until then a tap shows the limit toast.
     */
    public static void launchSingle(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PickCloudImageActivity.class);
        intent.putExtra("maxCount", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Images in the given list start out checked, matched against server items through
     * MiniCloudImage equality.
     */
    public static void launchMultiple(Activity activity, int maxCount, @Nullable ArrayList<MiniCloudImage> selectImageUriList, int requestCode) {
        Intent intent = new Intent(activity, PickCloudImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        if (selectImageUriList != null) {
            intent.putExtra("selectImageUriList", selectImageUriList);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No "maxCount" extra, so the activity opens in browse mode and returns no result.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PickCloudImageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_cloud_image);
        setTitle("云相册");
        initViews();
        loadCloudImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_finish, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With nothing selected the finish item is hidden; with 2 selected it shows with "(2)" in
        // its title.
        if (selectedImages.isEmpty()) {
            menu.findItem(R.id.menu_finish).setVisible(false);
        } else {
            menu.findItem(R.id.menu_finish).setVisible(true);
            menu.findItem(R.id.menu_finish).setTitle(String.format("完成(%d)", selectedImages.size()));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The emptiness check keeps an empty list from being returned even if the item is somehow
        // triggered while hidden.
        if (item.getItemId() == R.id.menu_finish && !selectedImages.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("imageList", selectedImages);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        selectedImages = new ArrayList<>();
        cloudImages = new ArrayList<>();

        // Without "maxCount" the activity only browses the cloud album
        if (getIntent().hasExtra("maxCount")) {
            browseOnly = false;
            if (getIntent().hasExtra("selectImageUriList")) {
                // Unchecked cast of the Serializable extra written by launchMultiple.
                selectedImages.addAll((Collection<? extends MiniCloudImage>) getIntent().getSerializableExtra("selectImageUriList"));
            }
            // The default of 1 applies only if the extra holds no int.
            maxCount = getIntent().getIntExtra("maxCount", 1);
        } else {
            browseOnly = true;
        }

        if (browseOnly) {
            localAlbum.setVisibility(View.GONE);
        }

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the description header and spans all 3 columns; every image takes
                // one column.
                return position == 0 ? 3 : 1;
            }
        });
        recycler.setLayoutManager(manager);
        recycler.setAdapter(new CloudImageAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(5));
    }

    private void loadCloudImages() {
        showProgress();
        // On failure only the progress indicator is hidden, so the grid and empty view stay as
        // they were.
        HttpClient.getInstance().get(ApiUrls.cloudImageUrl, new ListCallback<MiniCloudImage>(MiniCloudImage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(List<MiniCloudImage> cloudImages) {
                // Clearing first stops repeated loads from duplicating items; it also empties the
                // shared adapter list before the empty-state check.
                PickCloudImageActivity.this.cloudImages.clear();
                // A null or empty response swaps the grid for the empty view.
                if (cloudImages == null || cloudImages.isEmpty()) {
                    recycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    PickCloudImageActivity.this.cloudImages.addAll(cloudImages);
                    recycler.getAdapter().notifyDataSetChanged();
                    recycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                hideProgress();
            }
        });
    }

    /**
     * Finishes with RESULT_LOCAL_ALBUM and no data intent; no selection is returned.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btn_to_local) {
            setResult(RESULT_LOCAL_ALBUM);
            finish();
        }
    }

    private class CloudImageAdapter extends BaseRecyclerAdapter<MiniCloudImage> {

        /**
         * Both constants are final with constant initializers, which lets getLayoutId use them as
         * switch case labels.
         */
        private final int normalViewType = 0;
        private final int descriptionViewType = 1;

        public CloudImageAdapter() {
            super(PickCloudImageActivity.this, cloudImages);
        }

        // One extra item at position 0 for the description header
        @Override
        public int getItemCount() {
            // For example, 7 images give 8 items: the header plus positions 1 to 7.
            return cloudImages.size() + 1;
        }

        @Nullable
        @Override
        public MiniCloudImage getItem(int position) {
            // The null at position 0 is what getItemType uses to pick the description layout.
            return position == 0 ? null : cloudImages.get(position - 1);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniCloudImage miniCloudImage, int position) {
            // Only normal items are bound, so the description item never gets a null URL.
            if (holder.viewType == normalViewType) {
                holder.setStyledLabel(R.id.iv_image, miniCloudImage.getUrl());
                ImageView selectView = holder.getImageView(R.id.iv_select);
                if (!browseOnly) {
                    selectView.setVisibility(View.VISIBLE);
                    // The check icon is recomputed on every bind, so recycled views show the
                    // current selection state.
                    holder.getImageView(R.id.iv_select).setImageResource(selectedImages.contains(miniCloudImage) ? R.drawable.check_yes_pink : R.drawable.check_no);
                }
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniCloudImage miniCloudImage, int position) {
            // Taps on the header carry a null item and are ignored.
            if (miniCloudImage == null) {
                return;
            }
            if (browseOnly) {
                // position - 1 turns the adapter position back into a list index; tapping position
                // 4 opens the image at index 3.
                ImageDetailActivity.startWithCloudImages(PickCloudImageActivity.this, cloudImages, position - 1);
            } else {
                // A tap toggles selection. Removal is always allowed; adding is refused once the
                // limit is reached.
                if (selectedImages.contains(miniCloudImage)) {
                    selectedImages.remove(miniCloudImage);
                    holder.getImageView(R.id.iv_select).setImageResource(R.drawable.check_no);
                    invalidateOptionsMenu();
                } else {
                    // With maxCount 3 and 3 already selected, the tap only shows the limit toast
                    // and nothing changes.
                    if (selectedImages.size() < maxCount) {
                        selectedImages.add(miniCloudImage);
                        holder.getImageView(R.id.iv_select).setImageResource(R.drawable.check_yes_pink);
                        invalidateOptionsMenu();
                    } else {
                        CustomToast.show(PickCloudImageActivity.this, String.format("最多只能选择%d张照片", maxCount));
                    }
                }
            }
        }

        @Override
        public int getLayoutId(int viewType) {
            switch (viewType) {
                case normalViewType:
                    return R.layout.activity_pick_cloud_image_item_normal;
                case descriptionViewType:
                    return R.layout.activity_pick_cloud_image_item_description;
            }
            // Unreachable for the two view types that getItemType produces.
            return 0;
        }

        @Override
        protected int getItemType(MiniCloudImage miniCloudImage, int position) {
            if (miniCloudImage == null) {
                return descriptionViewType;
            }
            return normalViewType;
        }

    }

}
