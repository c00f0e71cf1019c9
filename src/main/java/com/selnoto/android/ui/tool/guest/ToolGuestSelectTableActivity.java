/*
 * Lets the user pick one table of a guest group and hands it back to the screen that opened this
 * one. A caller launches it through start with a groupId. onCreate first wires the list to the
 * shared tables list and then fetches that group's tables from the server. Tapping a row puts the
 * chosen table in the result Intent and closes the screen. If the user leaves without tapping a
 * row, no result is set.
 */
package com.selnoto.android.ui.tool.guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.dalnelix.lib.widget.RowDividerDecoration;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolGuestSelectTableActivity extends ToolbarActivity {

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /**
     * This is the same list instance the TableAdapter receives in its constructor, so loadTables
     * fills it in place and only notifies the adapter; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private List<MiniToolGuestTable> tables;
    private int groupId;

    /**
     * Starts the screen for a result; the caller should read the chosen table from the "table"
     * extra when resultCode is RESULT_OK.
     */
    public static void start(Activity activity, int groupId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestSelectTableActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_select_table);
        setTitle("选择桌子");

        setupViews();
        loadTables();
    }

    private void setupViews() {
        // A missing extra yields 0, and that 0 is still sent as the groupId query parameter.
        groupId = getIntent().getIntExtra("groupId", 0);
        // Must be created before the TableAdapter on the next lines, because the adapter's
        // constructor captures this field.
        tables = new ArrayList<>();

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new TableAdapter());
        recycler.addItemDecoration(new RowDividerDecoration(this));
    }

    private void loadTables() {
        showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("groupId", String.valueOf(groupId));
        HttpClient.getInstance().get(ApiUrls.toolGuestTableUrl, params, new ListCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(List<MiniToolGuestTable> result) {
                // A null result leaves the list empty but still refreshes and hides the loading
                // view; on failure only the loading view is hidden, and nothing retries.
                if (result != null) {
                    tables.addAll(result);
                }
                recycler.getAdapter().notifyDataSetChanged();
                hideProgress();
            }
        });
    }

    private class TableAdapter extends BaseRecyclerAdapter<MiniToolGuestTable> {

        TableAdapter() {
            super(ToolGuestSelectTableActivity.this, tables);
        }

        @Override
        public void bindItem(ItemViewHolder holder, MiniToolGuestTable data, int position) {
            // Example: sequence 3 shows "3号桌", and 5 seated guests at a table for 10 show "5/10"
            // in tv_capacity.
            holder.setText(R.id.tv_name, String.format("%d号桌", data.getSequence()));
            holder.setText(R.id.tv_remark, data.getRemark());
            holder.setText(R.id.tv_capacity, String.format("%d/%d", data.getGuestMemberCount(), data.getCapacity()));
        }

        @Override
        public int getLayoutId(int type) {
            return R.layout.activity_tool_guest_select_table_item;
        }

        @Override
        protected void onItemClick(ItemViewHolder holder, MiniToolGuestTable data, int position) {
            Intent intent = new Intent();
            // The whole table object travels back as the "table" extra, so MiniToolGuestTable must
            // be Serializable or Parcelable for this putExtra overload to apply.
            intent.putExtra("table", data);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
