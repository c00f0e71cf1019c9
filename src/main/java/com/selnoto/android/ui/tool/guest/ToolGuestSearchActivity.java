/*
 * Searches the current group's guest members by name as the user types, and lists the matches.
 * Text edits reach `search()` through a debounced watcher, and pull-to-refresh and a successful
 * return from the detail screen reach it directly. `search()` either empties the results for blank
 * text or sends a GET with the group id and the name. Its callback fills the `guests` list in
 * place, and the adapter shows that list. Tapping a row opens the member detail screen with
 * `resultRequestCode`, so that a changed member triggers a fresh search on return.
 */
package com.selnoto.android.ui.tool.guest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.common.util.KeyboardUtil;
import com.selnoto.android.component.DebouncedTextWatcher;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.GuestIndexUtil;
import com.selnoto.common.mini.domain.MiniToolGuestMember;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestSearchActivity extends BaseActivity {

    // Request code for the member detail screen; an OK result reruns the search.
    private final int resultRequestCode = 1;

    /**
     * Results shared with `SearchResultAdapter`: `getItemCount` reads this field, and `search()`
     * refills it in place with `clear` and `addAll` before notifying the adapter.
     */
    private List<MiniToolGuestMember> guests;

    @BindView(R.id.et_content)
    EditText mEtContent;
    @BindView(R.id.rv_result)
    RecyclerView mRvResult;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ToolGuestSearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest_search);
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        // This must run before the adapter is built below, because its constructor passes `guests`
        // to `super`, which would otherwise receive null.
        guests = new ArrayList<>();

        mRefreshLayout.setColorSchemeResources(R.color.main_color);

        mRvResult.addItemDecoration(new RowDividerDecoration(this).setFirstSpacingChain(1));
        mRvResult.setLayoutManager(new LinearLayoutManager(this));
        mRvResult.setAdapter(new SearchResultAdapter());

        KeyboardUtil.showKeyboard(this, mEtContent);

        // Starts the spinner and searches only once edits pause for the watcher's 300 delay, so
        // typing "Lin" quickly sends one request instead of three.
        mEtContent.addTextChangedListener(new DebouncedTextWatcher(300) {
            @Override
            public void onDebouncedChange() {
                mRefreshLayout.setRefreshing(true);
                search();
            }
        });
        // Runs on every edit with no delay, so the clear icon shows exactly while the field holds
        // text.
        mEtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mIvClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        // Pull-to-refresh repeats the search for the text currently in the field.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search();
            }
        });
    }

    private void search() {
        // Kept final so the callback can compare the text it searched for with the field's text
        // when the answer arrives.
        final String content = mEtContent.getText().toString();
        // Blank text sends no request: it stops the spinner and empties the visible results.
        if (TextUtils.isEmpty(content)) {
            mRefreshLayout.setRefreshing(false);
            guests.clear();
            mRvResult.getAdapter().notifyDataSetChanged();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The group id is read from `ToolGuestMainActivity`'s static field at the moment of each
        // search.
        params.put("groupId", String.valueOf(ToolGuestMainActivity.currentGroupId));
        params.put("name", content);
        HttpClient.getInstance().get(ApiUrls.toolGuestMemberSearchUrl, params, new ListCallback<MiniToolGuestMember>(MiniToolGuestMember.class) {
            @Override
            public void onSuccess(List<MiniToolGuestMember> list) {
                // An answer for text no longer in the field is dropped.
                if (!content.equals(mEtContent.getText().toString())) {
                    return;
                }
                // A dropped stale answer skips this line; the search started by the later edit
                // stops the spinner instead.
                mRefreshLayout.setRefreshing(false);
                guests.clear();
                // Each answer replaces every row, so after typing "Li" then "Lin" only the "Lin"
                // matches remain.
                guests.addAll(list);
                mRvResult.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call httpCall, Exception e) {
                // A failed request only stops the spinner, leaving the previous rows on screen.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the detail screen opened by a row tap, and only when it reports OK,
        // refreshes the list.
        if (requestCode == resultRequestCode && resultCode == RESULT_OK) {
            search();
        }
    }

    @OnClick({R.id.iv_clear, R.id.tv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_clear:
                // Emptying the field fires both watchers: the icon hides at once, and the
                // debounced search then takes the blank-text path that clears the results.
                mEtContent.setText("");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    /**
     * Row adapter over the activity's `guests` list, binding one member per row and opening its
     * detail screen on tap.
     */
    private class SearchResultAdapter extends BaseRecyclerAdapter<MiniToolGuestMember> {

        public SearchResultAdapter() {
            super(ToolGuestSearchActivity.this, guests);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_guest_search_result;
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniToolGuestMember item, int position) {
            holder.getTextView(R.id.tv_name).setText(item.getName());
            holder.getTextView(R.id.tv_status).setText(GuestIndexUtil.statusText(item.getStatus()));
            holder.getTextView(R.id.tv_count).setText(String.format("%s人", item.getAttendance()));
            holder.getTextView(R.id.tv_group).setText(item.getGuestGroup().getName());
            // The phone and remark icons appear only when the member has a mobile number or a
            // remark.
            holder.getView(R.id.iv_phone).setVisibility(TextUtils.isEmpty(item.getMobile()) ? View.GONE : View.VISIBLE);
            holder.getView(R.id.iv_mark).setVisibility(TextUtils.isEmpty(item.getRemark()) ? View.GONE : View.VISIBLE);
            // Without a table the label is hidden. Otherwise it reads, for example, "3号桌 VIP" for
            // sequence 3 with remark "VIP", or "3号桌 " with a trailing space when the remark is
            // empty.
            if (item.getGuestTable() == null) {
                holder.getTextView(R.id.tv_table).setVisibility(View.GONE);
            } else {
                holder.getTextView(R.id.tv_table).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_table).setText(String.format("%d号桌 %s", item.getGuestTable().getSequence(), TextUtils.isEmpty(item.getGuestTable().getRemark()) ? "" : item.getGuestTable().getRemark()));
            }
        }

        @Override
        protected void onItemClick(ItemViewHolder vh, MiniToolGuestMember item, int position) {
            // Passing `resultRequestCode` lets `onActivityResult` recognise this return and rerun
            // the search.
            ToolGuestMemberDetailActivity.start(ToolGuestSearchActivity.this, ToolGuestMainActivity.currentGroupId, item.getId(), resultRequestCode);
        }

        @Override
        public int getItemCount() {
            return guests.size();
        }
    }
}
