/*
 * Lets the user decide which of an order's chosen photos go into one wedding-item package,
 * starting from the photos the caller already placed there. start packs the arguments into an
 * Intent; onCreate reads them back, builds a three-column grid and then fetches the order's chosen
 * photos into allPhotos, from which displayedPhotos is filtered. The selection is kept as a
 * difference from initialPhotos in addedPhotos and removedPhotos, which the grid adapter, the
 * preview dialog and isPhotoChosen all read and change. Confirming posts one form per difference
 * entry and, on a true response, returns both lists to the caller and finishes.
 */
package com.selnoto.android.activity.select;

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

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.ui.TintedDrawable;
import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.PhotoImageWeddingItemPackageForms;
import com.selnoto.android.widget.CircleProgressBar;
import com.selnoto.android.widget.PhotoFilterPopup;
import com.selnoto.android.ui.SelectNetworkDraweeView;
import com.selnoto.android.ui.dialog.PhotoPreviewDialog;
import com.selnoto.common.mini.domain.MiniPhotoImage;
import com.selnoto.common.mini.domain.MiniPhotoWeddingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择放入婚件的照片
 */
public class SelectedPhotoActivity extends BaseActivity {

    /**
     * Read from the "weddingitemPackageId" extra, -1 if absent, and sent with every form in
     * submitSelection.
     */
    private int packageId;
    /**
     * Sent as the query value when listing chosen photos and attached to every tracked event.
     */
    private int orderId;
    /**
     * Only compared against 6, together with the album item type, to decide albumFlag on submit.
     */
    private int addType;
    private MiniPhotoWeddingItem.WeddingItemType weddingItemType;
    /**
     * Cap on initial + added - removed; with the -1 default every new selection is refused,
     * because even a count of 0 is >= -1.
     */
    private int maxCount;// 可选择的最大数量
    private List<MiniPhotoImage> allPhotos;// 从服务器获取的全部已选图片
    private List<MiniPhotoImage> displayedPhotos;// 当前展示的已选图片（根据筛选条件筛选出来的）
    /**
     * Read but never changed here, so it stays the baseline that the selected count and
     * isPhotoChosen are measured against.
     */
    private List<MiniPhotoImage> initialPhotos;// 初始已选择图片（第一次进入该页面时传递进来的图片）

    /**
     * Only ever holds photos that were selected on entry: a mark is only unselected into this list
     * when the photo is not in addedPhotos.
     */
    private List<MiniPhotoImage> removedPhotos;// 从初始已选择图片中删除的图片
    /**
     * Only ever holds photos that were not selected on entry; contains and remove use
     * MiniPhotoImage equality, while isPhotoChosen matches initialPhotos by id.
     */
    private List<MiniPhotoImage> addedPhotos;// 添加的新的图片

    private RecyclerView recyclerView;
    private ImageView arrowImage;
    private RelativeLayout container;
    private RelativeLayout optionsArea;
    private SwitchCompat showCountSwitch;
    private CircleProgressBar progressBar;
    private PhotoFilterPopup filterPopup;

    private TextView markCountText;
    /**
     * Starts at tv_all because the first load shows everything, so picking "all" first causes no
     * reload.
     */
    private int selectedFilterId;// 筛选框里面选择的Id
    private SharedPreferences preferences;

