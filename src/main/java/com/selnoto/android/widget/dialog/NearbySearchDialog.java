/*
 * Full-screen dialog that searches for places near a fixed point as the user types, and hands the
 * tapped place back through PoiSelectListener. Keyword edits are debounced by 300 ms. They show or
 * hide the result list and start its refresh. The list's refresh and load-more callbacks call
 * searchPoi. Results arrive asynchronously in onGetPoiResult, which rebuilds or extends poiList,
 * the list the adapter draws from. A place passed to setSelectedPoi is pinned to the top of the
 * first page and shown with a tick. The search client lives from onCreate or onStart until onStop,
 * and searches requested while it is gone are skipped.
 */
package com.selnoto.android.widget.dialog;

import android.app.Activity;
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
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.dialog.ActivityDialog;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NearbySearchDialog extends ActivityDialog implements DialogInterface.OnShowListener, OnGetPoiSearchResultListener {

    @BindView(R.id.et_keyword)
    EditText keywordET;
    @BindView(R.id.rv_result)
    RefreshRecyclerView resultRV;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;
    /**
     * Point every nearby search is centred on; fixed for the life of the dialog.
     */
    private LatLng center;
    private PoiInfo selectedPoi;
    private PoiSearch poiSearch;
    /**
     * Page of the last search sent; on failure onGetPoiResult uses it to tell a failed first page
     * from a failed load-more.
     */
    private int requestedPage;
    /**
     * Handed to the adapter when it is built and changed in place by onGetPoiResult, never
     * replaced.
     */
    private List<PoiInfo> poiList;
    private PoiSelectListener listener;
    /**
     * Capacity of each search page; a returned page shorter than this marks the end of results.
     */
    private final int pageSize = 10;

    /**
     * Kept for KeyboardUtil in onShow.
     */
    private Activity activity;

    public NearbySearchDialog(@NonNull Activity context, @NonNull LatLng center, @NonNull PoiSelectListener listener) {
        super(context, R.style.NormalFullDialog);
        this.center = center;
        this.listener = listener;
        activity = context;
    }

    /**
     * Must be set before the first results arrive to be pinned; returns this for chaining.
     */
    public NearbySearchDialog setSelectedPoi(PoiInfo selectedPoi) {
        this.selectedPoi = selectedPoi;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_search);
        ButterKnife.bind(this);
        setOnShowListener(this);
        // poiList has to exist before PoiResultAdapter is constructed below, since the adapter
        // receives it.
        poiList = new ArrayList<>();
        // onStart creates a client only when this field is null, so the first start does not make
        // a second one.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        resultRV.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh is off; refreshes start only from the keyword watcher.
        resultRV.setRefreshEnable(false);
        resultRV.addItemDecoration(new ItemDividerDecoration(getContext()).setFirstSpacing(1).setMiddleSpacing(1));
        resultRV.setRefreshHandler(new RefreshRecyclerView.LoadListener() {

            @Override
            public void onRefresh() {
                // Search pages are zero-based, so a refresh always asks for page 0.
                searchPoi(0);
            }

            @Override
            public void loadPage(int nextPage) {
                // The list's page number is shifted down by one; nextPage 2 requests search page
                // 1.
                searchPoi(nextPage - 1);
            }
        });
        resultRV.setAdapter(new PoiResultAdapter());

        keywordET.addTextChangedListener(new DebouncedTextWatcher(300) {

            @Override
            public void onDebouncedChange() {
                // An empty keyword hides the list and the clear button without searching. Any
                // other text shows them and starts a refresh, which the handler above answers with
                // page 0.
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
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recreates the client that onStop destroyed, so a dialog shown again can still search.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (poiSearch != null) {
            // After destroy the field is nulled, so searchPoi sends nothing until onStart runs
            // again.
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    @OnClick({R.id.ll_root, R.id.iv_clear, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Tapping the root or cancel closes the dialog. Clear empties the keyword, and the
            // watcher then hides the list after its debounce.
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
    public void onGetPoiResult(PoiResult poiResult) {
        // A failed first page empties the list; any failed search ends the pending refresh or
        // load-more.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            // On success, page 0 replaces the list with the selected place followed by the other
            // results, and later pages append. A null result list on page 0 leaves the list empty,
            // without the selected place.
            if (poiResult.getCurrentPageNum() == 0) {
                poiList.clear();
                if (poiResult.getAllPoi() != null) {
                    if (selectedPoi != null) {
                        poiList.add(selectedPoi);
                    }
                    addResults(poiResult.getAllPoi());
                }
                resultRV.refresh(true);
            } else {
                if (poiResult.getAllPoi() != null) {
                    addResults(poiResult.getAllPoi());
                }
                resultRV.finishLoadMore(true);
            }
            // With pageSize 10, a page of 7 results or of none ends loading. A full page of
            // exactly 10 leaves load-more open even when no further page exists.
            if (poiResult.getAllPoi() == null || poiResult.getAllPoi().size() < pageSize) {
                resultRV.setLoadEnd();
            }
        } else if (requestedPage == 0) {
            poiList.clear();
            resultRV.refresh(true);
        } else {
            resultRV.finishLoadMore(false);
            // Only a not-found failure on a later page ends loading; other failures leave
            // load-more open.
            if (poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                resultRV.setLoadEnd();
            }
        }
    }

    /**
     * The selected place, already listed first, is skipped among the results.
     */
    private void addResults(List<PoiInfo> pois) {
        for (PoiInfo poi : pois) {
            if (selectedPoi == null || !poi.uid.equals(selectedPoi.uid)) {
                poiList.add(poi);
            }
        }
    }

    /**
     * Sends a nearby search for the current keyword around center, nearest first, pageSize results
     * per page; the answer comes back in onGetPoiResult. When the client is null, nothing is sent
     * and requestedPage keeps its old value.
     */
    private void searchPoi(int pageNum) {
        if (poiSearch == null) {
            return;
        }
        requestedPage = pageNum;
        poiSearch.searchNearby(new PoiNearbySearchOption()
                .keyword(keywordET.getText().toString())
                .location(center)
                .radius(30000) // 搜索半径
                .sortType(PoiSortType.distance_from_near_to_far)
                .pageCapacity(pageSize) // 查询结果数
                .pageNum(pageNum));
    }

    /**
     * Only nearby searches are sent here, so detail and indoor results are ignored.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Opens the keyboard once the dialog is visible, so the keyword field is ready for typing.
        KeyboardUtil.showKeyboard(activity, keywordET);
    }

    /**
     * Receives the tapped place; the dialog dismisses itself right after the call.
     */
    public interface PoiSelectListener {

        void onSelected(PoiInfo poiInfo);

    }

    private class PoiResultAdapter extends BaseRecyclerAdapter<PoiInfo> {

        public PoiResultAdapter() {
            super(NearbySearchDialog.this.getContext(), poiList);
        }

        @Override
        public void bindItem(ItemViewHolder holder, PoiInfo data, int position) {
            // contains is case-sensitive. A name that holds the keyword gets it coloured, and
            // other names are shown plain.
            if (data.name.contains(keywordET.getText())) {
                ViewUtils.highlightTextByColorRes(holder.getTextView(R.id.tv_poi), data.name, keywordET.getText().toString(), R.color.main_color, 16);
            } else {
                holder.getTextView(R.id.tv_poi).setText(data.name);
            }
            holder.getTextView(R.id.tv_address).setText(data.address);
            // The selected POI is matched by uid, not by object identity.
            if (selectedPoi != null && data.uid.equals(selectedPoi.uid)) {
                holder.getView(R.id.iv_tick).setVisibility(View.VISIBLE);
            } else {
                holder.getView(R.id.iv_tick).setVisibility(View.GONE);
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, PoiInfo data, int position) {
            // The listener is notified before the dialog closes.
            listener.onSelected(data);
            NearbySearchDialog.this.dismiss();
        }

        @Override
        public int getLayoutId(int viewType) {
            // Every row uses the same layout, whatever the viewType.
            return R.layout.item_time_location_poi;
        }
    }
}
