/*
 * Runs a wiki-entry search screen that shows one of four areas: a home view with hot words and
 * saved history, a suggestion list while typing, a paged result list, or an empty view. Typing
 * starts a suggestion request, and clearing the input returns to home. The keyboard search action,
 * or a tap on a hot, history or suggestion word, saves the word to history and starts a result
 * search. The state field is shared by all handlers, and suggestion and hot-word responses redraw
 * only if the screen is still in the state that asked for them. A new suggestion or result search
 * first cancels both pending calls.
 */
package com.selnoto.android.activity.wiki;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestHandle;
import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.ui.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniWikiEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 百科词条搜索：热门搜索、搜索历史、搜索联想和搜索结果
 */
public class WikiSearchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * SharedPreferences file that stores the history as a JSON string array under the key
     * "search_history".
     */
    private static final String PREFS_NAME = "wiki";
    /**
     * Upper bound on saved words; saveSearchHistory drops the oldest entries beyond it.
     */
    private static final int MAX_HISTORY = 8;

    /**
     * Values of state; updateViewsForState uses them to choose which single area is visible.
     */
    private static final int STATE_HOME = 0;
    private static final int STATE_ASSOCIATE = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_EMPTY = 3;
    private static final int STATE_SEARCHING = 1;



    private EditText searchInput;

    private ViewGroup hotHistoryContainer;
    private View hotTitle;
    private View hotIcon;
    private RecyclerView hotRecycler;
    private View historyTitle;
    private View historyIcon;
    private View historyClear;
    private RecyclerView historyRecycler;
    private RecyclerView associateRecycler;
    private RefreshRecyclerView resultRecycler;
    private View emptyView;

    /**
     * Current display state. It is set before each updateViewsForState call and checked in the
     * hot-word and suggestion callbacks, so a late response does not redraw a screen the user has
     * left.
     */
    private int state;

    /**
     * Each list is given to its adapter's constructor in initViews; the code only clears and
     * refills these lists and never reassigns the fields.
     */
    private List<String> hotWords;
    private List<String> historyWords;
    private List<MiniWikiEntry> associateEntries;
    private List<MiniWikiEntry> resultEntries;
    /**
     * Handles of the latest suggestion and result requests, kept so cancelPendingRequests can
     * cancel them.
     */
    private RequestHandle associateCall;
    private RequestHandle searchCall;

    /**
     * Keyword of the current result search, read by the refresh handler for page 1 and for every
     * later page.
     */
    private String keyword;
    private InputMethodManager inputMethodManager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WikiSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_search);

        // initViews must run first: it creates the lists, sets state to STATE_HOME and loads
        // history, and updateViewsForState and the hot-word callback read all of these.
        initViews();
        updateViewsForState();
        loadHotWords();
    }

    @Override
    public void onBackPressed() {
        // From results or the empty view, back only clears the input, and the text watcher then
        // returns to home; from home or suggestions it leaves the screen normally.
        if (state == STATE_RESULT || state == STATE_EMPTY) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wiki_search_back: finish(); break;
            case R.id.wiki_search_clear: {
                // Emptying the text runs the watcher's empty branch, which cancels requests and
                // shows home; the keyboard is then reopened on the input.
                searchInput.setText("");
                inputMethodManager.showSoftInput(searchInput, 0);
                break;
            }
            case R.id.wiki_search_history_clear: {
                // Only the positive button clears history and redraws, which on the home view
                // hides the now-empty history section; cancel or dismissal keeps the history.
                new AlertDialog.Builder(this, R.style.AlertDialog).setCancelable(true)
                        .setMessage("确定删除全部历史记录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearSearchHistory();
                                updateViewsForState();
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            }
        }
    }

    private void initViews() {
        // The state starts at home, so the first updateViewsForState shows hot words and history
        // and nothing else.
        state = STATE_HOME;
        hotWords = new ArrayList<>();
        historyWords = new ArrayList<>();
        associateEntries = new ArrayList<>();
        resultEntries = new ArrayList<>();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        searchInput = $(R.id.wiki_search_input);
        $(R.id.wiki_search_back).setOnClickListener(this);

        hotHistoryContainer = $(R.id.wiki_search_hot_history);
        hotTitle = $(R.id.wiki_search_hot_title);
        hotIcon = $(R.id.wiki_search_hot_icon);
        hotRecycler = $(R.id.wiki_search_hot_recycler);
        historyTitle = $(R.id.wiki_search_history_title);
        historyIcon = $(R.id.wiki_search_history_icon);
        historyClear = $(R.id.wiki_search_history_clear);
        historyRecycler = $(R.id.wiki_search_history_recycler);
        associateRecycler = $(R.id.wiki_search_recycler_associate);
        resultRecycler = $(R.id.wiki_search_recycler_result);
        emptyView = $(R.id.wiki_search_empty);

        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnEditorActionListener(new SearchActionListener());

        hotRecycler.setLayoutManager(new LinearLayoutManager(this));
        hotRecycler.setAdapter(new HotWordAdapter());
        hotRecycler.addItemDecoration(new ItemDecoration(this));
        hotRecycler.setItemAnimator(new DefaultItemAnimator());
        hotRecycler.setHasFixedSize(true);

        // History is read before the history adapter is built, so the grid starts with the stored
        // words.
        loadSearchHistory();
        // Two-column grid; HistoryAdapter draws its divider only at even positions, the left
        // column.
        historyRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        historyRecycler.setAdapter(new HistoryAdapter());
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyRecycler.setHasFixedSize(true);

        associateRecycler.setLayoutManager(new LinearLayoutManager(this));
        associateRecycler.setAdapter(new AssociateAdapter());
        associateRecycler.addItemDecoration(new ItemDecoration(this));
        associateRecycler.setItemAnimator(new DefaultItemAnimator());
        associateRecycler.setHasFixedSize(true);

        resultRecycler.setAdapter(new ResultAdapter());
        resultRecycler.addItemDecoration(new ItemDecoration(this).setSpacing(10));
        resultRecycler.setItemAnimator(new DefaultItemAnimator());
        resultRecycler.setHasFixedSize(true);
        // Pull-to-refresh is off; page 1 is loaded only when startResultSearch calls callRefresh,
        // which reaches onRefresh below, and later pages come through loadPage.
        resultRecycler.setRefreshEnable(false);
        resultRecycler.setRefreshHandler(new RefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                loadSearchResults(keyword);
            }

            @Override
            public void loadPage(int page) {
                loadMoreResults(keyword, page);
            }
        });
    }

    /**
     * Sets visibility so one area shows for the current state, and notifies the adapter of the
     * shown list so it redraws from the list's current contents; the home case hands off to
     * updateHotHistoryVisibility.
     */
    private void updateViewsForState() {
        switch (state) {
            case STATE_HOME: {
                updateHotHistoryVisibility(); associateRecycler.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.GONE); emptyView.setVisibility(View.GONE);
                break;
            }
            case STATE_ASSOCIATE: {
                hotHistoryContainer.setVisibility(View.GONE); associateRecycler.setVisibility(View.VISIBLE);
                                       associateRecycler.getAdapter().notifyDataSetChanged();
                resultRecycler.setVisibility(View.GONE); emptyView.setVisibility(View.GONE);
                break;
            }
            case STATE_RESULT: {
                hotHistoryContainer.setVisibility(View.GONE); associateRecycler.setVisibility(View.GONE);
                                       resultRecycler.setVisibility(View.VISIBLE); resultRecycler.getAdapter().notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                break;
            }
            case STATE_EMPTY: {
                hotHistoryContainer.setVisibility(View.GONE); associateRecycler.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.GONE); emptyView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    private void updateHotHistoryVisibility() {
        // Each section is hidden when its list is empty, and the container is hidden when both
        // are. For example, no hot words and two history words leave the container visible with
        // the hot title, icon and list hidden.
        if (hotWords.isEmpty() && historyWords.isEmpty()) {
            hotHistoryContainer.setVisibility(View.GONE);
        } else {
            hotHistoryContainer.setVisibility(View.VISIBLE);

            if (hotWords.isEmpty()) {
                hotTitle.setVisibility(View.GONE); hotIcon.setVisibility(View.GONE);
                hotRecycler.setVisibility(View.GONE);
            } else {
                hotTitle.setVisibility(View.VISIBLE); hotIcon.setVisibility(View.VISIBLE);
                hotRecycler.setVisibility(View.VISIBLE); hotRecycler.getAdapter().notifyDataSetChanged();
            }

            if (historyWords.isEmpty()) {
                historyTitle.setVisibility(View.GONE); historyIcon.setVisibility(View.GONE);
                historyClear.setVisibility(View.GONE); historyRecycler.setVisibility(View.GONE);
            } else {
                historyTitle.setVisibility(View.VISIBLE); historyIcon.setVisibility(View.VISIBLE);
                historyClear.setVisibility(View.VISIBLE); historyRecycler.setVisibility(View.VISIBLE);
                historyRecycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void loadHotWords() {
        // Hot words are requested once, on creation. If the reply comes while another state is
        // shown, the list is filled silently and appears the next time home is drawn; onEmpty
        // leaves the list as it was.
        ApiClient.request("/wiki/hotSearch", (Map) null, new ListCallback<String>(String.class) {
            @Override
            public void onSuccess(List<String> list) {
                hotWords.clear();
                if (list != null) hotWords.addAll(list);
                if (state == STATE_HOME) updateViewsForState();
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    private void loadSearchHistory() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        historyWords.clear();
        String history = prefs.getString("search_history", null);
        // A missing or empty stored value leaves history empty; otherwise the JSON array is parsed
        // into strings.
        if (!TextUtils.isEmpty(history)) historyWords.addAll(JSON.parseArray(history, String.class));
    }

    /**
     * Moves the word to the front without duplicating it, trims the list to MAX_HISTORY and stores
     * it with apply. For example, [a, b, c] with b gives [b, a, c]; with eight words saved, a new
     * word pushes out the last one.
     */
    private void saveSearchHistory(String word) {
        if (historyWords.contains(word)) historyWords.remove(word);
        historyWords.add(0, word);
        while (historyWords.size() > MAX_HISTORY) historyWords.remove(historyWords.size() - 1);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("search_history", JSON.toJSONString(historyWords)).apply();
    }

    private void clearSearchHistory() {
        historyWords.clear();

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Removing the key makes a later loadSearchHistory find no value and start with an empty
        // list.
        prefs.edit().remove("search_history").apply();
    }

    private void startAssociateSearch(String text) {
        // Text that is blank after trimming is ignored and the state stays as it is. Otherwise the
        // untrimmed text is sent as the keyword.
        if (TextUtils.isEmpty(text.trim())) return;

        // Old suggestions are cleared and the suggestion area is shown at once, so the previous
        // list does not remain while the new request is in flight.
        associateEntries.clear();
        state = STATE_ASSOCIATE;
        updateViewsForState();

        // Both earlier calls are cancelled, including any result search, before the new suggestion
        // request is issued.
        cancelPendingRequests();

        Map<String, Object> params = new HashMap();
        params.put("keyword", text);
        associateCall = ApiClient.request("/wiki/qSearch", params, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class, false) {
            @Override
            public void onSuccess(List<MiniWikiEntry> list) {
                associateEntries.clear();
                if (list != null) associateEntries.addAll(list);
                // The list is always refilled, but it is redrawn only if the user is still on the
                // suggestion view.
                if (state == STATE_ASSOCIATE) updateViewsForState();
            }

            @Override
            public void onEmpty() {
            }
        });
    }

    private void startResultSearch(String text) {
        // Blank text is ignored, so no state change and no request happen.
        if (TextUtils.isEmpty(text.trim())) return;

        // The keyword is stored and the list cleared before the refresh starts, because onRefresh
        // reads keyword and page 1 replaces resultEntries.
        keyword = text;
        resultEntries.clear();
        state = STATE_RESULT;
        updateViewsForState();

        cancelPendingRequests();
        // The keyboard is hidden so the result list is not covered, then callRefresh starts the
        // page-1 load through the refresh handler.
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        resultRecycler.callRefresh();
    }

    /**
     * Page 1 replaces the result list. A null or empty reply is treated like onEmpty: the refresh
     * ends with false and the screen switches to the empty view. Unlike the suggestion callback,
     * this response does not check the current state first.
     */
    private void loadSearchResults(String keyword) {
        Map<String, Object> params = new HashMap();
        params.put("keyword", keyword);
        params.put("page", 1);
        searchCall = ApiClient.request("/wiki/search", params, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
            @Override
            public void onSuccess(List<MiniWikiEntry> list) {
                resultEntries.clear();
                if (list != null && !list.isEmpty()) {
                    resultEntries.addAll(list);
                    resultRecycler.finishRefresh(true);
                } else onEmpty();
            }

            @Override
            public void onEmpty() {
                resultRecycler.finishRefresh(false);
                state = STATE_EMPTY;
                updateViewsForState();
            }
        });
    }

    /**
     * Later pages are appended to the existing results. An empty page marks the list as fully
     * loaded with setLoadEnd, while onEmpty only ends this load with false and keeps the list and
     * state unchanged.
     */
    private void loadMoreResults(String keyword, int page) {
        Map<String, Object> params = new HashMap();
        params.put("keyword", keyword);
        params.put("page", page);
        searchCall = ApiClient.request("/wiki/search", params, new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
            @Override
            public void onSuccess(List<MiniWikiEntry> list) {
                if (list != null && !list.isEmpty()) {
                    resultEntries.addAll(list);
                    resultRecycler.finishLoadMore(true);
                } else resultRecycler.setLoadEnd();
            }

            @Override
            public void onEmpty() {
                resultRecycler.finishLoadMore(false);
            }
        });
    }

    private void cancelPendingRequests() {
        if (associateCall != null) associateCall.cancel(true);
        if (searchCall != null) searchCall.cancel(true);
    }

    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text, even only spaces, goes to startAssociateSearch, which ignores
            // blank text; only a fully empty field cancels requests and returns to home.
            if (s.length() > 0) {
                startAssociateSearch(s.toString());
            } else {
                cancelPendingRequests();
                state = STATE_HOME;
                updateViewsForState();
            }
        }
    }

    private class SearchActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME search action is handled. Blank text is not saved, and
            // startResultSearch ignores it as well. Returning false does not mark the event as
            // consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = v.getText().toString();
                if (!TextUtils.isEmpty(keyword.trim())) saveSearchHistory(keyword);
                startResultSearch(keyword);
            }
            return false;
        }
    }

    private class HotWordAdapter extends BaseRecyclerAdapter<String> {

        public HotWordAdapter() {
            super(WikiSearchActivity.this, hotWords);
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.activity_wiki_search_item_hot;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, String item, int position) {
            holder.setText(R.id.text, item);
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, String item, int position) {
            // setText fires the text watcher, which starts a suggestion search. startResultSearch
            // must come after it, because it cancels that request and switches to results; in the
            // other order the watcher would switch the screen back to suggestions. The cursor is
            // then moved to the end of the word.
            searchInput.setText(item);
            searchInput.setSelection(item.length());
            saveSearchHistory(item);
            startResultSearch(item);
            EventTracker.trackEvent(WikiSearchActivity.this, "百科词条搜索页-热门搜索");
        }
    }

    private class HistoryAdapter extends BaseRecyclerAdapter<String> {

        public HistoryAdapter() {
            super(WikiSearchActivity.this, historyWords);
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.activity_wiki_search_item_history;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, String item, int position) {
            holder.setText(R.id.text, item);
            // In the two-column grid, even positions are the left column, so the divider is drawn
            // only between the two columns.
            holder.getView(R.id.line).setVisibility(position % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, String item, int position) {
            searchInput.setText(item);
            searchInput.setSelection(item.length());
            saveSearchHistory(item);
            startResultSearch(item);
        }
    }

    private class AssociateAdapter extends BaseRecyclerAdapter<MiniWikiEntry> {

        public AssociateAdapter() {
            super(WikiSearchActivity.this, associateEntries);
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.activity_wiki_search_item_associate;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniWikiEntry item, int position) {
            holder.setText(R.id.text, item.getName());
            // The marker is shown only on a suggestion whose name exactly equals the typed text.
            holder.getView(R.id.entry).setVisibility(isExactMatch(item) ? View.VISIBLE : View.GONE);
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniWikiEntry item, int position) {
            // An exact match opens that entry by id, and the typed text stays as it is. Any other
            // suggestion becomes a new result search, with the same setText-then-search order as
            // the hot-word tap.
            if (isExactMatch(item)) {
                IntentNavigator.openWebEntry(WikiSearchActivity.this, item.getId());
            } else {
                String text = item.getName();
                searchInput.setText(text);
                searchInput.setSelection(text.length());
                saveSearchHistory(text);
                startResultSearch(text);
            }
        }

        /**
         * Compares the whole input without trimming and with case. For example, typing "tea " does
         * not match an entry named "tea".
         */
        private boolean isExactMatch(MiniWikiEntry item) {
            return item.getName().equals(searchInput.getText().toString());
        }
    }

    private class ResultAdapter extends BaseRecyclerAdapter<MiniWikiEntry> {

        public ResultAdapter() {
            super(WikiSearchActivity.this, resultEntries);
        }

        @Override
        public int getItemLayout(int position) {
            return R.layout.activity_wiki_search_item_result;
        }

        @Override
        public void bindItem(AdapterViewHolder holder, MiniWikiEntry item, int position) {
            holder.setText(R.id.title, item.getName());
            holder.setText(R.id.content, item.getContent());
            holder.setText(R.id.classic, "类目：" + item.getCategory());
            // With no cover image, the image view is hidden and its image is set with null;
            // otherwise it is shown with the entry's cover.
            if (TextUtils.isEmpty(item.getCoverImage())) {
                holder.getView(R.id.image).setVisibility(View.GONE); holder.setImage(R.id.image, null);
            } else {
                holder.getView(R.id.image).setVisibility(View.VISIBLE); holder.setImage(R.id.image, item.getCoverImage());
            }
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniWikiEntry item, int position) {
            // Tapping a result opens the entry by id and leaves the search screen's state
            // unchanged.
            IntentNavigator.openWebEntry(WikiSearchActivity.this, item.getId());
        }
    }

    private class EntryDetails {

        String title;
        String content;
        String category;
        String imageUrl;
    }

    private class PendingSearch {

        String keyword;
        boolean expanded;
    }
}
