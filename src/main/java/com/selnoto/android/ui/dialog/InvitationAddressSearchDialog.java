/*
 * Full-screen dialog that searches places near a fixed coordinate by keyword, pages the results
 * into a list, and hands the tapped place to a callback before closing. Typing is debounced for
 * 300 ms, and a non-empty keyword shows the list and asks it to refresh. The list's handler turns
 * a refresh into searchPage(0) and a load-more into a zero-based page. Results arrive
 * asynchronously in onGetPoiResult, which rebuilds or extends poiList, the same list the adapter
 * reads, and then tells the list view to finish. The PoiSearch is created in onCreate, destroyed
 * in onStop and recreated in onStart, and searchPage does nothing while it is null.
 */
package com.selnoto.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近地点搜索弹窗
 */
public class InvitationAddressSearchDialog extends Dialog implements DialogInterface.OnShowListener, OnGetPoiSearchResultListener {

    /**
     * Filled by InvitationAddressSearchDialog_ViewBinding when ButterKnife.bind runs in onCreate,
     * and set back to null by its unbind.
     */
    @BindView(R.id.et_keyword)
    EditText keywordET;

    @BindView(R.id.rv_result)
    RefreshRecyclerView resultRV;

    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    /**
     * Centre of every nearby search, fixed at construction.
     */
    private LatLng location;
    /**
     * The adapter receives this same reference, so the list is changed in place; assigning a new
     * list after onCreate would leave the adapter showing the old one.
     */
    private List<PoiInfo> poiList;
    /**
     * Null from onStop until the next onStart, which makes searchPage a no-op in that window.
     */
    private PoiSearch poiSearch;
    /**
     * Zero-based page of the latest request; on a failed result the code uses this field instead
     * of the result's page number to decide between ending a refresh and ending a load-more.
     */
    private int requestedPage;
    /**
     * Results requested per page; a later page returning fewer than this marks the end of loading.
     */
    private final int pageSize = 10;
    private OnPoiSelectedListener listener;
    private Activity activity;
    /**
     * Place pinned first on page 0 and ticked in the list; set through setSelectedPoi before the
     * dialog is shown.
     */
    private PoiInfo selectedPoi;

    public InvitationAddressSearchDialog(@NonNull Activity context, @NonNull LatLng location, @NonNull OnPoiSelectedListener listener) {
        super(context, R.style.NormalFullDialog);
        this.location = location;
        this.listener = listener;
        this.activity = context;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public InvitationAddressSearchDialog setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_search);
        // Must follow setContentView so the bound ids exist in the content view.
        ButterKnife.bind(this);
        setOnShowListener(this);

        // The list and the search are created before the adapter and listeners below, which use
        // them.
        poiList = new ArrayList<>();
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        // Fires 300 ms after typing settles. Empty text hides the clear icon and the results. Any
        // other text shows both and asks the list to refresh, and the handler below answers that
        // refresh with page 0.
        keywordET.addTextChangedListener(new DebouncedTextWatcher(300) {
            @Override
            public void onDebouncedChange() {
                if (TextUtils.isEmpty(keywordET.getText().toString())) {
                    mIvClear.setVisibility(View.GONE);
                    resultRV.setVisibility(View.GONE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                    resultRV.setVisibility(View.VISIBLE);
                    resultRV.startRefresh();
                }
            }
        });

        resultRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off, so new searches start only from keyword changes.
        resultRV.setRefreshEnable(false);
        resultRV.addItemDecoration(
                new ItemDividerDecoration(getContext())
                        .setSpacing(1)
                        .setUniformInsets(1)
        );
        // loadPage receives a page number one higher than the search page, so loadPage(2) becomes
        // searchPage(1); page 0 comes only from onRefresh.
        resultRV.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                searchPage(0);
            }

            @Override
            public void loadPage(int page) {
                searchPage(page - 1);
            }
        });
        resultRV.setAdapter(new PoiAdapter());
    }

    /**
     * Recreates the search after a stop, so a dialog shown again can still search.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    /**
     * Releases the search while the dialog is stopped; requests made until the next onStart are
     * dropped by the null check in searchPage.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    /**
     * The root and cancel views both close the dialog. Clearing the keyword goes through the text
     * watcher, which then hides the icon and the list.
     */
    @OnClick({R.id.ll_root, R.id.tv_cancel, R.id.iv_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_root:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_clear:
                keywordET.setText("");
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A failed search ends the pending refresh or load-more; a failed first page empties the list.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Page 0 replaces the whole list, and later pages append to it.
            if (result.getCurrentPageNum() == 0) {
                poiList.clear();
                if (result.getAllPoi() != null) {
                    // 已选地点排在首页结果之前
                    if (selectedPoi != null) {
                        poiList.add(selectedPoi);
                    }
                    poiList.addAll(result.getAllPoi());
                }
                // Finishes the pending refresh once the list holds the new first page.
                resultRV.refresh(true);
            } else {
                if (result.getAllPoi() != null) poiList.addAll(result.getAllPoi());
                resultRV.finishLoadMore(true);
                // A later page with fewer than pageSize results, for example 7 of 10, or with no
                // results, marks the list as fully loaded.
                if (result.getAllPoi() == null || result.getAllPoi().size() < pageSize) resultRV.setLoadEnd();
            }
        } else if (requestedPage == 0) {
            poiList.clear();
            resultRV.refresh(true);
        } else {
            resultRV.finishLoadMore(false);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Sends a nearby search for the current keyword within a radius of 30000 around location,
     * nearest first, with pageSize results per page. The answer comes back in onGetPoiResult.
     */
    private void searchPage(int page) {
        if (poiSearch == null) return;
        // Recorded before sending, so a failure can be matched to a refresh or a load-more.
        requestedPage = page;
        poiSearch.searchNearby(new PoiNearbySearchOption()
                .keyword(keywordET.getText().toString())
                .location(location)
                .radius(30000)
                .sortType(PoiSortType.distance_from_near_to_far)
                .pageCapacity(pageSize)
                .pageNum(page));
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Runs once the dialog is shown, so the keyword field can take the keyboard.
        KeyboardUtil.showKeyboard(activity, keywordET);
    }

    public interface OnPoiSelectedListener {
        void onPoiSelected(PoiInfo info);
    }

    /**
     * Binds poiList rows; the keyword and selectedPoi are read at bind time, so rows reflect their
     * current values.
     */
    private class PoiAdapter extends BaseRecyclerAdapter<PoiInfo> {

        public PoiAdapter() {
            super(InvitationAddressSearchDialog.this.getContext(), poiList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_location_poi;
        }

        @Override
        public void bindItem(ItemViewHolder holder, PoiInfo itemData, int position) {
            // When the name contains the current keyword, that text is highlighted in the main
            // colour; otherwise the plain name is shown.
            if (itemData.name.contains(keywordET.getText())) {
                ViewUtils.highlightTextByColorRes(
                        holder.getTextView(R.id.tv_poi),
                        itemData.name,
                        keywordET.getText().toString(),
                        R.color.main_color,
                        16
                );
            } else {
                holder.getTextView(R.id.tv_poi).setText(itemData.name);
            }
            holder.getTextView(R.id.tv_address).setText(itemData.address);

            // Matched by uid rather than by object, so a result for the same place as selectedPoi
            // is also ticked.
            if (selectedPoi != null && itemData.uid.equals(selectedPoi.uid)) {
                holder.getView(R.id.iv_tick).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_tick).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, PoiInfo itemData, int position) {
            // The listener is told before the dialog closes.
            listener.onPoiSelected(itemData);
            dismiss();
        }
    }
}
