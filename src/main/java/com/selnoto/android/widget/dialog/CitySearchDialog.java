/*
 * Runs a keyword place search inside a given city as a full-screen dialog and reports the place
 * the user taps. Typing, debounced by 300 ms, starts a list refresh that requests page 0, and
 * scrolling requests further pages. Each request goes to the map SDK's PoiSearch, whose
 * asynchronous result replaces or extends poiList, the same list the adapter displays. searchPage
 * carries the requested page from request to result. The PoiSearch object lives from onCreate or
 * onStart until onStop, and searches are skipped while it is absent.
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

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalnelix.lib.random.CustomToast;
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

/**
 * 地点搜索
 */
public class CitySearchDialog extends ActivityDialog implements DialogInterface.OnShowListener, OnGetPoiSearchResultListener {
    /**
     * Number of results per page. A later page that returns fewer than this marks the end of
     * loading.
     */
    private final int pageCapacity = 10;
    @BindView(R.id.et_keyword)
    EditText keywordET;
    @BindView(R.id.rv_result)
    RefreshRecyclerView resultRV;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    /**
     * Shared with PoiResultAdapter by reference, so it is only cleared and filled in place, never
     * replaced.
     */
    private List<PoiInfo> poiList;
    private PoiSearch poiSearch;
    /**
     * Zero-based page of the latest request. onGetPoiResult reads it to choose between replacing
     * and appending.
     */
    private int searchPage;
    /**
     * May be null, in which case every search stops with a toast.
     */
    private String city;
    private OnCitySelectListener listener;
    private Activity activity;

    public CitySearchDialog(@NonNull Activity activity, String city, @NonNull OnCitySelectListener listener) {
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
        setOnShowListener(this);
        // Created before the adapter below, which keeps this same list instance.
        poiList = new ArrayList<>();
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        resultRV.setLayoutManager(new LinearLayoutManager(getContext()));
        resultRV.setRefreshEnable(false);
        resultRV.addItemDecoration(new ItemDividerDecoration(getContext()).setFirstSpacing(1).setMiddleSpacing(1));
        // The list counts pages from 1 and the search from 0. So loadPage(2) requests search page
        // 1, and a refresh always requests page 0.
        resultRV.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override
            public void onRefresh() {
                searchPoi(0);
            }

            @Override
            public void loadPage(int pageNum) {
                searchPoi(pageNum - 1);
            }
        });
        resultRV.setAdapter(new PoiResultAdapter());

        keywordET.addTextChangedListener(new DebouncedTextWatcher(300) {
            @Override
            public void onDebouncedChange() {
                // Runs after typing pauses. Clearing the text hides the clear icon and the list
                // without searching, while any text restarts from page 0 through startRefresh.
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
        // onCreate has already made the search object on the first show, so this only recreates it
        // after onStop has destroyed it.
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Destroys the search object each time the dialog stops. Setting it to null makes
        // searchPoi return early and lets onStart build a new one.
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    @OnClick({R.id.tv_cancel, R.id.ll_root, R.id.iv_clear})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // Emptying the text goes through the debounced watcher, which then hides the icon
                // and the list.
                keywordET.setText("");
                break;
            case R.id.tv_cancel:
            // A tap on the root layout closes the dialog the same way cancel does.
            case R.id.ll_root:
                dismiss();
                break;
        }
    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // A not-found result counts as an empty page. After any other error a first page empties
        // the list and a later page ends its load as failed.
        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR
                || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            // Page 0 replaces the list. Any later page is appended. The page is the one asked for,
            // so a not-found answer to a later page ends loading instead of clearing the list.
            if (searchPage == 0) {
                poiList.clear();
                if (poiResult.getAllPoi() != null) {
                    poiList.addAll(poiResult.getAllPoi());
                }
                resultRV.refresh(true);
            } else {
                if (poiResult.getAllPoi() != null) {
                    poiList.addAll(poiResult.getAllPoi());
                }
                resultRV.finishLoadMore(true);
                // For example, 7 results on a later page are appended, the load finishes and
                // further loading stops; exactly 10 results leave loading open.
                if (poiResult.getAllPoi() == null || poiResult.getAllPoi().size() < pageCapacity) {
                    resultRV.setLoadEnd();
                }
            }
        } else if (searchPage == 0) {
            // An error on page 0 shows an empty list instead of keeping the old results.
            poiList.clear();
            resultRV.refresh(true);
        } else {
            // The list stays as it was and the load is reported as failed.
            resultRV.finishLoadMore(false);
        }
    }

    /**
     * Only city searches are issued here, so the detail and indoor callbacks are left empty.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    private void searchPoi(int page) {
        if (poiSearch == null) {
            return;
        }
        if (city == null) {
            CustomToast.show(activity, "你必须选择一个地点");
            return;
        }
        // searchPage is set only once a request will actually be sent, so a skipped search leaves
        // the previous page value in place.
        searchPage = page;
        // The keyword is read from the field at request time, so a refresh or page load always
        // uses the current text.
        poiSearch.searchInCity(new PoiCitySearchOption()
                .city(city)
                .cityLimit(false)
                .scope(2)
                .keyword(keywordET.getText().toString())
                .pageCapacity(pageCapacity)
                .pageNum(page));
    }


    @Override
    public void onShow(DialogInterface dialog) {
        KeyboardUtil.showKeyboard(activity, keywordET);
    }


    private class PoiResultAdapter extends BaseRecyclerAdapter<PoiInfo> {

        public PoiResultAdapter() {
            super(CitySearchDialog.this.getContext(), CitySearchDialog.this.poiList);
        }

        @Override
        public void bindItem(ItemViewHolder holder, PoiInfo item, int position) {
            // The match uses the current field text, which can differ from the keyword of the
            // search that produced this item if the user has typed since.
            if (item.name.contains(keywordET.getText())) {
                ViewUtils.highlightTextByColorRes(holder.getTextView(R.id.tv_poi), item.name, keywordET.getText().toString(), R.color.main_color, 16);
            } else {
                holder.getTextView(R.id.tv_poi).setText(item.name);
            }
            holder.getTextView(R.id.tv_address).setText(item.address);
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, PoiInfo item, int position) {
            // The chosen place goes to the listener before the dialog closes.
            listener.onPoiSelected(item);
            dismiss();
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_time_location_poi;
        }


    }

    public interface OnCitySelectListener {
        public void onPoiSelected(PoiInfo poiInfo);
    }

}
