/*
 * Shows an existing say for a license: its title, cover image, playable recording and linked album
 * image. Network callbacks do not touch views directly; they send message codes 1 to 4 to handler,
 * which dismisses the loading dialog and updates the screen. The edit menu opens
 * IsayRecordActivity while fewer than three edits have been made, and an OK result reloads the
 * say. The album view opens IsayAlbumRelevanceActivity, and the say it returns replaces
 * invitation.
 */
package com.selnoto.android.ui.isay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.util.VoicePlayer;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniImage;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import okhttp3.Call;

import java.util.HashMap;

public class IsayEditActivity extends ToolbarActivity implements View.OnClickListener {

    private NetworkDraweeView picView;          // 图片
    private ImageView playButton;               // 播放录音按钮
    private TextView tipsView;                  // 提示
    private NetworkDraweeView albumView;        // 最美微相册图片

    /**
     * Despite its name this object plays the recording. The play button and onPause drive it
     * through the playing flag.
     */
    private VoicePlayer recorder;               // 录音播放

    private MiniInvitationSay invitation;       // 喜帖说

    private LoadingDialog progressDialog;       // 加载时的提示

    private MiniImage albumImage;               // 最美微相册封面

    /**
     * The single record of play state; the button icon follows it in onClick.
     */
    private boolean playing = false;            // 是否在播放

    /**
     * Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1: // 喜帖说加载成功
                    setTitle(invitation.getTitle());
                    picView.setImageUrl(invitation.getImageUrl() + "-is.a.jpg");
                    recorder.prepare(invitation.getRecordUrl());
                    // An album id of 0 means no album is linked, so no album request is made.
                    if (invitation.getAlbumId() != 0) loadAlbumImage();
                    break;
                case 2: // 加载失败
                    CustomToast.makeText(IsayEditActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3: // 最美微相册图片加载成功
                    albumView.setImageUrl(albumImage.getUrl());
                    break;
                case 4: // 最美微相册图片加载失败
                    CustomToast.makeText(IsayEditActivity.this, "加载最美微相册关联失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    /***********************************
     * Android Life Cycle
     ***********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_edit);

        progressDialog = new LoadingDialog(this);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_edit) {
            // Edit counts 0, 1 and 2 open the recorder; 3 or more only show a toast.
            if (invitation.getModifiedCount() < 3) {
                Intent intent = new Intent(this, IsayRecordActivity.class);
                intent.putExtra("licenseId", invitation.getLicenseId());
                // Request code 0 is matched in onActivityResult to reload the say after editing.
                startActivityForResult(intent, 0);
            } else {

                CustomToast.makeText(this, "这个喜帖说已经超过修改次数了", Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /***********************************
     * 初始化视图和变量
     ***********************************/

    /***
     * 初始化视图
     */
    private void initViews() {
        picView = (NetworkDraweeView) findViewById(R.id.invitation_edit_pic);
        playButton = (ImageView) findViewById(R.id.invitation_edit_btn);
        tipsView = (TextView) findViewById(R.id.invitation_edit_tips);
        playButton.setOnClickListener(this);

        albumView = (NetworkDraweeView) findViewById(R.id.invitation_edit_album);
        albumView.setOnClickListener(this);

        recorder = new VoicePlayer();
        recorder.setCallback(new VoicePlayer.PlaybackCallback() {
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
                // Toggles playing back to false and the icon back to play through the same path as
                // a user tap, then shows the completion text.
                playButton.performClick();
                tipsView.setText(text);
            }
        });

        loadInvitation();
    }


    /***
     * 请求后台加载喜帖说
     */
    private void loadInvitation() {
        progressDialog.show();
        // A missing extra gives 0.
        int licenseId = getIntent().getIntExtra("licenseId", 0);
        HttpClient.getInstance().get(String.format(ApiUrls.licenseByIdUrl, licenseId), new JsonCallback<MiniInvitationSay>(MiniInvitationSay.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(MiniInvitationSay atom) {
                // Assigned before the null check; a null reply sends code 2, which closes the
                // screen.
                invitation = atom;
                if (invitation != null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /***
     * 请求后台加载最美微相册关联
     */
    private void loadAlbumImage() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "image");
        params.put("albumId", String.valueOf(invitation.getAlbumId()));
        HttpClient.getInstance().get(ApiUrls.albumUrl, params, new JsonCallback<MiniImage>(MiniImage.class) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(4);
            }

            @Override
            public void onSuccess(MiniImage atom) {
                albumImage = atom;
                // A null image sends no message, so the album view is left as it was.
                if (albumImage != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * 响应控件点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invitation_edit_btn:
                // The flag is flipped first and then decides whether to play or pause, so the icon
                // always matches it.
                playing = !playing;
                if (playing) {
                    recorder.play();
                    playButton.setImageResource(R.drawable.record_stop0);
                } else {
                    recorder.pause();
                    playButton.setImageResource(R.drawable.record_play);
                }

                break;
            case R.id.invitation_edit_album:
                Intent intent = new Intent(this, IsayAlbumRelevanceActivity.class);
                intent.putExtra("invitationSay", invitation);
                startActivityForResult(intent, 1);
                break;
        }
    }

    /**
     * 暂停播放
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playing) {
            // Pausing through performClick keeps the flag and the icon in step with the player.
            playButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recorder.release();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    loadInvitation();
                }
                break;
                case 1: {
                    invitation = (MiniInvitationSay) data.getSerializableExtra("invitationSay");
                    // The returned say may have lost its album link (id 0), in which case the "add
                    // relevance" placeholder is shown.
                    if (invitation.getAlbumId() != 0) {
                        loadAlbumImage();
                    } else {
                        albumView.setImageResource(R.drawable.add_relevance);
                    }

                }
                break;
            }
        }
    }
}
