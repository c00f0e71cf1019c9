/*
 * Full-screen dialog for picking a place near a fixed coordinate: a debounced keyword starts a
 * paged nearby search, and tapping a result hands it to the callback and closes the dialog. The
 * keyword watcher asks the list to refresh. The list's handler maps refreshes and load-mores to
 * zero-based pages in searchPage. onGetPoiResult fills poiList, which the adapter shares, and
 * finishes the list's pending load. A selected place is pinned first on page 0 and filtered out of
 * the results by uid. The PoiSearch exists from onCreate or onStart until onStop.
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
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.ui.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近地点搜索弹窗
 */
public class NearbySearchDialog extends Dialog implements DialogInterface.OnShowListener, OnGetPoiSearchResultListener {

    /**
     * Filled by ButterKnife.bind in onCreate; the bound views exist only after that call.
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
     * The adapter holds this same reference, so the list is only cleared and added to, never
     * replaced.
     */
    private List<PoiInfo> poiList;
    /**
     * Null from onStop until the next onStart, which makes searchPage a no-op in that window.
     */
    private PoiSearch poiSearch;
    /**
     * Results requested per page and the threshold for ending loading.
     */
    private final int pageSize = 10;
    private OnPoiSelectedListener listener;
    private Activity activity;
    /**
     * Place pinned first on page 0, skipped among the results and ticked; set through
     * setSelectedPoi.
     */
    private PoiInfo selectedPoi;
    /**
     * Zero-based page of the latest request, used to route a failed result to the refresh or the
     * load-more branch.
     */
    private int requestedPage;

    public NearbySearchDialog(@NonNull Activity context, @NonNull LatLng location, @NonNull OnPoiSelectedListener listener) {
        super(context, R.style.NormalFullDialog);
        this.location = location;
        this.listener = listener;
        this.activity = context;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public NearbySearchDialog setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_search);
        // Must follow setContentView so the bound ids resolve.
        ButterKnife.bind(this);
        setOnShowListener(this);

        poiList = new ArrayList<>();
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        // Fires 300 ms after typing settles. Empty text hides the clear icon and the list. Other
        // text shows them and calls a refresh, which the handler below turns into page 0.
        keywordET.addTextChangedListener(new DebouncedTextWatcher(300) {
            @Override
            public void onDebouncedChange() {
                if (TextUtils.isEmpty(keywordET.getText().toString())) {
                    mIvClear.setVisibility(View.GONE);
                    resultRV.setVisibility(View.GONE);
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                    resultRV.setVisibility(View.VISIBLE);
                    resultRV.callRefresh();
                }
            }
        });

        resultRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off, so a search starts only from a keyword change.
        resultRV.setRefreshEnable(false);
        resultRV.addItemDecoration(
                new ItemDividerDecoration(getContext())
                        .setDividerSize(1)
                        .setDividerMargin(1)
        );
        // loadPage's numbers run one above the search pages: loadPage(3) sends searchPage(2).
        resultRV.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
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
     * Recreates the search released in onStop, so a dialog shown again can still search.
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
     * Destroys the search; later requests are ignored until onStart creates a new one.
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
     * The root and cancel views close the dialog; clear empties the keyword, and the watcher then
     * hides the list.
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
        // A failed first page empties the list; any failed search ends the pending refresh or
        // load-more.
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            // Page 0 rebuilds the list from scratch, and later pages append.
            if (result.getCurrentPageNum() == 0) {
                poiList.clear();
                if (result.getAllPoi() != null) {
                    // 已选地点排在首页结果之前
                    if (selectedPoi != null) {
                        poiList.add(selectedPoi);
                    }
                    addResults(result.getAllPoi());
                }
                resultRV.finishRefresh(true);
            } else {
                if (result.getAllPoi() != null) addResults(result.getAllPoi());
                resultRV.finishLoadMore(true);
            }
            // Counts the raw page before filtering. With pageSize 10, a first page of 4 ends
            // loading. A page of 10 that contained the selected place adds only 9 rows but does
            // not end loading.
            if (result.getAllPoi() == null || result.getAllPoi().size() < pageSize) resultRV.setLoadEnd();
        } else if (requestedPage == 0) {
            poiList.clear();
            resultRV.finishRefresh(true);
        } else {
            resultRV.finishLoadMore(false);
            // A later page that finds nothing ends loading; other errors only fail the load-more,
            // so another attempt stays possible.
            if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) resultRV.setLoadEnd();
        }
    }

    /**
     * The selected place, already pinned first, is skipped among the results.
     */
    private void addResults(List<PoiInfo> pois) {
        // With no selected place every result is added; otherwise only results whose uid differs
        // are added.
        for (PoiInfo poi : pois) {
            if (selectedPoi == null || !poi.uid.equals(selectedPoi.uid)) poiList.add(poi);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Searches the current keyword within a radius of 30000 around location, nearest first,
     * pageSize per page; the answer arrives in onGetPoiResult.
     */
    private void searchPage(int page) {
        if (poiSearch == null) return;
        // Stored before sending, so a failure can be matched to the load it ends.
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
        // Called after the dialog is shown, when the keyword field can take the keyboard.
        KeyboardUtil.showKeyboard(activity, keywordET);
    }

    public interface OnPoiSelectedListener {
        void onPoiSelected(PoiInfo info);
    }

    /**
     * Binds poiList rows, reading the keyword and selectedPoi afresh on each bind.
     */
    private class PoiAdapter extends BaseRecyclerAdapter<PoiInfo> {

        public PoiAdapter() {
            super(NearbySearchDialog.this.getContext(), poiList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_location_poi;
        }

        @Override
        public void onBindItem(AdapterViewHolder holder, PoiInfo itemData, int position) {
            // The name is highlighted in the main colour only when it contains the current
            // keyword; otherwise the plain name is set.
            if (itemData.name.contains(keywordET.getText())) {
                ViewUtils.highlightText(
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

            // Compared by uid, so the pinned POI shows the tick.
            if (selectedPoi != null && itemData.uid.equals(selectedPoi.uid)) {
                holder.getView(R.id.iv_tick).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_tick).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, PoiInfo itemData, int position) {
            // The listener is told before the dialog closes.
            listener.onPoiSelected(itemData);
            dismiss();
        }
    }
}