    /**
     * The selection list is cast to ArrayList so it is stored as a Serializable extra, so passing
     * any other List type throws ClassCastException; resultCode is used as the request code.
     */
    public static void start(Activity activity, int weddingItemCollectionId, int orderId, MiniPhotoWeddingItem.WeddingItemType weddingItemType, List<MiniPhotoImage> selectedPhotos, int addType, int maxCount, int resultCode) {
        Intent intent = new Intent(activity, SelectedPhotoActivity.class);
        intent.putExtra("weddingitemPackageId", weddingItemCollectionId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("weddingItemType", weddingItemType);
        intent.putExtra("addType", addType);
        intent.putExtra("photoImages", (ArrayList) selectedPhotos);
        intent.putExtra("maxCount", maxCount);
        activity.startActivityForResult(intent, resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_photo);
        initViews();
        // initViews must run first because the load callback writes into the lists and hides the
        // progress bar that it creates.
        loadChosenPhotos();
    }

    private void initViews() {
        packageId = getIntent().getIntExtra("weddingitemPackageId", -1);
        orderId = getIntent().getIntExtra("orderId", -1);
        weddingItemType = (MiniPhotoWeddingItem.WeddingItemType) getIntent().getSerializableExtra("weddingItemType");
        initialPhotos = (List<MiniPhotoImage>) getIntent().getSerializableExtra("photoImages");
        addType = getIntent().getIntExtra("addType", -1);
        maxCount = getIntent().getIntExtra("maxCount", -1);
        allPhotos = new ArrayList<>();
        addedPhotos = new ArrayList<>();
        removedPhotos = new ArrayList<>();
        displayedPhotos = new ArrayList<>();
        selectedFilterId = R.id.tv_all;

        recyclerView = (RecyclerView) $(R.id.rv_selected_photo);
        arrowImage = (ImageView) $(R.id.iv_arrow);
        showCountSwitch = (SwitchCompat) $(R.id.sc_show_photo_used_count);
        container = (RelativeLayout) $(R.id.fl_container);
        optionsArea = (RelativeLayout) $(R.id.rl_options_area);
        progressBar = (CircleProgressBar) $(R.id.progress_bar);
        // Remembers the count switch across visits to this screen.
        preferences = getSharedPreferences("select_behavior", Context.MODE_PRIVATE);

        // Restored before the listener is attached, so restoring the saved state fires no event
        // and writes nothing back.
        showCountSwitch.setChecked(preferences.getBoolean("showMatchedCount", false));

        Toolbar toolbar = (Toolbar) $(R.id.toolbar);
        setTitle("");
        setSupportActionBar(toolbar);

        // 返回箭头
        TintedDrawable navigationIcon = new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), getResources().getColor(R.color.text_black_joke));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(navigationIcon);
        getSupportActionBar().setHomeButtonEnabled(true);

        markCountText = (TextView) toolbar.findViewById(R.id.tv_mark_count);
        // The counter begins at the number of photos passed in; later updates use the same initial
        // + added - removed formula.
        markCountText.setText(initialPhotos.size() + "");

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemDecoration(this).spacing(1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new PhotoAdapter());

        showCountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean showMatchedCount) {
                // Rebinding every visible item makes onBindViewHolder re-check the switch and show
                // or hide each count badge.
                recyclerView.getAdapter().notifyItemRangeChanged(0, displayedPhotos.size());
                EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-已放入几个婚件？", "订单ID", orderId + "");
                preferences.edit().putBoolean("showMatchedCount", showMatchedCount).apply();
            }
        });
    }

    /**
     * 加载已选的照片
     */
    private void loadChosenPhotos() {
        RequestParams params = new RequestParams();
        params.put("followOrderId", orderId);
        ApiClient.get("/photoImage/listChosen", params, new ListCallback<MiniPhotoImage>(MiniPhotoImage.class) {

            @Override
            public void onSuccess(List<MiniPhotoImage> photos) {
                // The whole result goes into displayedPhotos regardless of selectedFilterId, which
                // matches the initial "all" filter.
                allPhotos.addAll(photos);
                displayedPhotos.addAll(allPhotos);
                progressBar.setVisibility(View.GONE);
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                EventTracker.onEvent(this, "选择放入婚件的照片-确定", "订单ID", orderId + "");
                submitSelection();
                break;
            case R.id.ll_show_filter:
                // The popup is built once and reused; its listener rebuilds displayedPhotos from
                // allPhotos for the chosen option.
                if (filterPopup == null) {
                    filterPopup = new PhotoFilterPopup(this, container, optionsArea.getHeight(), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_all:
                                    EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-全部", "订单ID", orderId + "");
                                    if (selectedFilterId != v.getId()) {// 重复选择同一个选项的话不用重新加载
                                        selectedFilterId = v.getId();

                                        displayedPhotos.clear();
                                        displayedPhotos.addAll(allPhotos);
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.tv_added:
                                    EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-已放入婚件", "订单ID", orderId + "");
                                    if (selectedFilterId != v.getId()) {// 重复选择同一个选项的话不用重新加载
                                        selectedFilterId = v.getId();

                                        displayedPhotos.clear();
                                        // Keeps photos already placed in at least one wedding
                                        // item; for counts 0, 2, 0 only the second photo is shown,
                                        // and "not added" below keeps the other two.
                                        for (MiniPhotoImage photo : allPhotos) {
                                            if (photo.getWeddingItemCount() > 0) {
                                                displayedPhotos.add(photo);
                                            }
                                        }
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                                case R.id.tv_not_added:
                                    EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-未放入婚件", "订单ID", orderId + "");
                                    if (selectedFilterId != v.getId()) {// 重复选择同一个选项的话不用重新加载
                                        selectedFilterId = v.getId();

                                        displayedPhotos.clear();
                                        for (MiniPhotoImage photo : allPhotos) {
                                            if (photo.getWeddingItemCount() == 0) {
                                                displayedPhotos.add(photo);
                                            }
                                        }
                                        recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    // rotation() sets an absolute angle, so opening turns the arrow to 180 and
                    // dismissing turns it on to 360, which looks the same as its starting
                    // position.
                    filterPopup.setDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            arrowImage.animate().rotation(360).start();
                        }
                    });
                }
                arrowImage.animate().rotation(180).start();
                filterPopup.show();
                break;
        }
    }

    private void submitSelection() {
        List<PhotoImageWeddingItemPackageForms> list = new ArrayList<>();
        final boolean albumFlag;
        // The album flag is true only for album items when addType is 6; the same flag is sent on
        // every form and used after success.
        if (weddingItemType == MiniPhotoWeddingItem.WeddingItemType.album && addType == 6) {
            albumFlag = true;
        } else {
            albumFlag = false;
        }

        // Deletions are listed before additions in the single request body.
        for (MiniPhotoImage photo : removedPhotos) {
            list.add(new PhotoImageWeddingItemPackageForms(photo.getId(), packageId, albumFlag, "delete"));
        }
        for (MiniPhotoImage photo : addedPhotos) {
            list.add(new PhotoImageWeddingItemPackageForms(photo.getId(), packageId, albumFlag, "add"));
        }

        Map<String, List<PhotoImageWeddingItemPackageForms>> params = new HashMap<>();
        params.put("photoImageWeddingItemPackageForms", list);

        ApiClient.post("/photoImageWeddingItemPackage", params, null, new ApiCallback(Boolean.class) {

            @Override
            public void onResponse(Object response) {
                handleResult((Boolean) response);
            }

            @Override
            public void onFailure() {
                ToastUtil.show(SelectedPhotoActivity.this, "提交失败");
            }

            // A true response marks the changed images with the album flag when it is set, then
            // returns both lists as "imagesAdded" and "imagesRemoved"; anything else calls
            // onFailure, which leaves the screen open with the selection unchanged.
            public void handleResult(Boolean result) {
                if (result) {
                    if (albumFlag) {
                        for (MiniPhotoImage image : addedPhotos) {
                            image.setAlbumImage(albumFlag);
                        }
                        for (MiniPhotoImage image : removedPhotos) {
                            image.setAlbumImage(albumFlag);
                        }
                    }
                    setResult(RESULT_OK, new Intent().putExtra("imagesAdded", (ArrayList) addedPhotos).putExtra("imagesRemoved", (ArrayList) removedPhotos));
                    finish();
                } else {
                    onFailure();
                }
            }
        });
    }

    /**
     * Positions index into displayedPhotos, so every refiltering has to be followed by
     * notifyDataSetChanged to keep bound positions valid.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AdapterViewHolder viewHolder = (AdapterViewHolder) holder;
            final MiniPhotoImage photo = displayedPhotos.get(position);
            SelectNetworkDraweeView imageView = (SelectNetworkDraweeView) viewHolder.getView(R.id.iv_selected_photo);
            imageView.loadImage(photo.getImageUrl());

            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-进入大图模式", "订单ID", orderId + "");
                    // The dialog receives the live lists rather than copies, and this position
                    // indexes displayedPhotos.
                    new PhotoPreviewDialog(SelectedPhotoActivity.this, initialPhotos, displayedPhotos, addedPhotos, removedPhotos, position, maxCount, orderId, new PhotoPreviewDialog.OnPhotoChangedListener() {

                        @Override
                        public void onPhotoChanged(int position) {
                            notifyItemChanged(position);
                            // Rebinds the changed cell so its mark follows the new state, then
                            // recomputes the counter from the shared lists.
                            markCountText.setText((initialPhotos.size() + addedPhotos.size() - removedPhotos.size()) + "");
                        }
                    }).show();
                }
            });

            TextView countText = viewHolder.getTextView(R.id.tv_added_count);
            // The count badge depends only on the current switch state, which is why toggling the
            // switch rebinds all items.
            if (showCountSwitch.isChecked()) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(photo.getWeddingItemCount() + "");
            } else {
                countText.setVisibility(View.GONE);
            }

            final ImageView markView = viewHolder.getImageView(R.id.iv_mark);
            // The mark is drawn from the lists rather than from the view, because holders are
            // recycled between photos.
            if (isPhotoChosen(photo)) {
                ViewUtils.markSelected(markView);
            } else {
                ViewUtils.markUnselected(markView);
            }

            markView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventTracker.onEvent(SelectedPhotoActivity.this, "选择放入婚件的照片-勾选", "订单ID", orderId + "");
                    // Unselecting undoes an addition if the photo was added during this visit,
                    // otherwise records the removal of an initial photo; selecting does the
                    // reverse, so a photo never sits in both lists.
                    if (markView.isSelected()) {
                        ViewUtils.markUnselected(markView);
                        if (addedPhotos.contains(photo)) {
                            addedPhotos.remove(photo);
                        } else {
                            removedPhotos.add(photo);
                        }
                    } else {
                        // Example: 5 initial, 2 added and 1 removed gives 6 selected; with
                        // maxCount 6 the toast is shown and nothing changes, but unselecting stays
                        // allowed.
                        if ((initialPhotos.size() + addedPhotos.size() - removedPhotos.size()) >= maxCount) {
                            ToastUtil.show(SelectedPhotoActivity.this, String.format("最多可选择%1$d张", maxCount));
                        } else {
                            ViewUtils.markSelected(markView);
                            if (removedPhotos.contains(photo)) {
                                removedPhotos.remove(photo);
                            } else {
                                addedPhotos.add(photo);
                            }
                        }
                    }
                    // Updated after both branches, including the refused one, where the value does
                    // not change.
                    markCountText.setText((initialPhotos.size() + addedPhotos.size() - removedPhotos.size()) + "");
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is created from item_selected_photo, and the viewType is passed through to
            // the holder unchanged.
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_selected_photo, parent, false), viewType);
        }

        @Override
        public int getItemCount() {
            return displayedPhotos.size();
        }
    }

    /**
     * 当前图片是否选中
     */
    private boolean isPhotoChosen(MiniPhotoImage photo) {
        if (removedPhotos.contains(photo)) {
            return false;
        } else if (addedPhotos.contains(photo)) {
            return true;
        } else {
            for (MiniPhotoImage image : initialPhotos) {
                if (photo.getId() == image.getId()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Leaving through the home arrow calls no setResult, so the caller receives
        // RESULT_CANCELED and its selection stays as it was.
        return super.onOptionsItemSelected(item);
    }
}
