/*
 * Lets the user pick up to 20 comments from a list handed in by the caller, and returns the picked
 * list as the activity result. The start method packs the full list and any earlier picks as
 * serializable extras under "all" and "selected". initData reads them back and attaches an adapter
 * that draws every comment from allComments. Tapping a row toggles that comment's membership in
 * selectedComments and refreshes the counter. OK returns selectedComments under "selected" with
 * RESULT_OK, while cancel finishes without setting a result.
 */
package com.selnoto.android.activity.tool.invitation;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.DividerDecoration;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;

public class InvitationCommentShareSelectActivity extends BaseActivity {


    @BindView(R.id.tv_select)
    TextView mTvSelect;
    @BindView(R.id.rv_comment)
    RecyclerView mRvComment;
    private ArrayList<MiniWechatInvitationComment> allComments;
    /**
     * Holds the picks that the adapter and the OK button share. Membership uses List.contains and
     * remove, so it depends on how MiniWechatInvitationComment defines equals.
     */
    private ArrayList<MiniWechatInvitationComment> selectedComments;

    public static void start(Activity activity, ArrayList<MiniWechatInvitationComment> comments, ArrayList<MiniWechatInvitationComment> selectedComments, int request) {
        Intent intent = new Intent(activity, InvitationCommentShareSelectActivity.class);
        intent.putExtra("all", comments);
        intent.putExtra("selected", selectedComments);
        activity.startActivityForResult(intent, request);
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
        selectedComments = (ArrayList<MiniWechatInvitationComment>) getIntent().getSerializableExtra("selected");
        // A caller may pass null for earlier picks, so the list starts empty and later size and
        // contains calls have a list to work on.
        if (selectedComments == null) {
            selectedComments = new ArrayList<>();
        }
        updateSelectedText();
        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        mRvComment.addItemDecoration(new DividerDecoration(this).setHeight(1).setColor(0).setOffset(0).setMargins(20, 20));
        mRvComment.setAdapter(new CommentSelectAdapter());
    }

    private void updateSelectedText() {
        // The fixed 20 must match the cap checked in the click handler. With three picks the
        // counter shows 3 out of 20.
        mTvSelect.setText(String.format("已选 %d/%d", selectedComments.size(), 20));
    }

    @OnClick({R.id.tv_ok, R.id.tv_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                Intent data = new Intent();
                data.putExtra("selected", selectedComments);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            // No setResult is called here, so Android hands the caller RESULT_CANCELED with no
            // data.
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private class CommentSelectAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_select_share_comment, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder, position);
        }

        /**
         * Row views are recycled, so every piece of row state, including the reply rows and the
         * select icon, is rebuilt here from the comment at this position.
         */
        public void bindHolder(AdapterViewHolder holder, int position) {
            final MiniWechatInvitationComment comment = allComments.get(position);
            holder.setImageUrl(R.id.iv_avatar, comment.getHeadImgUrl());
            holder.getTextView(R.id.tv_name).setText(comment.getNickName());
            holder.getTextView(R.id.tv_content).setText(comment.getContent());
            LinearLayout llReply = (LinearLayout) holder.getView(R.id.ll_reply);
            // Clears reply rows left from the comment this holder showed before. Without it,
            // replies would pile up across rebinds.
            llReply.removeAllViews();
            if (comment.getHostReplies() != null) {
                for (MiniWechatInvitationHostReply reply : comment.getHostReplies()) {
                    View replyView = getLayoutInflater().inflate(R.layout.item_invitation_comment_reply, llReply, false);
                    TextView tvReply = (TextView) replyView.findViewById(R.id.tv_reply);
                    tvReply.setText(reply.getContent());
                    llReply.addView(replyView);
                }
            }
            final ImageView selectIcon = (ImageView) holder.getView(R.id.iv_select);
            // Restores the icon from the shared list, because a recycled holder may still show
            // another comment's state.
            selectIcon.setSelected(selectedComments.contains(comment));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedComments.contains(comment)) {
                        selectedComments.remove(comment);
                        selectIcon.setSelected(false);
                    } else {
                        // At 20 picks, tapping an unpicked row only shows a toast and leaves the
                        // list and the counter unchanged. Removing a pick is always allowed.
                        if (selectedComments.size() >= 20) {
                            showToast("数量已达上限");
                            return;
                        }
                        selectedComments.add(comment);
                        selectIcon.setSelected(true);
                    }
                    updateSelectedText();
                }
            });
        }

        @Override
        public int getItemCount() {
            return allComments.size();
        }
    }
}
