/*
 * Full-screen dialog that searches one city for places matching the typed keyword through the
 * Baidu POI search and hands the picked place back to the caller. Debounced text changes show or
 * hide the result list and trigger a refresh. The list's refresh handler calls searchPoi, and
 * results arrive in onGetPoiResult, which fills poiList (the list the adapter is built on) and
 * tells the list how loading ended. The PoiSearch instance is destroyed in onStop and rebuilt in
 * onStart. Tapping a result reports it and closes the dialog.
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

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDividerBuilder;
import com.prireno.R;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.ui.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CitySearchDialog extends Dialog implements DialogInterface.OnShowListener, OnGetPoiSearchResultListener {
    @BindView(R.id.et_keyword)
    EditText keywordET;
    @BindView(R.id.rv_result)
    RefreshRecyclerView resultRV;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    /**
     * Number of results requested per page. It is also the threshold for deciding that a later
     * page was the last one.
     */
    private final int pageCapacity = 10;
    private PoiSearch poiSearch;
    /**
     * Page last requested by searchPoi. On error, onGetPoiResult uses it to tell a failed first
     * page from a failed later page.
     */
    private int searchPageNo;
    /**
     * Filled by onGetPoiResult and handed to PoiResultAdapter when the adapter is built in
     * onCreate, so it is created before that.
     */
    private List<PoiInfo> poiList;
    private OnPoiSelectedListener listener;
    private String city;
    private Activity activity;

    public CitySearchDialog(@NonNull Activity activity, @NonNull String city, @NonNull OnPoiSelectedListener listener) {
        super(activity, R.style.NormalFullDialog);
        this.city = city;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_nearby_search);
        ButterKnife.bind(this);
        // onShow opens the keyboard for the keyword field each time the dialog appears.
        setOnShowListener(this);
        poiList = new ArrayList<>();
        // Created here as well as in onStart so a search works right after onCreate. On the first
        // start, onStart finds it non-null and keeps it.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);

        keywordET.addTextChangedListener(new DebouncedTextWatcher(300) {
            @Override
            public void onDebouncedChange() {
                // Empty text hides the clear icon and the result list. Any other text shows both
                // and calls callRefresh; the handler set below answers onRefresh with a search for
                // page 0.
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
        // Pull-to-refresh is turned off, so refreshes are started from the keyword watcher.
        resultRV.setRefreshEnable(false);
        resultRV.addItemDecoration(new ItemDividerBuilder(getContext()).setHeight(1).setColor(1));
        resultRV.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                searchPoi(0);
            }

            @Override
            public void loadPage(int pageNo) {
                // The list's page number is shifted down by one for the search. For example,
                // loadPage(2) requests search page 1, the page right after the one fetched by
                // onRefresh.
                searchPoi(pageNo - 1);
            }
        });
        resultRV.setAdapter(new PoiResultAdapter());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null only after onStop destroyed the previous instance. A new one is built and
        // registered so searches work when the dialog is shown again.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (poiSearch != null) {
            // Destroyed on every stop and set to null, so searchPoi ignores calls until onStart
            // recreates it.
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    @OnClick({R.id.ll_root, R.id.iv_clear, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // A tap on the root layout closes the dialog the same way cancel does.
            case R.id.ll_root:
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.iv_clear:
                // Clearing the text passes through the text watcher, which then hides the clear
                // icon and the list.
                keywordET.setText("");
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Page 0 replaces the list and a later page appends to it. A successful result with no
        // POIs leaves the list empty or unchanged.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (poiResult.getCurrentPageNum() == 0) {
                poiList.clear();
                if (poiResult.getAllPoi() != null) poiList.addAll(poiResult.getAllPoi());
                resultRV.finishRefresh(true);
            } else {
                if (poiResult.getAllPoi() != null) poiList.addAll(poiResult.getAllPoi());
                resultRV.finishLoadMore(true);
                // a short or missing page means there is nothing more to load
                if (poiResult.getAllPoi() == null || poiResult.getAllPoi().size() < pageCapacity)
                    resultRV.setLoadEnd();
            }
        } else if (searchPageNo == 0) {
            // On error the page is taken from searchPageNo. A failed first search empties the list
            // and still ends the refresh with true. A failed later page ends the load with false.
            poiList.clear();
            resultRV.finishRefresh(true);
        } else {
            resultRV.finishLoadMore(false);
        }
    }

    /**
     * Detail and indoor results are not used; these empty bodies only satisfy the listener
     * interface.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Does nothing once onStop has destroyed the search. Otherwise it records the page and sends a
     * city search with the current keyword and pageCapacity results per page. The answer comes
     * back in onGetPoiResult.
     */
    private void searchPoi(int pageNo) {
        if (poiSearch == null) return;
        searchPageNo = pageNo;
        poiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .keyword(keywordET.getText().toString())
                .pageCapacity(pageCapacity)
                .pageNum(pageNo));
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        KeyboardUtil.showKeyboard(activity, keywordET);
    }

    public interface OnPoiSelectedListener {
        void onPoiSelected(PoiInfo poiInfo);
    }

    private class PoiResultAdapter extends BaseRecyclerAdapter<PoiInfo> {
        public PoiResultAdapter() {
            super(CitySearchDialog.this.getContext(), CitySearchDialog.this.poiList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_location_poi;
        }

        @Override
        public void onBindItem(AdapterViewHolder holder, PoiInfo poiInfo, int position) {
            // Names containing the current keyword are drawn with the keyword highlighted in the
            // main color. Other names are set as plain text.
            if (poiInfo.name.contains(keywordET.getText())) {
                ViewUtils.setHighlightText(holder.getTextView(R.id.tv_poi), poiInfo.name, keywordET.getText().toString(), R.color.main_color, 16);
            } else {
                holder.getTextView(R.id.tv_poi).setText(poiInfo.name);
            }
            holder.getTextView(R.id.tv_address).setText(poiInfo.address);
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, PoiInfo poiInfo, int position) {
            // Reports the chosen place to the caller, then closes the dialog.
            listener.onPoiSelected(poiInfo);
            dismiss();
        }
    }
}
