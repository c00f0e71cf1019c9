package com.selnoto.android.ui.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.FineFixTypePopup;
import com.selnoto.android.widget.SelectNetworkDraweeView;
import com.selnoto.common.mini.domain.MiniFineFixDemo;
import com.selnoto.common.mini.domain.MiniPhotoFollowOrder;
import com.selnoto.common.mini.domain.MiniPhotoImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选精修照片：照片列表，按已选/未选筛选，点开大图选择，选完后去选精修效果
 */
public class SelectFineFixActivity extends ToolbarActivity {

    public enum PhotoFilter {
        all, selected, unselected
    }

    private static final int REQUEST_DETAIL = 1;
    private static final int REQUEST_EFFECT = 2;

    private MiniPhotoFollowOrder order;
    private ArrayList<MiniPhotoImage> photos = new ArrayList<>();
    private ArrayList<MiniPhotoImage> selectedPhotos = new ArrayList<>();
    private ArrayList<MiniPhotoImage> shownPhotos = new ArrayList<>();
    private PhotoFilter filter = PhotoFilter.all;
    private int presentCondition;
    private int presentValue;

    private RecyclerView recyclerView;
    private TextView filterText;
    private TextView countText;
    private FineFixTypePopup typePopup;

    public static void start(Context context, MiniPhotoFollowOrder order) {
        Intent intent = new Intent(context, SelectFineFixActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_fine_fix);
        setTitle("选择精修照片");
        order = (MiniPhotoFollowOrder) getIntent().getSerializableExtra("order");
        filterText = (TextView) findView(R.id.select_fine_fix_filter);
        countText = (TextView) findView(R.id.select_fine_fix_count);
        recyclerView = (RecyclerView) findView(R.id.select_fine_fix_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new PhotoAdapter());
        loadPhotos();
    }

    private void loadPhotos() {
        showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("followOrderId", String.valueOf(order.getId()));
        HttpClient.getInstance().get(ApiUrls.photoImageListUrl, params, new ListCallback<MiniPhotoImage>(MiniPhotoImage.class) {
            @Override
            public void onSuccess(List<MiniPhotoImage> result) {
                hideProgress();
                photos.addAll(result);
                for (MiniPhotoImage photo : result) {
                    if (photo.isChosen()) {
                        selectedPhotos.add(photo);
                    }
                }
                updatePhotos();
            }
        });
        if (!getSharedPreferences("select_behavior", MODE_PRIVATE).getBoolean("read_demo_" + order.getId(), false)) {
            HttpClient.getInstance().get(ApiUrls.fineFixDemoListUrl, params, new ListCallback<MiniFineFixDemo>(MiniFineFixDemo.class) {
                @Override
                public void onSuccess(List<MiniFineFixDemo> result) {
                    if (!result.isEmpty()) {
                        SelectFineFixDemoActivity.start(SelectFineFixActivity.this, order, new ArrayList<>(result), true);
                    }
                }
            });
        }
        HttpClient.getInstance().get(ApiUrls.photoSelectorFineFixGivenConditionUrl, params, new JsonCallback<HashMap>(HashMap.class) {
            @Override
            public void onSuccess(HashMap result) {
                presentCondition = (Integer) result.get("presentCondition");
                presentValue = (Integer) result.get("presentValue");
            }
        });
    }

    private void updatePhotos() {
        shownPhotos.clear();
        for (MiniPhotoImage photo : photos) {
            if (filter == PhotoFilter.all || (filter == PhotoFilter.selected) == selectedPhotos.contains(photo)) {
                shownPhotos.add(photo);
            }
        }
        filterText.setText(filter == PhotoFilter.all ? "全部" : filter == PhotoFilter.selected ? "已选" : "未选");
        countText.setText(String.format("已选%d张", selectedPhotos.size()));
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_fine_fix_filter:
                if (typePopup == null) {
                    typePopup = new FineFixTypePopup(this, new FineFixTypePopup.FineFixTypeListener() {
                        @Override
                        public void onTypeSelected(PhotoFilter photoFilter) {
                            filter = photoFilter;
                            updatePhotos();
                        }
                    });
                }
                typePopup.setCounts(photos.size(), selectedPhotos.size(), photos.size() - selectedPhotos.size());
                typePopup.showAsDropDown(filterText);
                break;
            case R.id.select_fine_fix_next:
                startActivityForResult(SelectFineFixEffectActivity.createIntent(this, order), REQUEST_EFFECT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DETAIL) {
            selectedPhotos = (ArrayList<MiniPhotoImage>) data.getSerializableExtra("selectPhotoList");
            updatePhotos();
            recyclerView.scrollToPosition(Math.min(data.getIntExtra("position", 0), shownPhotos.size() - 1));
        } else if (requestCode == REQUEST_EFFECT) {
            finish();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.create(getLayoutInflater().inflate(R.layout.item_select_fine_fix, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            MiniPhotoImage photo = shownPhotos.get(position);
            SelectNetworkDraweeView imageView = holder.getView(R.id.select_fine_fix_item_image);
            imageView.setImageUrl(photo.getImageUrl());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivityForResult(SelectFineFixDetailActivity.newIntent(SelectFineFixActivity.this, order, shownPhotos, selectedPhotos,
                            position, order.getGivenFineFixCount(), order.getFineFixMoney(), presentCondition, presentValue), REQUEST_DETAIL);
                }
            });
            if (selectedPhotos.contains(photo)) {
                ViewUtils.selectRecursively(holder.getView(R.id.select_fine_fix_item_mark));
            } else {
                ViewUtils.deselectRecursively(holder.getView(R.id.select_fine_fix_item_mark));
            }
        }

        @Override
        public int getItemCount() {
            return shownPhotos.size();
        }
    }
}
