/*
 * Shows the guest tables of one group, fetched from the server, and returns the table the user
 * taps to the calling activity. Callers open it through start with a request code. onCreate sets
 * the layout, reads the group id, attaches an adapter over the tables list, then requests
 * /tool/guest/table. A tap puts the chosen table in the result intent under "table" and closes the
 * screen.
 */
package com.selnoto.android.activity.tool.guest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.recycler.LoadMoreListener;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ListCallback;
import com.selnoto.common.mini.domain.MiniToolGuestTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择桌子
 * usage : 请使用start方法开启此Activity
 */
public class ToolGuestSelectTableActivity extends BaseActivity3 {

    /***** data ***********************************************************************************/
    private List<MiniToolGuestTable> tables;
    private int groupId;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    /***** lifecycle ******************************************************************************/
    public static void start(Activity activity, int groupId, int requestCode) {
        Intent intent = new Intent(activity, ToolGuestSelectTableActivity.class);
        // The group id travels under the "groupId" key, which initViews reads back;
        // startActivityForResult ties the returned table to requestCode.
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_guest_select_table);

        setTitle("选择桌子");
        initViews();
        // Loading runs after initViews so that groupId and the tables list are set before the
        // request and its callback use them.
        loadTables();
    }

    /***** methods ********************************************************************************/
    private void initViews() {
        // A missing extra yields 0, which is then sent as the groupId request parameter.
        groupId = getIntent().getIntExtra("groupId", 0);
        // The list must exist before the adapter is built on the next lines, since TableAdapter's
        // constructor hands tables to its superclass.
        tables = new ArrayList<>();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(new TableAdapter());
        recycler.addItemDecoration(new LoadMoreListener(this));
    }

    /***** methods :api ***************************************************************************/

    private void loadTables() {
        showLoadingPB();
        Map<String, Object> params = new HashMap<>();
        params.put("groupId", groupId);
        ApiClient.get("/tool/guest/table", params, new ListCallback<MiniToolGuestTable>(MiniToolGuestTable.class) {
            @Override
            public void onFinish() {
                hideLoadingPB();
            }

            @Override
            public void onSuccess(List<MiniToolGuestTable> minis) {
                // A null response adds nothing, but the adapter is still refreshed; results are
                // appended, so repeated loads grow the list rather than replace it.
                if (minis != null) {
                    tables.addAll(minis);
                }
                recycler.getAdapter().notifyDataSetChanged();
                hideLoadingPB();
            }
        });
    }

    /***** nested class ***************************************************************************/

    private class TableAdapter extends BaseRecyclerAdapter<MiniToolGuestTable> {

        TableAdapter() {
            super(ToolGuestSelectTableActivity.this, tables);
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.activity_tool_guest_select_table_item;
        }

        @Override
        public void convert(AdapterViewHolder holder, MiniToolGuestTable item, int position) {
            // For example, sequence 3 is shown as "3号桌".
            holder.setText(R.id.tv_name, String.format("%d号桌", item.getSequence()));
            holder.setText(R.id.tv_remark, item.getRemark());
            // Shows occupancy as guests over seats, so 5 guests at a table with capacity 10 gives
            // "5/10".
            holder.setText(R.id.tv_capacity, String.format("%d/%d", item.getGuestMemberCount(), item.getCapacity()));
        }

        @Override
        protected void onItemClick(AdapterViewHolder holder, MiniToolGuestTable item, int position) {
            Intent intent = new Intent();
            // The table is passed as an intent extra, so MiniToolGuestTable must be Serializable
            // or Parcelable; the caller reads it back under "table".
            intent.putExtra("table", item);
            // The result is set before finish so the caller's onActivityResult receives RESULT_OK
            // with this intent.
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
