/*
 * Reply composer for a message. It takes a messageId from start, attaches an emoji panel to the
 * text field and posts the reply to /timePost/comment. A tap on post must pass validateContent,
 * which blocks empty text and overlapping requests, before submitComment sends it. On success the
 * returned MiniTimeComment goes back under "comment" with RESULT_OK, while touching the empty area
 * closes the screen without a result.
 */
package com.selnoto.android.activity.time;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.dalnelix.lib.util.ToastUtil;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.api.ApiClient;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.ui.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniTimeComment;

import java.util.HashMap;
import java.util.Map;

public class TimeMessageReplyActivity extends BaseActivity implements KPSwitchConflictUtil.SwitchClickListener, KeyboardUtil.OnKeyboardShowingListener {

    @BindView(R.id.et_content)
    EditText contentET;
    @BindView(R.id.iv_emoticon)
    ImageView emoticonIV;
    @BindView(R.id.emoji_panel)
    EmojiPanel emojiPanel;
    @BindView(R.id.panel_wrapper)
    KPSwitchPanelFrameLayout panelWrapper;

    /**
     * The caller must use reqCode to pick up the "comment" extra in onActivityResult.
     */
    public static void start(Activity activity, int messageId, int reqCode) {
        Intent intent = new Intent(activity, TimeMessageReplyActivity.class);
        intent.putExtra("messageId", messageId);
        activity.startActivityForResult(intent, reqCode);
    }

    private int messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message_reply);
        ButterKnife.bind(this);
        setUpPanel();
    }

    private void setUpPanel() {
        panelWrapper.setIgnoreRecommendHeight(true);
        KeyboardUtil.attach(this, panelWrapper, this);
        KPSwitchConflictUtil.attach(panelWrapper, emoticonIV, contentET, this);
        emojiPanel.setTarget(contentET);
        // Falls back to -1 when the extra is absent. The value is sent as productId.
        messageId = getIntent().getIntExtra("messageId", -1);
    }

    @OnClick({R.id.iv_emoticon, R.id.iv_post})
    public void onViewClicked(View view) {
        // Only the post button acts here; emoticon taps reach this method but match no case.
        switch (view.getId()) {
            case R.id.iv_post:
                if (validateContent()) {
                    submitComment();
                }
                break;
        }
    }

    /**
     * True while a request is in flight. It is set before sending and cleared in onFinish.
     */
    private boolean submitting;

    private boolean validateContent() {
        // Rejects taps while a post is in flight, so the same reply is not sent twice.
        if (submitting) {
            return false;
        }
        if (TextUtils.isEmpty(contentET.getText())) {
            ToastUtil.show(this, "内容不能为空");
            return false;
        }
        return true;
    }

    private void submitComment() {
        submitting = true;
        Map<String, Object> params = new HashMap<>();
        params.put("productId", messageId);
        // Requires a logged-in user; a null user would throw here.
        params.put("cid", DalneLixApplicationLike.user.getId());
        params.put("content", contentET.getText().toString());
        ApiClient.request("/timePost/comment", params, null, new ApiCallback<MiniTimeComment>(MiniTimeComment.class) {
            @Override
            public void onFinish() {
                // Clearing the flag here re-enables posting once the request ends.
                submitting = false;
            }

            @Override
            public void onSuccess(MiniTimeComment data) {
                Intent intent = new Intent();
                intent.putExtra("comment", data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onKeyboardShowing(boolean isOpen) {

    }

    @Override
    public void onClickSwitch(boolean isOpen) {

    }

    @OnTouch(R.id.empty_view)
    public boolean onOutsideTouch() {
        finish();
        return true;
    }
}
