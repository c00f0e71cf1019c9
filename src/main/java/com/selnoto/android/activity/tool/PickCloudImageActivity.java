/*
 * Shows the user's cloud images, fetched from "/cloudImage", in a three-column grid whose first
 * cell is a full-width description header. The mode depends on whether the launching intent
 * carries "maxCount". In pick mode, taps toggle images in selectedImages up to selectLimit and the
 * finish menu item shows the count. Finishing returns the list under "imageList" with RESULT_OK,
 * while the local-album button returns RESULT_LOCAL_ALBUM instead. In browse mode, taps open
 * ImageDetailActivity. The adapter reads the shared cloudImages and selectedImages lists directly
 * and offsets every position by one for the header.
 */
package com.selnoto.android.activity.tool;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.http.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniCloudImage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PickCloudImageActivity extends BaseActivity3 {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.ll_empty)
    View emptyView;
    @BindView(R.id.btn_to_local)
    Button localAlbum;

    /**
     * Result code sent when the user picks the local album instead; it differs from RESULT_OK (-1)
     * and RESULT_CANCELED (0), so callers can tell the three outcomes apart.
     */
    public static final int RESULT_LOCAL_ALBUM = -5;

    /**
     * Backing list for the grid; the adapter holds this same instance, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<MiniCloudImage> cloudImages;
    /**
     * The concrete ArrayList type lets it be put into the result intent as a Serializable extra.
     */
    private ArrayList<MiniCloudImage> selectedImages;

    // true when started without "maxCount": images are only viewed, not picked
    private boolean browseOnly;

    /**
     * Maximum number of selectable images; it is read from the intent only in pick mode, so it
     * stays 0 while browsing, where no click reaches the limit check.
     */
    private int selectLimit;

    /**
     * Opens single-image pick mode: maxCount is fixed at 1 and no prior selection is passed.
     */
    public static void startPickForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, PickCloudImageActivity.class);
        intent.putExtra("maxCount", 1);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Pick mode with a caller-chosen limit; a non-null selection is preloaded into selectedImages
     * and appears checked for fetched images that are equal to its items.
     */
    public static void startPickForResultWithSelection(Activity context, int maxCount, @Nullable ArrayList<MiniCloudImage> selection, int requestCode) {
        Intent intent = new Intent(context, PickCloudImageActivity.class);
        intent.putExtra("maxCount", maxCount);
        if (selection != null)
            intent.putExtra("selectImageUriList", selection);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds no extras, so the activity opens in browse-only mode with the local-album button
     * hidden.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PickCloudImageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_cloud_image);
        setTitle("云相册");
        // initViews must run before loadCloudImages, because the network callback writes into
        // cloudImages and the adapter that initViews creates.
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

        // Runs again after each invalidateOptionsMenu call from the adapter; for example, two
        // selected images give the title "完成(2)". In browse mode selectedImages stays empty, so
        // the item is always hidden there.
        if (selectedImages.isEmpty()) {
            menu.findItem(R.id.menu_finish).setVisible(false);
        }
        else {
            menu.findItem(R.id.menu_finish).setVisible(true);
            menu.findItem(R.id.menu_finish).setTitle(String.format("完成(%d)", selectedImages.size()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;
        switch (item.getItemId()) {
            case R.id.menu_finish:
                // With nothing selected, the click is not handled here and falls through to the
                // base class below.
                if (!selectedImages.isEmpty()) {
                    Intent data = new Intent();
                    data.putExtra("imageList", selectedImages);
                    setResult(RESULT_OK, data);
                    finish();
                    success = true;
                }
                break;
        }
        // Items other than the finish action, and finish with an empty selection, are passed to
        // the base class.
        if (!success) success = super.onOptionsItemSelected(item);
        return success;
    }

    private void initViews() {
        selectedImages = new ArrayList<>();
        cloudImages = new ArrayList<>();

        if (getIntent().hasExtra("maxCount")) {
            browseOnly = false;
            // The preselected images are copied into the list, not kept as the extra's own
            // collection object.
            if (getIntent().hasExtra("selectImageUriList"))
                selectedImages.addAll((Collection<MiniCloudImage>) getIntent().getSerializableExtra("selectImageUriList"));
            selectLimit = getIntent().getIntExtra("maxCount", 1);
        }
        else
            browseOnly = true;

        if (browseOnly)
            localAlbum.setVisibility(View.GONE);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A span of 3 out of 3 makes the header at position 0 fill a whole row, while each
                // image takes one column.
                return position == 0 ? 3 : 1;
            }
        });
        recycler.setLayoutManager(layoutManager);
        // The adapter captures cloudImages here, so that list must already exist.
        recycler.setAdapter(new CloudImageAdapter());
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.addItemDecoration(new ItemDecoration(this).setSpacing(5));
    }

    private void loadCloudImages() {
        showLoadingPB();
        ApiClient.request("/cloudImage", null, new ListCallback<MiniCloudImage>(MiniCloudImage.class) {
            @Override
            public void onFailure() {
                // On failure only the progress indicator is removed; the grid and the empty view
                // keep their current visibility.
                hideLoadingPB();
            }

            @Override
            public void onSuccess(List<MiniCloudImage> data) {
                // Cleared first so that a reload returning nothing does not leave old images in
                // the list.
                cloudImages.clear();
                if (data == null || data.isEmpty()) {
                    recycler.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                else {
                    cloudImages.addAll(data);
                    recycler.getAdapter().notifyDataSetChanged();
                    recycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                hideLoadingPB();
            }
        });
    }

    /**
     * Handles only the local-album button, which ends the activity with RESULT_LOCAL_ALBUM and no
     * result data; other ids are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_to_local:
                setResult(RESULT_LOCAL_ALBUM);
                finish();
                break;
        }
    }

    private class CloudImageAdapter extends BaseRecyclerAdapter {

        private final int TYPE_NORMAL = 0;
        private final int TYPE_DESCRIPTION = 1;

        public CloudImageAdapter() {
            super(PickCloudImageActivity.this, cloudImages);
        }

        @Override
        public int getItemCount() {
            // One extra row is added for the description header, so an empty list still reports
            // one item.
            return cloudImages.size() + 1;
        }

        @Nullable
        @Override
        public Object getItem(int position) {
            return getImage(position);
        }

        // position 0 is the description header
        @Nullable
        public MiniCloudImage getImage(int position) {
            // Maps an adapter position to a list index, so position 3 reads cloudImages.get(2).
            // The null returned for the header is what resolveItemType and handleItemClick rely
            // on.
            return position == 0 ? null : cloudImages.get(position - 1);
        }

        @Override
        protected int resolveItemType(Object object, int position) {
            MiniCloudImage cloudImage = (MiniCloudImage) object;
            // A null item, which getImage yields only for position 0, marks the header.
            return cloudImage == null ? TYPE_DESCRIPTION : TYPE_NORMAL;
        }

        @Override
        public int getLayoutRes(int i) {
            // An unknown view type leaves 0, which is not a valid layout id.
            int layoutRes = 0;
            switch (i) {
                case TYPE_NORMAL:
                    layoutRes = R.layout.activity_pick_cloud_image_item_normal;
                    break;
                case TYPE_DESCRIPTION:
                    layoutRes = R.layout.activity_pick_cloud_image_item_description;
                    break;
            }
            return layoutRes;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, Object object, int position) {
            MiniCloudImage cloudImage = (MiniCloudImage) object;
            switch (holder.viewType) {
                case TYPE_NORMAL:
                    holder.setImageUrl(R.id.iv_image, cloudImage.getUrl());

                    ImageView iv_select = holder.getImageView(R.id.iv_select);
                    // In browse mode the check icon keeps whatever visibility the item layout
                    // declares.
                    if (!browseOnly) {
                        iv_select.setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.iv_select).setImageResource(selectedImages.contains(cloudImage) ? R.drawable.check_yes_pink : R.drawable.check_no);
                    }
                    break;
                case TYPE_DESCRIPTION:
                    break;
            }
        }

        @Override
        protected void handleItemClick(AdapterViewHolder holder, Object object, int position) {
            // Taps on the header carry a null item and do nothing.
            if (object == null)
                return;
            // Browse mode opens the detail viewer over the full list and subtracts one from the
            // position to skip the header.
            if  (browseOnly)
                ImageDetailActivity.startWithCloudImages(PickCloudImageActivity.this, cloudImages, position - 1);
            else {
                MiniCloudImage cloudImage = (MiniCloudImage) object;
                // Membership uses MiniCloudImage equality, so a tap toggles: a selected image is
                // removed, and another is added only while the selection is below selectLimit. For
                // example, with a limit of 3 and 3 already selected, tapping a fourth image shows
                // the limit toast instead. Each change refreshes the menu count through
                // invalidateOptionsMenu.
                if (selectedImages.contains(cloudImage)) {
                    selectedImages.remove(cloudImage);
                    // Only this holder's icon is updated instead of notifying the adapter, so no
                    // other cells rebind.
                    holder.getImageView(R.id.iv_select).setImageResource(R.drawable.check_no);
                    invalidateOptionsMenu();
                }
                else if (selectedImages.size() < selectLimit) {
                    selectedImages.add(cloudImage);
                    holder.getImageView(R.id.iv_select).setImageResource(R.drawable.check_yes_pink);
                    invalidateOptionsMenu();
                }
                else {
                    ToastUtil.show(PickCloudImageActivity.this, String.format("最多只能选择%d张照片", selectLimit));
                }
            }
        }
    }
}
