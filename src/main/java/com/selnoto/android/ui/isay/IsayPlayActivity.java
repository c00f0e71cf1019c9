/*
 * Plays the recorded voice of one invitation-say item and offers links to its invitation and its
 * album. The item is fetched either by license id or by say id. initViews binds the views and a
 * VoicePlayer, then starts the request; its callback stores the result in say and posts message 1
 * or 2 to handler. handler dismisses the loading dialog and either fills the title, cover and
 * player, or shows a toast and finishes. The play button toggles isPlaying and the player, and
 * onPause and playback completion both go through performClick so the flag and the icon stay in
 * step.
 */
package com.selnoto.android.ui.isay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.base.WebActivity;
import com.selnoto.android.util.VoicePlayer;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniEventHistory;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import okhttp3.Call;

import java.util.HashMap;

public class IsayPlayActivity extends ToolbarActivity implements View.OnClickListener {
    private NetworkDraweeView coverImage;
    private ImageView playButton;
    private TextView tipsView;
    /**
     * Flipped only inside the play button's click handler. Code that needs to pause calls
     * performClick on that button, so the flag, the player and the icon change together.
     */
    private boolean isPlaying = false;
    private VoicePlayer player;

    private TextView eventButton;
    private TextView albumButton;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_play);
        progressDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        coverImage = ((NetworkDraweeView) findViewById(R.id.invitation_play_pic));
        playButton = ((ImageView) findViewById(R.id.invitation_play_btn));
        tipsView = ((TextView) findViewById(R.id.invitation_play_tips));
        playButton.setOnClickListener(this);

        eventButton = (TextView) findViewById(R.id.invitation_play_ei);
        albumButton = (TextView) findViewById(R.id.invitation_play_album);
        eventButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);

        player = new VoicePlayer();
        player.setCallback(new VoicePlayer.PlaybackCallback() {
            @Override
            public void showProgress(String text) {
                tipsView.setText(text);
            }

            @Override
            public void showText(String text) {
                tipsView.setText(text);
            }

            @Override
            public void showCompleted(String text) {
                // When playback was running, the simulated tap takes the pause branch, which
                // resets isPlaying and the play icon. The completion text is set afterwards, so it
                // is the tip left showing.
                playButton.performClick();
                tipsView.setText(text);
            }
        });

        // The dialog stays up until handler receives a message. If the intent has neither
        // "licenseId" nor "sayId", no request is made and nothing dismisses it.
        progressDialog.show();
        // "licenseId" takes precedence: when both extras are present, only the license lookup
        // runs, as a GET. The sayId branch uses a POST whose parameter argument is null.
        if (getIntent().hasExtra("licenseId")) {
            int licenseId = getIntent().getIntExtra("licenseId", 0);
            HttpClient.getInstance().get(String.format(ApiUrls.licenseByIdUrl, licenseId),
                    new JsonCallback<MiniInvitationSay>(MiniInvitationSay.class) {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onSuccess(MiniInvitationSay say) {
                            // The result is handed to handler instead of being applied here, so
                            // the views are updated in handleMessage. A null item is treated the
                            // same as a failure and sends message 2.
                            IsayPlayActivity.this.say = say;
                            if (IsayPlayActivity.this.say != null) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
        } else if (getIntent().hasExtra("sayId")) {
            int id = getIntent().getIntExtra("sayId", 0);
            HttpClient.getInstance().post(String.format(ApiUrls.genericIdUrl, id), null,
                    new JsonCallback<MiniInvitationSay>(MiniInvitationSay.class) {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onSuccess(MiniInvitationSay say) {
                            IsayPlayActivity.this.say = say;
                            if (IsayPlayActivity.this.say != null) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
        }
    }

    /**
     * Null until a successful load stores it. handler case 1 and the invitation and album actions
     * read it.
     */
    private MiniInvitationSay say;

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so handler
     * exists by the time initViews' callbacks post to it. The no-argument Handler uses the looper
     * of the constructing thread. Message 1 means the item loaded and message 2 means the load
     * failed; both first dismiss the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    setTitle(say.getTitle());
                    coverImage.setImageUrl(say.getImageUrl() + "-is.a.jpg");
                    player.prepare(say.getRecordUrl());
                    // An id of 0 hides the matching button. The album action repeats this test for
                    // its own id.
                    if (say.getInvitationId() == 0) {
                        eventButton.setVisibility(View.GONE);
                    }
                    if (say.getAlbumId() == 0) {
                        albumButton.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    CustomToast.makeText(IsayPlayActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing goes through the button so isPlaying and the icon match the paused player. When
        // nothing is playing, no click is made, because a click would start playback.
        if (isPlaying) {
            playButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player that initViews created.
        player.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitation_play_btn:
                // The assignment flips isPlaying and then tests the new value. false becomes true
                // and plays; true becomes false and pauses.
                if (isPlaying = !isPlaying) {
                    player.play();
                    playButton.setImageResource(R.drawable.record_stop0);
                    // The play event goes to the server only once an item is loaded, because it
                    // needs the item's id. The reply is ignored.
                    if (say != null) {
                        MiniEventHistory event = new MiniEventHistory();
                        event.setProductId(say.getId());
                        event.setEvent("play");
                        HttpClient.getInstance().post(ApiUrls.eventHistoryUrl, event, null, new JsonCallback<Boolean>(Boolean.class) {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }
                        });
                    }
                    // 友盟数据统计
                    HashMap<String, String> map = new HashMap<>();
                    map.put("product", "invitationSay");
                    // Sent on every play start, whether or not an item is loaded, with the product
                    // tagged as invitationSay.
                    MobclickAgent.onEvent(this, "play", map);
                } else {
                    player.pause();
                    playButton.setImageResource(R.drawable.record_play);
                }
                break;
            case R.id.invitation_play_ei:
                // The entry is hidden when the invitation id is 0.
                WebActivity.open(this, ServerConfig.invitationUrl + "/" + say.getInvitationId());
                break;
            case R.id.invitation_play_album:
                // The album id is checked again here. For 0, only a toast is shown: no page opens
                // and no event is sent.
                if (say.getAlbumId() != 0) {
                    WebActivity.open(this, ServerConfig.albumUrl + "/" + say.getAlbumId());

                    // After the album page opens, a visitAlbum event is posted to the server and
                    // then to analytics. A failure is passed to the base callback's handling, and
                    // success is ignored.
                    MiniEventHistory event = new MiniEventHistory();
                    event.setProductId(say.getId());
                    event.setEvent("visitAlbum");
                    HttpClient.getInstance().post(ApiUrls.eventHistoryUrl, event, null, new JsonCallback<Boolean>(Boolean.class) {
                        @Override
                        public void onFailure(Call call, Exception e) {
                            super.onFailure(call, e);
                        }

                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }
                    });
                    // 友盟数据统计
                    HashMap<String, String> map = new HashMap<>();
                    map.put("product", "invitationSay");
                    MobclickAgent.onEvent(this, "visitAlbum", map);
                } else {
                    CustomToast.makeText(this, "新人还没有关联微相册哦", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
