/*
 * Lists the friends the logged-in user has recommended, with name, phone, progress and creation
 * time. onCreate binds a RecyclerView with an inner adapter, then fetches the history once. The
 * adapter reads the activity's inviteHistories field directly, so the fetch only has to replace
 * that list and notify. An empty result shows a separate empty view instead.
 */
package com.selnoto.android.ui.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.common.mini.domain.MiniInviteHistory;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.List;

public class PersonalRecommendListActivity extends ToolbarActivity {

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Replaced as a whole by the fetch result rather than filled in place.
     */
    private List<MiniInviteHistory> inviteHistories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend_list);
        setTitle("推荐好友列表");

        // Stops before any view binding or request when nobody is logged in.
        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }

        bindViews();
        loadHistory();
    }

    private void bindViews() {
        // Created before the adapter is attached, so getItemCount returns 0 rather than failing
        // before the response arrives.
        inviteHistories = new ArrayList<>();
        recyclerView = (RecyclerView) findView(R.id.rv_recommend_list);
        emptyView = findView(R.id.rv_recommend_list_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new InviteHistoryAdapter());
        //分隔线
        recyclerView.addItemDecoration(new ItemDividerDecoration(this).setSpacing(8).setDividerColor(getResources().getColor(R.color.background)));
    }

    private void loadHistory() {
        // On success the progress indicator is hidden once the list is updated. The error path
        // finishes the activity instead.
        showProgress();
        HttpClient.getInstance().get(String.format(ApiUrls.referrerInviteHistoryUrl, DalneLixApplicationLike.user.getHddAccountId())
                , new ListCallback<MiniInviteHistory>(MiniInviteHistory.class) {
                    @Override
                    public void onFailure(Call call, Exception e) {
                        finish();
                    }

                    @Override
                    public void onSuccess(List<MiniInviteHistory> value) {
                        inviteHistories = value;
                        // A non-empty result refreshes the adapter. An empty one shows emptyView
                        // and leaves the list blank, and nothing here hides emptyView again.
                        if (inviteHistories.size() > 0) {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        hideProgress();
                    }
                }
        );
    }

    class InviteHistoryAdapter extends RecyclerView.Adapter<InviteHistoryAdapter.InviteViewHolder> {

        @Override
        public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(PersonalRecommendListActivity.this).inflate(R.layout.recommend_list_item, parent, false);
            return new InviteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InviteViewHolder holder, int position) {
            MiniInviteHistory history = inviteHistories.get(position);
            holder.nameView.setText(history.getName());
            holder.phoneView.setText(history.getMobile());
            // The progress string is shown as-is and also chooses the text colour.
            String status = history.getProgress();
            holder.statusView.setText(status);
            // Three known progress values each get their own colour, and anything else gets
            // text_black. Every branch sets a colour, so a recycled holder never keeps a previous
            // row's colour.
            switch (status) {
                case "跟进":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_yellow));
                    break;
                case "已推荐":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_black_light));
                    break;
                case "成单":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_main_color));
                    break;
                default:
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_black));
                    break;
            }
            // The creation time is displayed exactly as the server returned it.
            holder.dateView.setText(history.getCreateTime());
        }

        @Override
        public int getItemCount() {
            return inviteHistories.size();
        }

        /**
         * Looks up the four row views once at creation, so binding only sets their contents.
         */
        class InviteViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView phoneView;
            TextView statusView;
            TextView dateView;

            public InviteViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.invite_friend_name);
                phoneView = (TextView) itemView.findViewById(R.id.invite_friend_phone);
                statusView = (TextView) itemView.findViewById(R.id.invite_status);
                dateView = (TextView) itemView.findViewById(R.id.invite_date);
            }
        }
    }
}
