/*
 * Plays a recorded invitation message fetched from the server and links to its related web pages.
 * Creation shows a loading dialog and requests the record by the licenseId extra or else by the
 * sayId extra. Both callbacks pass the outcome to the handler as message 1 (loaded) or 2 (failed),
 * and the handler fills the views or closes the screen. One button toggles the RecordPlayer
 * through the playing flag, and playback completion and onPause reuse that button's click so the
 * flag, player and icon change together. Starting playback and opening the album each post an
 * event record and send a MobclickAgent event.
 */
package com.selnoto.android.activity.isay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.RecordPlayer;
import com.selnoto.common.mini.domain.MiniEventHistory;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import java.util.HashMap;

public class IsayPlayActivity extends BaseActivity3 implements View.OnClickListener {
    private TextView tipsView, eiView, albumView;
    private NetworkDraweeView playPic;
    private ImageView playButton;
    /**
     * Flipped only in the play button's click branch, so every start and stop goes through that
     * branch.
     */
    private boolean playing = false;
    /**
     * Set by whichever fetch callback runs; it stays null until a response arrives, and it is null
     * again when the response body is empty.
     */
    private MiniInvitationSay invitationSay;
    private RecordPlayer player;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_play);
        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        // 头部公用
        playPic = (NetworkDraweeView) findViewById(R.id.invitation_play_pic);
        playButton = (ImageView) findViewById(R.id.invitation_play_btn);
        tipsView = (TextView) findViewById(R.id.invitation_play_tips);
        playButton.setOnClickListener(this);

        // 底部公用
        eiView = (TextView) findViewById(R.id.invitation_play_ei);
        albumView = (TextView) findViewById(R.id.invitation_play_album);
        eiView.setOnClickListener(this);
        albumView.setOnClickListener(this);

        // The player gets its record URL only in the handler's message 1 case, after the fetch
        // succeeds.
        player = new RecordPlayer();
        player.setListener(new RecordPlayer.PlayerListener() {
            @Override
            public void onPrepared(String url) {
                // Shows whatever string the player passes at preparation.
                tipsView.setText(url);
            }

            @Override
            public void onPlaying(String text) {
                tipsView.setText(text);
            }

            @Override
            public void onCompleted(String text) {
                // A click while playing flips playing to false, stops the player and restores the
                // play icon, so the next click starts from the idle state.
                playButton.performClick();
                tipsView.setText(text);
            }
        });

        // Dismissed at the top of handleMessage for either message.
        loadingDialog.show();

        // licenseId takes precedence, so when both extras are present only the licenseId request
        // is made; getIntExtra returns 0 if the extra holds no int.
        if (getIntent().hasExtra("licenseId")) {
            ApiClient.get(AppConfig.INVITATION_SAY_URL + "/licenseId/" + getIntent().getIntExtra("licenseId", 0), (RequestParams) null, new ApiCallback<MiniInvitationSay>(
                    MiniInvitationSay.class) {
                @Override
                public void onSuccess(MiniInvitationSay result) {
                    invitationSay = result;
                    if (invitationSay != null) {
                        // Posting to the handler moves the view updates onto the handler's thread.
                        handler.sendEmptyMessage(1);
                    } else {
                        // An empty result is routed to onFailure, so it ends the same way a failed
                        // request does.
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    handler.sendEmptyMessage(2);
                }
            });

        } else if (getIntent().hasExtra("sayId")) {
            ApiClient.get(AppConfig.INVITATION_SAY_URL + "/" + getIntent().getIntExtra("sayId", 0), (RequestParams) null, new ApiCallback<MiniInvitationSay>(
                    MiniInvitationSay.class) {
                @Override
                public void onSuccess(MiniInvitationSay result) {
                    invitationSay = result;
                    if (invitationSay != null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        onFailure();
                    }
                }

                @Override
                public void onFailure() {
                    handler.sendEmptyMessage(2);
                }
            });
        }

    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it binds to
     * that thread's Looper. Message 1 fills the views from invitationSay and message 2 shows a
     * toast and finishes; any other value only dismisses the dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    setTitle(invitationSay.getTitle());
                    // 基本信息
                    playPic.setImageUrl(invitationSay.getImageUrl() + "-is.a.jpg");
                    player.setUrl(invitationSay.getRecordUrl());

                    // 底部按钮部分控制
                    if (invitationSay.getInvitationId() == 0) eiView.setVisibility(View.GONE);
                    if (invitationSay.getAlbumId() == 0) albumView.setVisibility(View.GONE);
                    break;
                case 2:
                    ToastUtil.makeText(IsayPlayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Reusing the click stops playback and resets the icon and flag; the check skips idle
        // screens so that pausing never starts playback.
        if (playing) playButton.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invitation_play_btn:
                // The flag is flipped before branching, so playing now describes the state being
                // entered.
                playing = !playing;
                if (playing) {
                    player.start();
                    playButton.setImageResource(R.drawable.record_stop0);

                    // The event post needs the loaded record's id and is skipped before loading,
                    // but the MobclickAgent event below is still sent.
                    if (invitationSay != null) {
                        MiniEventHistory miniEventHistory = new MiniEventHistory();
                        miniEventHistory.setProductId(invitationSay.getId());
                        miniEventHistory.setEvent("play");

                        // Both callbacks are empty, so the post's outcome never changes the
                        // screen.
                        ApiClient.post(AppConfig.INVITATION_SAY_URL + "/eventHistory", miniEventHistory, null, new ApiCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean result) {

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("product", "invitationSay");
                    MobclickAgent.onEvent(this, "play", map);

                } else {
                    player.stop();
                    playButton.setImageResource(R.drawable.record_play);
                }
                break;
            case R.id.invitation_play_ei:
                // The entry is hidden when the invitation id is 0.
                WebActivity.start(this, AppConfig.EI_URL + "/" + invitationSay.getInvitationId());
                break;
            case R.id.invitation_play_album:
                // A zero album id shows a toast instead of opening a page.
                if (invitationSay.getAlbumId() != 0) {
                    // The web page is started first; the event post and the MobclickAgent event
                    // follow it.
                    WebActivity.start(this, AppConfig.ALBUM_URL + "/" + invitationSay.getAlbumId());
                    MiniEventHistory miniEventHistory = new MiniEventHistory();
                    miniEventHistory.setProductId(invitationSay.getId());
                    miniEventHistory.setEvent("visitAlbum");

                    ApiClient.post(AppConfig.INVITATION_SAY_URL + "/eventHistory", miniEventHistory, null, new ApiCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onSuccess(Boolean result) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("product", "invitationSay");
                    MobclickAgent.onEvent(this, "visitAlbum", map);
                } else {
                    ToastUtil.makeText(this, "新人还没有关联微相册哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
