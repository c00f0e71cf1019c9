/*
 * Shows an order's chosen photos in a three-column grid, where the user marks or unmarks each one,
 * filters the grid by how many wedding items use each photo, and submits the difference. The
 * caller passes the current selection through start; loadPhotos then fills allImages, and
 * displayedImages is rebuilt from it for each filter. Marking never edits originalImages; each
 * change goes into addedImages or removedImages, so the live count is always original plus added
 * minus removed. submitChanges posts one delete form per removed photo and one add form per added
 * photo, then returns both lists to the caller and finishes.
 */
package com.selnoto.android.ui.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.model.PhotoImageWeddingItemPackageForms;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PhotoFilterPopup;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.android.widget.dialog.PhotoDetailDialog;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 管理已选照片，含照片过滤功能
 */
public class SelectedPhotoActivity extends BaseActivity {

    /**
     * Every photo fetched from the server; filters read it but never change it, so displayedImages
     * can be rebuilt from it at any time.
     */
    private List<MiniPhotoImage> allImages;
    /**
     * The subset the grid shows, in grid order; adapter positions index into this list, not into
     * allImages.
     */
    private List<MiniPhotoImage> displayedImages;
    /**
     * The selection the caller had before this screen opened; it is only read here.
     */
    private List<MiniPhotoImage> originalImages;
    /**
     * Photos marked during this session that were not in the starting selection; it never holds a
     * photo that is also in removedImages, because the mark handler always undoes one list before
     * it writes to the other.
     */
    private List<MiniPhotoImage> addedImages;
    private List<MiniPhotoImage> removedImages;

    private int weddingItemPackageId;
    private int orderId;
    private MiniPhotoWeddingItem.WeddingItemType weddingItemType;
    private int addType;
    private int maxCount;

    private RecyclerView recyclerView;
    private RelativeLayout containerLayout;
    private RelativeLayout optionsArea;
    private SwitchCompat showUsedCountSwitch;
    private ImageView arrowImage;

    private TextView markCountText;

    private CircleProgressBar progressBar;

    private int selectedFilterId;

    private PhotoFilterPopup filterPopup;

    private SharedPreferences preferences;

    /**
     * Every extra key written here must match the key initViews reads, including its exact
     * spelling. The image list is cast to ArrayList so it can go in as a Serializable extra, so
     * callers must pass an ArrayList.
     */
    public static void start(Activity activity, int weddingItemPackageId, int orderId, MiniPhotoWeddingItem.WeddingItemType weddingItemType, List<MiniPhotoImage> originalImages, int addType, int maxCount, int requestCode) {
        Intent intent = new Intent(activity, SelectedPhotoActivity.class);
        intent.putExtra("weddingitemPackageId", weddingItemPackageId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("weddingItemType", weddingItemType);
        intent.putExtra("addType", addType);
        intent.putExtra("photoImages", (ArrayList) originalImages);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_photo);
        initViews();
        // The grid starts empty behind the progress bar until the request in loadPhotos comes
        // back.
        loadPhotos();
    }

