/*
 * Shows the signed-in account's referral history in a RecyclerView, or an empty view when there is
 * none. onCreate finishes without a session; otherwise it wires up the list and starts one GET
 * whose result replaces the histories field. The inner adapter reads histories on every count and
 * bind, so swapping the list and calling notifyDataSetChanged is enough to redraw. Each row shows
 * a name, a phone number, a progress label colored by its value, and the creation time.
 */
package com.selnoto.android.activity.personal;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.widget.LineItemDecoration;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.TitleBarActivity;
import com.selnoto.android.component.ListHttpHandler;
import com.selnoto.android.util.AppClient;
import com.selnoto.common.mini.domain.MiniInviteHistory;

import java.util.ArrayList;
import java.util.List;

public class PersonalRecommendListActivity extends TitleBarActivity {

    /**
     * Starts as an empty list so the adapter reports zero rows before the request returns; it is
     * later replaced, not changed in place.
     */
    private List<MiniInviteHistory> histories;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_recommend_list);
        setTitle("推荐好友列表");

        if (!DalneLixApplicationLike.isLogin()) {
            finish();
            return;
        }
        initViews();
        loadHistory();
    }

    private void initViews() {
        histories = new ArrayList<>();
        recyclerView = $(R.id.rv_recommend_list);
        emptyView = $(R.id.rv_recommend_list_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecommendAdapter());
        // Rows are separated by a decoration of size 8 in the background color.
        recyclerView.addItemDecoration(new LineItemDecoration(this).setSize(8).setColor(getResources().getColor(R.color.background)));
    }

    private void loadHistory() {
        showLoadingPB();
        AppClient.get(String.format("/referrer/%d/inviteHistory", DalneLixApplicationLike.user.getHddAccountId()), (RequestParams) null, new ListHttpHandler<MiniInviteHistory>(MiniInviteHistory.class) {
            @Override
            public void onFailure() {
                PersonalRecommendListActivity.this.finish();
            }

            @Override
            public void onListSuccess(List<MiniInviteHistory> data) {

                // Replacing the reference is enough because getItemCount and bindItem read this
                // field directly each time.
                histories = data;
                // An empty result needs no refresh since zero rows are already shown; the empty
                // view is made visible instead.
                if (histories.size() > 0) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }

                hideLoadingPB();
            }
        });
    }

    /**
     * Raw adapter type, so onBindViewHolder casts to RecommendViewHolder; the cast holds because
     * newViewHolder only ever creates that class.
     */
    class RecommendAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((RecommendViewHolder) holder, position);
        }


        /**
         * viewType is ignored and every row uses one layout, inflated with attachToRoot false so
         * the RecyclerView attaches it itself.
         */
        public RecommendViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(PersonalRecommendListActivity.this)
                    .inflate(R.layout.recommend_list_item, parent, false);
            return new RecommendViewHolder(itemView);

        }

        public void bindItem(RecommendViewHolder holder, int position) {

            MiniInviteHistory history = histories.get(position);
            holder.nameView.setText(history.getName());
            holder.phoneView.setText(history.getMobile());
            String progress = history.getProgress();
            holder.statusView.setText(progress);
            // The color follows the progress label: "已推荐" is light black, "跟进" yellow, "成单" the
            // main color, and any other label plain black. Every branch sets a color, so a
            // recycled holder never keeps the color of its previous row.
            switch (progress) {
                case "已推荐":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_black_light));
                    break;
                case "跟进":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_yellow));
                    break;
                case "成单":
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_main_color));
                    break;
                default:
                    holder.statusView.setTextColor(getResources().getColor(R.color.text_black));
                    break;
            }
            // createTime is shown exactly as returned, with no formatting.
            holder.dateView.setText(history.getCreateTime());
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

        class RecommendViewHolder extends RecyclerView.ViewHolder {

            TextView nameView;
            TextView phoneView;
            TextView statusView;
            TextView dateView;


            public RecommendViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.invite_friend_name);
                phoneView = (TextView) itemView.findViewById(R.id.invite_friend_phone);
                statusView = (TextView) itemView.findViewById(R.id.invite_status);
                dateView = (TextView) itemView.findViewById(R.id.invite_date);
            }
        }
    }
}
