/*
 * Lets the host write one reply to a comment and hands the updated comment back to the caller.
 * start launches the screen for a result, with the comment serialized into the Intent, and
 * onCreate reads it back and puts the commenter's nickname in the input hint. Sending checks for
 * text and posts a new reply for the comment's id. On success it appends the server's reply to the
 * comment and returns it with RESULT_OK, while tapping the root view closes the screen without a
 * result.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;
import com.selnoto.common.mini.domain.MiniWechatInvitationHostReply;

import java.util.ArrayList;

public class InvitationCommentReplyActivity extends BaseActivity {

    /**
     * requestCode comes back to the caller's onActivityResult; InvitationCommentActivity uses 1.
     */
    public static void start(Activity activity, MiniWechatInvitationComment comment, int requestCode) {
        Intent intent = new Intent(activity, InvitationCommentReplyActivity.class);
        intent.putExtra("comment", comment);
        activity.startActivityForResult(intent, requestCode);
    }

    @BindView(R.id.et_reply)
    EditText etReply;
    private MiniWechatInvitationComment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_comment_reply);
        ButterKnife.bind(this);
        comment = (MiniWechatInvitationComment) getIntent().getSerializableExtra("comment");
        etReply.setHint(String.format("回复 %s", comment.getNickName()));
    }

    @OnClick({R.id.iv_reply, R.id.rl_root})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Tapping outside the input ends the screen without setResult, so the caller sees the
            // default cancelled result.
            case R.id.rl_root:
                finish();
                break;
            case R.id.iv_reply:
                // Only a completely empty field is rejected; text made only of whitespace is still
                // sent.
                if (TextUtils.isEmpty(etReply.getText())) {
                    CustomToast.show(InvitationCommentReplyActivity.this, "回复不能为空");
                    return;
                }
                submitReply();
                break;
        }
    }

    private void submitReply() {
        MiniWechatInvitationHostReply commentReply = new MiniWechatInvitationHostReply();
        commentReply.setCommentId(comment.getId());
        commentReply.setContent(etReply.getText().toString());
        HttpClient.getInstance().post(ApiUrls.wechatInvitationHostReplyUrl, commentReply, null, new JsonCallback<MiniWechatInvitationHostReply>
                (MiniWechatInvitationHostReply.class) {
            @Override
            public void onSuccess(MiniWechatInvitationHostReply commentResult) {
                Intent intent = new Intent();
                // A comment with no replies yet may have a null reply list, so the list is created
                // before the server's reply is appended; the whole comment, including earlier
                // replies, is then returned under "comment".
                if(comment.getHostReplies()==null)comment.setHostReplies(new ArrayList<MiniWechatInvitationHostReply>());
                comment.getHostReplies().add(commentResult);
                intent.putExtra("comment", comment);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

}
