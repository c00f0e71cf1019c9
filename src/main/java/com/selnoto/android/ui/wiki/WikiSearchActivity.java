/*
 * Runs a wiki search screen that switches among four views based on the state field: hot words
 * plus history when the box is empty, live suggestions while typing, paged results after a search,
 * and an empty notice when the first results page fails or has no items. Text changes go to
 * searchAssociate. The keyboard search action and item taps go through addHistory and then
 * submitSearch, which hands paging to the result list's refresh handler. All four lists are
 * created once and shared by reference with their adapters, so callbacks change them in place and
 * then call updateViewState to redraw. Network replies check state before redrawing, so a late
 * reply does not replace a newer view.
 */
package com.selnoto.android.ui.wiki;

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
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.DefaultItemDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.IntentNavigator;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.RefreshRecyclerView;
import com.selnoto.common.mini.domain.MiniWikiEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiSearchActivity extends BaseActivity implements View.OnClickListener {

    // Screen states: hot words and history, keyword suggestions, search results, no results
    private static final int STATE_IDLE = 0;
    private static final int STATE_KEYWORD = 1;
    private static final int STATE_RESULT = 2;
    private static final int STATE_EMPTY = 3;
    /**
     * Preferences file that holds the history as a JSON string array under the key search_history.
     */
    private static final String PREFS_NAME = "wiki";
    /**
     * Upper bound on stored history; addHistory removes the oldest entries beyond it.
     */
    private static final int MAX_HISTORY_SIZE = 8;
    /**
     * Current screen state, read by updateViewState and by network callbacks that redraw only
     * while it still matches.
     */
    private int state;
    private EditText searchInput;
    private InputMethodManager inputMethodManager;
    private ViewGroup hotHistoryContainer;
    private View historyTitle;
    private View hotTitle;
    private View hotIcon;
    private RecyclerView hotRecycler;
    private View historyIcon;
    private RecyclerView historyRecycler;
    private List<String> hotWords;
    /**
     * Most recent first, with no duplicates and at most MAX_HISTORY_SIZE entries, as kept by
     * addHistory.
     */
    private List<String> historyWords;
    private View historyClearButton;
    private RecyclerView associateRecycler;
    private List<MiniWikiEntry> associateEntries;
    private RefreshRecyclerView resultRecycler;
    private List<MiniWikiEntry> searchResults;
    /**
     * Keyword of the last submitted search. The refresh handler reads it for every page request,
     * so paging keeps using it even after the box text changes.
     */
    private String currentKeyword;
    private View emptyView;

    /**
     * initViews must run first because updateViewState touches the views. History is loaded inside
     * initViews, so the first redraw already reflects it, while hot words arrive later and redraw
     * only if the screen is still idle.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki_search);
        initViews();
        updateViewState();
        loadHotWords();
    }

    private void initViews() {
        state = STATE_IDLE;

        // The lists are created before the adapters below, which keep these same references; later
        // code clears and refills them instead of replacing them.
        hotWords = new ArrayList<>();
        historyWords = new ArrayList<>();
        associateEntries = new ArrayList<>();
        searchResults = new ArrayList<>();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        searchInput = findView(R.id.wiki_search_input);
        findView(R.id.wiki_search_back).setOnClickListener(this);

        hotHistoryContainer = findView(R.id.wiki_search_hot_history);

        hotTitle = findView(R.id.wiki_search_hot_title);
        hotIcon = findView(R.id.wiki_search_hot_icon);
        hotRecycler = findView(R.id.wiki_search_hot_recycler);

        historyTitle = findView(R.id.wiki_search_history_title);
        historyIcon = findView(R.id.wiki_search_history_icon);
        historyClearButton = findView(R.id.wiki_search_history_clear);
        historyRecycler = findView(R.id.wiki_search_history_recycler);

        associateRecycler = findView(R.id.wiki_search_recycler_associate);
        resultRecycler = findView(R.id.wiki_search_recycler_result);

        emptyView = findView(R.id.wiki_search_empty);

        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchInput.setOnEditorActionListener(new SearchEditorActionListener());

        hotRecycler.setLayoutManager(new LinearLayoutManager(this));
        hotRecycler.setAdapter(new HotAdapter());
        hotRecycler.addItemDecoration(new RowDividerDecoration(this));
        hotRecycler.setItemAnimator(new DefaultItemAnimator());
        hotRecycler.setHasFixedSize(true);


        // History is read before its adapter is attached, so the first layout sees the stored
        // entries.
        loadSearchHistory();
        // Two columns; HistoryAdapter draws its divider line only at even positions, which fall in
        // the left column.
        historyRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        historyRecycler.setAdapter(new HistoryAdapter());
        historyRecycler.setItemAnimator(new DefaultItemAnimator());
        historyRecycler.setHasFixedSize(true);

        associateRecycler.setLayoutManager(new LinearLayoutManager(this));
        associateRecycler.setAdapter(new AssociateAdapter());
        associateRecycler.addItemDecoration(new RowDividerDecoration(this));
        associateRecycler.setItemAnimator(new DefaultItemAnimator());
        associateRecycler.setHasFixedSize(true);

        resultRecycler.setAdapter(new ResultAdapter());
        resultRecycler.addItemDecoration(new DefaultItemDecoration(this).setSpacingChain(10));
        resultRecycler.setItemAnimator(new DefaultItemAnimator());
        resultRecycler.setHasFixedSize(true);
        resultRecycler.setRefreshEnable(false);
        // Both callbacks read currentKeyword when they run, and submitSearch sets it before
        // starting a refresh; the page number is supplied by the list widget.
        resultRecycler.setRefreshHandler(new RefreshRecyclerView.LoadListener() {
            @Override public void onRefresh() {
                loadFirstResultPage(currentKeyword);
            }

            @Override public void loadPage(int nextPage) {
                loadResultPage(currentKeyword, nextPage);
            }
        });
    }

    /**
     * Shows exactly one of the four areas for the current state. Only the keyword and result
     * states notify their adapters. The idle state delegates to updateHotHistoryVisibility, and
     * the empty state just shows the notice.
     */
    private void updateViewState() {
        switch (state) {
            case STATE_IDLE:
                updateHotHistoryVisibility();
                associateRecycler.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case STATE_KEYWORD:
                hotHistoryContainer.setVisibility(View.GONE);
                associateRecycler.setVisibility(View.VISIBLE);
                associateRecycler.getAdapter().notifyDataSetChanged();
                resultRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case STATE_RESULT:
                hotHistoryContainer.setVisibility(View.GONE);
                associateRecycler.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.VISIBLE);
                resultRecycler.getAdapter().notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                break;
            case STATE_EMPTY:
                hotHistoryContainer.setVisibility(View.GONE);
                associateRecycler.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Hides the whole container when both lists are empty. Otherwise each section (title, icon,
     * list, and for history the clear button) shows only when its own list has items, and a shown
     * list is notified so it redraws from the shared data. Example: no hot words and three history
     * words shows only the history section.
     */
    private void updateHotHistoryVisibility() {
        if (hotWords.isEmpty() && historyWords.isEmpty()) {
            hotHistoryContainer.setVisibility(View.GONE);
            return;
        }
        hotHistoryContainer.setVisibility(View.VISIBLE);
        if (hotWords.isEmpty()) {
            hotTitle.setVisibility(View.GONE);
            hotIcon.setVisibility(View.GONE);
            hotRecycler.setVisibility(View.GONE);
        } else {
            hotTitle.setVisibility(View.VISIBLE);
            hotIcon.setVisibility(View.VISIBLE);
            hotRecycler.setVisibility(View.VISIBLE);
            hotRecycler.getAdapter().notifyDataSetChanged();
        }
        if (historyWords.isEmpty()) {
            historyTitle.setVisibility(View.GONE);
            historyIcon.setVisibility(View.GONE);
            historyClearButton.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        } else {
            historyTitle.setVisibility(View.VISIBLE);
            historyIcon.setVisibility(View.VISIBLE);
            historyClearButton.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.VISIBLE);
            historyRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Launches this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WikiSearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Replaces the hot words with the server list; a null reply leaves the list empty. It redraws
     * only when idle, because the hot section is hidden in every other state.
     */
    private void loadHotWords() {
        HttpClient.getInstance().get(ApiUrls.wikiHotSearchAltUrl, new ListCallback<String>(String.class) {
            @Override public void onSuccess(List<String> hitWords) {
                hotWords.clear();
                if (hitWords != null)
                    hotWords.addAll(hitWords);

                if (state == STATE_IDLE)
                    updateViewState();
            }
        });
    }

    /**
     * Reads the stored JSON array; a missing or empty value leaves history empty.
     */
    private void loadSearchHistory() {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        historyWords.clear();
        String jsonArray = preferences.getString("search_history", null);
        if (!TextUtils.isEmpty(jsonArray)) {
            List<String> keywords = JSON.parseArray(jsonArray, String.class);
            historyWords.addAll(keywords);
        }
    }

    /**
     * Moves an existing keyword to the front instead of adding it twice, drops entries from the
     * end past the limit, and saves the whole list. Example: with eight entries a..h, adding c
     * gives c,a,b,d..h and nothing is removed; adding a new z gives nine entries, so h is dropped.
     * No adapter is notified here; the idle view notifies the history list the next time it is
     * shown.
     */
    private void addHistory(String keyword) {
        if (historyWords.contains(keyword)) {
            historyWords.remove(keyword);
        }
        historyWords.add(0, keyword);
        while (historyWords.size() > MAX_HISTORY_SIZE) {
            historyWords.remove(historyWords.size() - 1);
        }

        // apply writes in the background, so saving does not block the UI thread.
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .putString("search_history", JSON.toJSONString(historyWords))
                .apply();
    }

    /**
     * Empties the in-memory list and removes the stored key; the caller is responsible for
     * redrawing.
     */
    private void clearSearchHistory() {
        historyWords.clear();
        getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
                .edit()
                .remove("search_history")
                .apply();
    }

    /**
     * Ignores blank or whitespace-only input without changing state, so typing only spaces keeps
     * the current view. Otherwise it empties and shows the suggestion list at once, then cancels
     * pending search calls before asking for suggestions.
     */
    private void searchAssociate(String keyword) {
        if (TextUtils.isEmpty(keyword.trim()))
            return;
        associateEntries.clear();
        state = STATE_KEYWORD;
        updateViewState();
        // Cancelling before the new call is made keeps this call out of that cancel.
        cancelRequests();
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);

        HttpClient.getInstance().get(ApiUrls.wikiQSearchUrl, params,
                new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
                    @Override public void onSuccess(List<MiniWikiEntry> data) {
                        associateEntries.clear();
                        if (data != null)
                            associateEntries.addAll(data);
                        // A reply that arrives after a search was submitted or the box was cleared
                        // is stored but not shown.
                        if (state == STATE_KEYWORD)
                            updateViewState();
                    }
                });

    }

    /**
     * Switches to the result view with an empty list, cancels suggestion and result calls, hides
     * the keyboard, and starts the list's refresh. The handler's onRefresh loads page one for
     * currentKeyword, so the keyword is set first.
     */
    private void submitSearch(String keyword) {
        if (TextUtils.isEmpty(keyword.trim()))
            return;
        currentKeyword = keyword;
        searchResults.clear();
        state = STATE_RESULT;
        updateViewState();
        cancelRequests();
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        resultRecycler.startRefresh();
    }

    /**
     * Page one decides between the result and empty views. A failure or an empty reply ends the
     * refresh as failed and moves to the empty view. Data fills the list and ends the refresh as
     * successful.
     */
    private void loadFirstResultPage(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(1));

        HttpClient.getInstance().get(ApiUrls.wikiSearchAltUrl, params,
                new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
                    @Override public void onFailure(okhttp3.Call call, Exception e) {
                        resultRecycler.refresh(false);
                        // Only the result state becomes empty; any other state is redrawn as it
                        // is.
                        if (state == STATE_RESULT)
                            state = STATE_EMPTY;
                        updateViewState();
                    }

                    @Override public void onSuccess(List<MiniWikiEntry> data) {
                        searchResults.clear();
                        if (data == null || data.isEmpty()) {
                            resultRecycler.refresh(false);
                            // A reply that comes after the user went back to the idle view leaves it.
                            if (state == STATE_RESULT)
                                state = STATE_EMPTY;
                            updateViewState();
                        } else {
                            searchResults.addAll(data);
                            resultRecycler.refresh(true);
                        }
                    }
                });
    }

    /**
     * Appends a later page to the shared result list. An empty reply marks the end of paging,
     * while a failure only ends the load-more attempt and keeps the rows already shown.
     */
    private void loadResultPage(String keyword, int nextPage) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(nextPage));
        HttpClient
                .getInstance()
                .get(ApiUrls.wikiSearchAltUrl, params,
                        new ListCallback<MiniWikiEntry>(MiniWikiEntry.class) {
                            @Override public void onFailure(okhttp3.Call call, Exception e) {
                                resultRecycler.finishLoadMore(false);
                            }

                            @Override public void onSuccess(List<MiniWikiEntry> data) {
                                if (data == null || data.isEmpty())
                                    resultRecycler.setLoadEnd();
                                else {
                                    searchResults.addAll(data);
                                    resultRecycler.finishLoadMore(true);
                                }
                            }
                        });
    }

    /**
     * Asks the client to cancel calls to both the suggestion URL and the result URL. Callers use
     * it whenever the keyword changes.
     */
    private void cancelRequests() {
        HttpClient.getInstance().cancel(ApiUrls.wikiQSearchUrl);
        HttpClient.getInstance().cancel(ApiUrls.wikiSearchAltUrl);
    }

    /**
     * From the results or the empty notice, back clears the box instead of leaving, and the text
     * watcher then returns the screen to idle. In the idle and keyword states back leaves as
     * usual.
     */
    @Override public void onBackPressed() {
        if (state == STATE_RESULT || state == STATE_EMPTY)
            searchInput.setText("");
        else
            super.onBackPressed();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wiki_search_back:
                finish();
                break;
            // Clearing the box returns the screen to idle through the watcher, and the keyboard is
            // shown again.
            case R.id.wiki_search_clear:
                searchInput.setText("");
                inputMethodManager.showSoftInput(searchInput, 0);
                break;
            // Asks for confirmation before clearing. On confirm, if the screen is idle, the redraw
            // hides the history section, or the whole container when hot words are empty too.
            case R.id.wiki_search_history_clear:
                new AlertDialog.Builder(this, R.style.AlertDialog)
                        .setCancelable(true)
                        .setMessage("确定删除全部历史记录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                clearSearchHistory();
                                updateViewState();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
        }
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Any non-empty text, even spaces, goes to searchAssociate, which ignores blank input;
         * only an empty box sets the idle state.
         */
        @Override public void afterTextChanged(Editable s) {
            if (s.length() > 0)
                searchAssociate(s.toString());
            else {
                state = STATE_IDLE;
                updateViewState();
            }
        }
    }

    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        /**
         * Handles only the keyboard search action. Blank input is kept out of history, and
         * submitSearch returns early on it. Returning false reports the action as not consumed.
         */
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String keyword = v.getText().toString();
                if (!TextUtils.isEmpty(keyword.trim()))
                    addHistory(keyword);
                submitSearch(keyword);
            }
            return false;
        }
    }

    private class HotAdapter extends BaseRecyclerAdapter<String> {

        public HotAdapter() {
            super(WikiSearchActivity.this, hotWords);
        }

        @Override public int getLayoutId(int viewType) {
            return R.layout.activity_wiki_search_item_hot;
        }

        @Override public void bindItem(ItemViewHolder holder, String data, int position) {
            holder.setText(R.id.text, data);
        }

        /**
         * setText fires the watcher, which starts a suggestion call and sets the keyword state.
         * submitSearch must come after it so it cancels that call and leaves the result state.
         * setSelection puts the cursor at the end.
         */
        @Override protected void onItemClick(ItemViewHolder holder, String data, int position) {
            searchInput.setText(data);
            searchInput.setSelection(data.length());
            addHistory(data);
            submitSearch(data);
        }
    }

    private class HistoryAdapter extends BaseRecyclerAdapter<String> {

        public HistoryAdapter() {
            super(WikiSearchActivity.this, historyWords);
        }

        @Override public int getLayoutId(int viewType) {
            return R.layout.activity_wiki_search_item_history;
        }

        @Override public void bindItem(ItemViewHolder holder, String data, int position) {
            holder.setText(R.id.text, data);
            // In the two-column grid, even positions are the left column, so only those show the
            // divider, and INVISIBLE keeps the item size unchanged. Example: position 3 (right
            // column, second row) hides it.
            holder.getView(R.id.line).setVisibility(position % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
        }

        @Override protected void onItemClick(ItemViewHolder holder, String data, int position) {
            searchInput.setText(data);
            searchInput.setSelection(data.length());
            addHistory(data);
            submitSearch(data);
        }
    }

    private class AssociateAdapter extends BaseRecyclerAdapter<MiniWikiEntry> {

        public AssociateAdapter() {
            super(WikiSearchActivity.this, associateEntries);
        }

        @Override public int getLayoutId(int viewType) {
            return R.layout.activity_wiki_search_item_associate;
        }

        @Override public void bindItem(ItemViewHolder holder, MiniWikiEntry data, int position) {
            holder.setText(R.id.text, data.getName());
            // The marker shows when the entry name equals the box text exactly, including case and
            // spaces. Example: typing cat marks an entry named cat but not one named category.
            holder.getView(R.id.entry).setVisibility(isExactMatch(data) ? View.VISIBLE : View.GONE);
        }

        /**
         * An exact match opens the entry page by id. Any other suggestion becomes the keyword and
         * is searched, in the same order of steps as the hot and history taps.
         */
        @Override protected void onItemClick(ItemViewHolder holder, MiniWikiEntry data, int position) {
            if (isExactMatch(data)) {
                IntentNavigator.openWebEntry((Context) WikiSearchActivity.this, data.getId());
            } else {
                String keyword = data.getName();
                searchInput.setText(keyword);
                searchInput.setSelection(keyword.length());
                addHistory(keyword);
                submitSearch(keyword);
            }
        }

        private boolean isExactMatch(MiniWikiEntry data) {
            return data.getName().equals(searchInput.getText().toString());
        }
    }

    private class ResultAdapter extends BaseRecyclerAdapter<MiniWikiEntry> {

        public ResultAdapter() {
            super(WikiSearchActivity.this, searchResults);
        }

        @Override public int getLayoutId(int viewType) {
            return R.layout.activity_wiki_search_item_result;
        }

        @Override public void bindItem(ItemViewHolder holder, MiniWikiEntry data, int position) {
            holder.setText(R.id.title, data.getName());

            holder.setText(R.id.content, data.getContent());

            holder.setText(R.id.classic, "类目：" + data.getCategory());

            // A reused holder may still show an earlier row's cover, so the no-cover branch both
            // hides the view and gives it null.
            if (TextUtils.isEmpty(data.getCoverImage())) {
                holder.getView(R.id.image).setVisibility(View.GONE);
                holder.setStyledText(R.id.image, null);
            } else {
                holder.getView(R.id.image).setVisibility(View.VISIBLE);
                holder.setStyledText(R.id.image, data.getCoverImage());
            }
        }

        /**
         * Opens the entry page by id.
         */
        @Override protected void onItemClick(ItemViewHolder holder, MiniWikiEntry data, int position) {
            IntentNavigator.openWebEntry((Context) WikiSearchActivity.this, data.getId());
        }
    }
}
