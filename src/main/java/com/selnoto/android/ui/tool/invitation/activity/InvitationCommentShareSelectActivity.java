/*
 * Lets the user pick up to 20 comments from a full list and return the choice to the caller. start
 * sends the full and current selected lists and starts for a result. Tapping a row adds or removes
 * that comment from selectedComments and refreshes the count label. tv_ok returns the list under
 * "selected" with RESULT_OK, and tv_cancel finishes without setting a result.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.widget.ItemDividerDecoration;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;

public class InvitationCommentShareSelectActivity extends BaseActivity {
    /**
     * One row per entry, in this order.
     */
    private ArrayList<MiniWechatInvitationComment> allComments;
    /**
     * Working selection, edited in place by row taps and returned as a whole on OK.
     */
    private ArrayList<MiniWechatInvitationComment> selectedComments;

    @BindView(R.id.tv_select)
    TextView mTvSelect;
    @BindView(R.id.rv_comment)
    RecyclerView mRvComment;

    /**
     * Started for a result, so the caller's onActivityResult receives the answer with the same
     * requestCode.
     */
    public static void start(Activity activity, ArrayList<MiniWechatInvitationComment> allComments, ArrayList<MiniWechatInvitationComment> selectedComments, int requestCode) {
        Intent intent = new Intent(activity, InvitationCommentShareSelectActivity.class);
        intent.putExtra("all", allComments);
        intent.putExtra("selected", selectedComments);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_comment_share);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        allComments = (ArrayList<MiniWechatInvitationComment>) getIntent().getSerializableExtra("all");
        // A missing extra becomes an empty list so size and contains work.
        selectedComments = (ArrayList<MiniWechatInvitationComment>) getIntent().getSerializableExtra("selected");
        if (selectedComments == null) {
            selectedComments = new ArrayList<>();
        }
        // The count label is set before the list is shown, so it reflects a preselection passed
        // in.
        updateCountText();

        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        // Divider spacing: 1 before the first item, none between items or after the last, with 20
        // on each side edge.
        mRvComment.addItemDecoration(new ItemDividerDecoration(this)
                .setFirstSpacing(1)
                .setMiddleSpacing(0)
                .setLastSpacing(0)
                .setEdgeInsets(20, 20));
        mRvComment.setAdapter(new InvitationCommentShareSelectAdapter());
    }

    private void updateCountText() {
        // The 20 in this label matches the cap checked in the row click handler.
        mTvSelect.setText(String.format("已选 %d/%d", selectedComments.size(), 20));
    }

    @OnClick({R.id.tv_ok, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                Intent data = new Intent();
                // Returns the working list, including every toggle made on this screen.
                data.putExtra("selected", selectedComments);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_cancel:
                // No result is set, so the caller gets RESULT_CANCELED and keeps its old
                // selection.
                finish();
                break;
        }
    }

    private class InvitationCommentShareSelectAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_select_share_comment, parent, false), viewType);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Row position indexes allComments directly.
            MiniWechatInvitationComment comment = allComments.get(position);
            holder.setStyledLabel(R.id.iv_avatar, comment.getHeadImgUrl());
            holder.getTextView(R.id.tv_name).setText(comment.getNickName());
            holder.getTextView(R.id.tv_content).setText(comment.getContent());

            LinearLayout replyView = (LinearLayout) holder.getView(R.id.ll_reply);
            // Holders are recycled, so old reply views are cleared before this comment's replies
            // are added; otherwise they would pile up across binds.
            replyView.removeAllViews();
            if (comment.getHostReplies() != null) {
                for (MiniWechatInvitationHostReply reply : comment.getHostReplies()) {
                    View view = getLayoutInflater().inflate(R.layout.item_invitation_comment_reply, replyView, false);
                    ((TextView) view.findViewById(R.id.tv_reply)).setText(reply.getContent());
                    replyView.addView(view);
                }
            }

            final ImageView selectView = (ImageView) holder.getView(R.id.iv_select);
            // The checked state comes from whether the selection contains this comment.
            selectView.setSelected(selectedComments.contains(comment));
            // Toggle selection; at most 20 comments can be picked
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is always allowed; adding is refused once 20 are selected. For
                    // example, with 20 chosen a tap on an unchosen row only shows the limit toast.
                    if (selectedComments.contains(comment)) {
                        selectedComments.remove(comment);
                        selectView.setSelected(false);
                    } else {
                        if (selectedComments.size() >= 20) {
                            showToast("数量已达上限");
                            return;
                        }
                        selectedComments.add(comment);
                        selectView.setSelected(true);
                    }
                    // Reached after either change, so the label always matches the list size.
                    updateCountText();
                }
            });
        }

        @Override
        public int getItemCount() {
            return allComments.size();
        }
    }
}
