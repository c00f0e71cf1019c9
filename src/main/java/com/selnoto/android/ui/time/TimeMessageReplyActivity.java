/*
 * Lets the user write a reply to a message and post it; on success the created MiniTimeComment
 * goes back to the caller in the "comment" extra with RESULT_OK. The message id arrives through
 * start, and the text comes from contentET, which the emoji panel also writes into. The keyboard
 * and the emoji panel share panelWrapper through the KPSwitch helpers attached in initPanel. A
 * submitting flag links validateInput and submitComment, so only one post request runs at a time.
 */
package com.selnoto.android.ui.time;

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

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.widget.emoji.EmojiPanel;
import com.selnoto.common.mini.domain.MiniTimeComment;

import okhttp3.Call;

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
     * Read in initPanel; it is -1 when the intent carries no id.
     */
    private int messageId;
    /**
     * True from the start of a post until that post fails; success finishes the activity instead
     * of resetting the flag.
     */
    private boolean submitting;

    public static void start(Activity activity,int messageId,int requestCode){
        Intent intent=new Intent(activity, TimeMessageReplyActivity.class);
        intent.putExtra("messageId",messageId);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_message_reply);
        ButterKnife.bind(this);
        initPanel();
    }

    private void initPanel() {
        panelWrapper.setIgnoreRecommendHeight(true);
        // The keyboard listener and the emoticon/panel switch both work on panelWrapper, with
        // contentET as the field the keyboard belongs to.
        KeyboardUtil.attach(this, panelWrapper, this);
        KPSwitchConflictUtil.attach(panelWrapper, emoticonIV, contentET, this);
        emojiPanel.setTarget(contentET);
        messageId=getIntent().getIntExtra("messageId",-1);
    }

    @OnClick({R.id.iv_emoticon, R.id.iv_post})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_emoticon:
                break;
            case R.id.iv_post:
                if(validateInput()) {
                    submitComment();
                }
                break;
        }
    }

    /**
     * While a post is running this returns false without any message, so repeat taps are dropped;
     * empty text shows a toast instead.
     */
    private boolean validateInput(){
        if(submitting){
            return false;
        }
        if(TextUtils.isEmpty(contentET.getText())){
            CustomToast.show(this,"内容不能为空");
            return false;
        }
        return true;
    }

    private void submitComment(){
        submitting=true;
        Map<String,Object> bodyParams= new HashMap<>();
        // The message id is sent under the productId key, together with the current user's id as
        // cid.
        bodyParams.put("productId",messageId);
        bodyParams.put("cid", DalneLixApplicationLike.user.getId());
        bodyParams.put("content",contentET.getText().toString());
        HttpClient.getInstance().post(ApiUrls.timePostCommentUrl, bodyParams, null,new JsonCallback<MiniTimeComment>(MiniTimeComment.class) {
            @Override
            public void onSuccess(MiniTimeComment data) {
                Intent intent=new Intent();
                intent.putExtra("comment",data);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                // Clearing the flag lets the user tap post again.
                submitting=false;
            }
        });
    }

    @OnTouch(R.id.empty_view)
    public boolean onOutsideTouch() {
        finish();
        return true;
    }

    @Override
    public void onClickSwitch(boolean switchToPanel) {

    }

    @Override
    public void onKeyboardShowing(boolean isShowing) {

    }
}