    private void initViews() {
        // Every missing int extra falls back to -1; with a maxCount of -1 the limit check in the
        // mark handler rejects every new selection.
        weddingItemPackageId = getIntent().getIntExtra("weddingitemPackageId", -1);
        orderId = getIntent().getIntExtra("orderId", -1);
        weddingItemType = (MiniPhotoWeddingItem.WeddingItemType) getIntent().getSerializableExtra("weddingItemType");
        originalImages = (List<MiniPhotoImage>) getIntent().getSerializableExtra("photoImages");
        addType = getIntent().getIntExtra("addType", -1);
        maxCount = getIntent().getIntExtra("maxCount", -1);

        allImages = new ArrayList<>();
        addedImages = new ArrayList<>();
        removedImages = new ArrayList<>();
        displayedImages = new ArrayList<>();
        // The filter starts on "all", which matches how loadPhotos copies every photo into
        // displayedImages, so tapping "all" first does nothing.
        selectedFilterId = R.id.tv_all;

        recyclerView = (RecyclerView) findView(R.id.rv_selected_photo);
        arrowImage = (ImageView) findView(R.id.iv_arrow);
        showUsedCountSwitch = (SwitchCompat) findView(R.id.sc_show_photo_used_count);
        containerLayout = (RelativeLayout) findView(R.id.fl_container);
        optionsArea = (RelativeLayout) findView(R.id.rl_options_area);

        progressBar = (CircleProgressBar) findView(R.id.progress_bar);

        preferences = getSharedPreferences("select_behavior", Context.MODE_PRIVATE);
        // The saved switch state is restored before the listener is attached, so restoring it
        // neither redraws the grid nor writes the preference again.
        showUsedCountSwitch.setChecked(preferences.getBoolean("showMatchedCount", false));

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);
        ColorTransitionDrawable transitionDrawable = new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.text_black_joke));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(transitionDrawable);
        getSupportActionBar().setHomeButtonEnabled(true);
        markCountText = (TextView) toolbar.findViewById(R.id.tv_mark_count);
        // The badge starts at the size of the starting selection; later updates add the added
        // count and subtract the removed count.
        markCountText.setText("" + originalImages.size());

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new SelectedPhotoAdapter());

        showUsedCountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Rebinding every visible row lets bindHolder show or hide each usage-count label
                // to match the new switch state.
                recyclerView.getAdapter().notifyItemRangeChanged(0, displayedImages.size());
                preferences.edit().putBoolean("showMatchedCount", isChecked).apply();
            }
        });

    }

    /**
     * The request filters by followOrderId, and the results are appended, not replaced, so this
     * must run only once per activity, as onCreate does.
     */
    private void loadPhotos() {
        Map<String, String> params = new HashMap<>();
        params.put("followOrderId", String.valueOf(orderId));

        HttpClient.getInstance().get(ApiUrls.photoImageListChosenUrl, params, new ListCallback<MiniPhotoImage>(MiniPhotoImage.class) {
            @Override
            public void onSuccess(List<MiniPhotoImage> objectList) {
                allImages.addAll(objectList);
                // All fetched photos are copied into the grid list because the filter is still
                // "all" at load time.
                displayedImages.addAll(allImages);
                progressBar.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                progressBar.setVisibility(View.GONE);
                CustomToast.show(SelectedPhotoActivity.this, "加载失败");
            }
        });
    }

    /**
     * Handles the confirm button and the filter toggle, both matched by view id.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                submitChanges();
                break;
            case R.id.ll_show_filter:
                // The popup is built once on first use and then reused, so its item listener and
                // dismiss listener are set only once.
                if (filterPopup == null) {
                    filterPopup = new PhotoFilterPopup(this, containerLayout, optionsArea.getHeight(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.tv_all:
                                    // Tapping the filter that is already active is ignored, which
                                    // avoids clearing and rebuilding the same list.
                                    if (selectedFilterId != view.getId()) {
                                        selectedFilterId = view.getId();
                                        displayedImages.clear();
                                        displayedImages.addAll(allImages);
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.tv_not_added:
                                    if (selectedFilterId != view.getId()) {
                                        selectedFilterId = view.getId();
                                        displayedImages.clear();
                                        for (MiniPhotoImage photoImage : allImages) {
                                            // A usage count of zero means "not added"; the "added"
                                            // branch below takes any count above zero, so together
                                            // the two filters split allImages with no overlap.
                                            if (photoImage.getWeddingItemCount() == 0) {
                                                displayedImages.add(photoImage);
                                            }
                                        }
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.tv_added:
                                    if (selectedFilterId != view.getId()) {
                                        selectedFilterId = view.getId();
                                        displayedImages.clear();
                                        for (MiniPhotoImage photoImage : allImages) {
                                            if (photoImage.getWeddingItemCount() > 0) {
                                                displayedImages.add(photoImage);
                                            }
                                        }
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    });
                    filterPopup.setDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Rotating to 360 returns the arrow to how it looked before the popup
                            // opened.
                            arrowImage.animate().rotation(360).start();
                        }
                    });
                }
                // The arrow is flipped each time the popup opens, and the dismiss listener turns
                // it back.
                arrowImage.animate().rotation(180).start();
                filterPopup.show();
                break;
        }
    }

    private void submitChanges() {
        //设置请求参数
        List<PhotoImageWeddingItemPackageForms> packageForms = new ArrayList<>();
        // The album flag is true only for the album item type combined with addType 6; for
        // example, album with addType 3 sends false on every form.
        boolean isAlbumFlag = (weddingItemType == MiniPhotoWeddingItem.WeddingItemType.album && addType == 6);
        // Removals are queued before additions, so the posted list holds every delete form
        // followed by every add form.
        for (MiniPhotoImage removedImage : removedImages) {
            packageForms.add(new PhotoImageWeddingItemPackageForms(removedImage.getId(), weddingItemPackageId, isAlbumFlag, "delete"));
        }
        for (MiniPhotoImage addedImage : addedImages) {
            packageForms.add(new PhotoImageWeddingItemPackageForms(addedImage.getId(), weddingItemPackageId, isAlbumFlag, "add"));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("photoImageWeddingItemPackageForms", packageForms);
        //发送请求
        final boolean finalIsAlbumFlag = isAlbumFlag;
        // Both lists are captured by reference, so the intent is built from their contents at the
        // moment the response arrives.
        HttpClient.getInstance().post(ApiUrls.photoImageWeddingItemPackageUrl, params, null, new JsonCallback<Boolean>(Boolean.class) {
            @Override
            public void onSuccess(Boolean resultObject) {
                // If the server answers false, a toast says so: the screen stays open with the
                // pending changes intact, so the user can submit again.
                if (resultObject) {
                    //设置修改标记
                    if (finalIsAlbumFlag) {
                        for (MiniPhotoImage addedImage : addedImages) {
                            addedImage.setAlbumImage(finalIsAlbumFlag);
                        }
                        for (MiniPhotoImage removedImage : removedImages) {
                            removedImage.setAlbumImage(finalIsAlbumFlag);
                        }
                    }
                    // The caller gets only the difference, as two lists, and must apply it to its
                    // own copy of the selection.
                    Intent intent = new Intent()
                            .putExtra("imagesAdded", (ArrayList) addedImages)
                            .putExtra("imagesRemoved", (ArrayList) removedImages);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                } else {
                    CustomToast.show(SelectedPhotoActivity.this, "提交失败");
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                CustomToast.show(SelectedPhotoActivity.this, "提交失败");
            }
        });
    }

    /**
     * Removal takes priority over addition, and the starting selection is checked last and matched
     * by id. For example, an original photo that was unmarked sits in removedImages, so this
     * returns false before the id loop runs.
     */
    private boolean isPhotoSelected(MiniPhotoImage image) {
        if (removedImages.contains(image))
            return false;
        if (addedImages.contains(image))
            return true;
        for (MiniPhotoImage photoImage : originalImages) {
            if (image.getId() == photoImage.getId())
                return true;
        }
        return false;
    }

    /**
     * Binds rows by position in displayedImages, so any change to that list must be followed by a
     * notify call.
     */
    private class SelectedPhotoAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_selected_photo, parent, false), viewType);
        }

        /**
         * Each bind attaches fresh click listeners that capture this row's photo and its position
         * in displayedImages.
         */
        public void bindHolder(ItemViewHolder holder, final int position) {
            final MiniPhotoImage photo = displayedImages.get(position);
            SelectNetworkDraweeView imageView = (SelectNetworkDraweeView) holder.getView(R.id.iv_selected_photo);
            imageView.setImageUrl(photo.getImageUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog receives the same list objects as this activity, so any selection
                    // changes it makes appear here without copying. Its callback refreshes the
                    // given row and recomputes the badge.
                    new PhotoDetailDialog(SelectedPhotoActivity.this, originalImages, displayedImages, addedImages, removedImages, position, maxCount, orderId, new PhotoDetailDialog.PhotoSelectListener() {
                        @Override
                        public void onPhotoChanged(int photoPosition) {
                            notifyItemChanged(photoPosition);
                            markCountText.setText("" + (originalImages.size() + addedImages.size() - removedImages.size()));
                        }
                    }).show();
                }
            });

            TextView textView = holder.getTextView(R.id.tv_added_count);
            // The usage-count label follows the switch at bind time, which is why the switch
            // listener rebinds every row.
            if (showUsedCountSwitch.isChecked()) {
                textView.setVisibility(View.VISIBLE);
                textView.setText("" + photo.getWeddingItemCount());
            } else {
                textView.setVisibility(View.GONE);
            }

            final ImageView markView = holder.getImageView(R.id.iv_mark);
            // The mark's selected state is always recomputed from the lists, never from the
            // recycled view, so reused rows cannot keep another photo's mark.
            if (isPhotoSelected(photo)) {
                ViewUtils.selectRecursively(markView);
            } else {
                ViewUtils.deselectRecursively(markView);
            }
            markView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unmarking a photo that was added in this session just drops it from
                    // addedImages; otherwise it was in the starting selection, so it is recorded
                    // as removed.
                    if (markView.isSelected()) {//取消选择
                        ViewUtils.deselectRecursively(markView);
                        if (addedImages.contains(photo)) {
                            addedImages.remove(photo);
                        } else {
                            removedImages.add(photo);
                        }
                    } else if (originalImages.size() + addedImages.size() - removedImages.size() >= maxCount) {
                        CustomToast.showLong(SelectedPhotoActivity.this, String.format("最多可选择%1$d张", maxCount));
                    } else { //选择新的照片
                        ViewUtils.selectRecursively(markView);
                        // Re-marking an original photo that was unmarked cancels its removal
                        // instead of also adding it, so it is never sent as both a delete and an
                        // add.
                        if (removedImages.contains(photo)) {
                            removedImages.remove(photo);
                        } else {
                            addedImages.add(photo);
                        }
                    }

                    // The badge is updated after every tap, including one stopped by the limit,
                    // where the value stays the same.
                    markCountText.setText("" + (originalImages.size() + addedImages.size() - removedImages.size()));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows displayedImages, so filtering changes how many rows there are
            // without touching the selection lists.
            return displayedImages.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishing without setResult returns RESULT_CANCELED, so leaving through the up
            // button throws away any unsubmitted changes.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
