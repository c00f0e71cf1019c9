/*
 * Lets the host answer one guest comment. The caller hands over the comment, and the screen shows
 * an input hinted with the guest's nickname. A tap on the send icon posts the reply, and when the
 * server accepts it the reply is appended to the comment's host replies and the updated comment
 * goes back to the caller as the result. A tap on the root layout closes the screen with no
 * result, and a failed request leaves the screen open with no feedback.
 */
package com.selnoto.android.activity.tool.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;

/**
 * 回复宾客留言
 */

public class InvitationCommentReplyActivity extends BaseActivity {

    @BindView(R.id.et_reply)
    EditText etReply;

    private MiniWechatInvitationComment comment;


    /**
     * The caller gets the updated comment back in onActivityResult under its own requestCode,
     * keyed "comment".
     */
    public static void start(Activity context, MiniWechatInvitationComment comment, int requestCode) {
        Intent intent = new Intent(context, InvitationCommentReplyActivity.class);
        intent.putExtra("comment", comment);
        context.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_comment_reply);
        ButterKnife.bind(this);

        // The "comment" extra is required; without it the hint line below dereferences null.
        comment = (MiniWechatInvitationComment) getIntent().getSerializableExtra("comment");
        etReply.setHint(String.format("回复 %s", comment.getNickName()));
    }


    @OnClick({R.id.iv_reply, R.id.rl_root})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_root:
                finish();
                break;
            case R.id.iv_reply:
                // Only zero-length input is refused; text made only of spaces is sent as is.
                if (TextUtils.isEmpty(etReply.getText()))
                    ToastUtil.show(this, "回复不能为空");
                else
                    sendReply();
                break;
        }
    }

    private void sendReply() {
        MiniWechatInvitationHostReply reply = new MiniWechatInvitationHostReply();
        reply.setCommentId(comment.getId());
        reply.setContent(etReply.getText().toString());

        ApiClient.post("/wechatInvitationHostReply", reply, null, new ApiCallback(MiniWechatInvitationHostReply.class) {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(Object data) {
                onReplySaved((MiniWechatInvitationHostReply) data);
            }
        });
    }

    public void onReplySaved(MiniWechatInvitationHostReply reply) {
        Intent data = new Intent();
        // A comment with no replies yet may carry a null list, so one is created before appending.
        if (comment.getHostReplies() == null)
            comment.setHostReplies(new ArrayList<>());
        comment.getHostReplies().add(reply);
        data.putExtra("comment", comment);
        setResult(RESULT_OK, data);
        finish();
    }
}
