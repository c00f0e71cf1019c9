/*
 * Lets the user attach a cover photo, a title and a voice recording of at most 60 seconds to an
 * invitation-say entry tied to a license, then uploads whatever changed and posts the entry to the
 * server. initViews loads any existing entry by license id, and that result sets isUpdate. Network
 * callbacks never touch the UI directly: they send numbered messages to the Handler, which closes
 * the loading dialog and acts on the code. Saving is a sequential chain of callbacks: cover
 * upload, record upload, then postInvitation with "/update" or "/add". MediaButton state callbacks
 * drive two one-second Runnables that share elapsedSeconds, one timing recordings and one timing
 * playback.
 */
package com.selnoto.android.ui.isay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.prireno.R;
import com.umeng.analytics.MobclickAgent;
import com.selnoto.android.DalneLixApplicationLike;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.ui.base.ToolbarActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.widget.MediaButton;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniEventHistory;
import com.selnoto.common.mini.domain.MiniInvitationSay;

import okhttp3.Call;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IsayRecordActivity extends ToolbarActivity implements MediaButton.StateListener {

    /**
     * Shown when saving starts and dismissed at the top of every Handler message, so each success
     * or failure path closes it.
     */
    private LoadingDialog progressDialog;

    private NetworkDraweeView coverView;

    private EditText titleInput;

    private TextView coverTips;

    private TextView resetView;

    private MediaButton recordButton;

    /**
     * Set only from the photo picker result in onActivityResult; saving is refused while it is
     * null.
     */
    private Uri coverUri;

    /**
     * Null means nothing was recorded and blocks saving; it is set to "0" when an existing entry
     * loads, so such entries pass that check without a new recording.
     */
    private String recordDuration;

    /**
     * Request code handed to PickPhotoActivity and matched again in onActivityResult.
     */
    public final int pickRequestCode = 100;

    /**
     * Decides both the endpoint suffix ("/update" or "/add") and what happens after a successful
     * save: return RESULT_OK to the caller or open IsayEditActivity.
     */
    private boolean isUpdate;

    /**
     * Entry being edited; replaced by the server result in initViews, then filled with uploaded
     * file names, user id and title during saving.
     */
    private MiniInvitationSay invitation;

    /**
     * Seconds counted by whichever ticker is running; recording and playback share it, and
     * stopping a recording or finishing playback resets it to 0.
     */
    private int elapsedSeconds = 0;

    /**
     * Set when a photo is picked; if true, saving starts with the cover upload.
     */
    private boolean hasNewCover = false;

    /**
     * Set when a recording stops; if true and no new cover was picked, saving starts with the
     * record upload.
     */
    private boolean hasNewRecord = false;

    /**
     * Callers using this entry expect a result: RESULT_OK is set only when a save succeeds on an
     * existing entry.
     */
    public static void start(Activity activity, @NonNull MiniInvitationSay invitationSay,
                             int requestCode) {
        Intent intent = new Intent(activity, IsayRecordActivity.class);
        intent.putExtra("isay", invitationSay);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fire-and-forget entry used when only a license id is known, for example after a QR scan.
     */
    public static void startByLicense(Context context, int licenseId) {
        Intent intent = new Intent(context, IsayRecordActivity.class);
        intent.putExtra("licenseId", licenseId);
        context.startActivity(intent);
    }

    /**
     * Message codes: 1 save succeeded, 2 save failed, 3 existing entry loaded, 4 loading failed
     * and the screen closes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // The confirm button either returns to the caller with RESULT_OK for an update
                    // or, for a new entry, opens the edit screen for the same license; both paths
                    // then finish this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(IsayRecordActivity.this,
                            R.style.AlertDialog);
                    builder.setTitle("保存成功").setMessage("您还可以关联微信喜帖和婚礼微相册到喜帖说，都是免费的哦。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    if (isUpdate) {
                                        setResult(RESULT_OK);
                                    } else {
                                        Intent intent = new Intent(IsayRecordActivity.this,
                                                IsayEditActivity.class);
                                        intent.putExtra("licenseId", invitation.getLicenseId());
                                        startActivity(intent);
                                    }
                                    finish();
                                }
                            }).create().show();
                    break;
                case 2:
                    CustomToast.makeText(IsayRecordActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Fills the form from the loaded entry; the suffix is appended to the stored
                    // image URL as given.
                    coverView.setImageUrl(invitation.getImageUrl() + "-is.a.jpg");
                    titleInput.setText(invitation.getTitle());
                    recordDuration = "0";
                    break;
                case 4:
                    CustomToast.makeText(IsayRecordActivity.this, "获取喜帖说失败", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    // used to limit the recording duration
    private Runnable autoStopTicker = new Runnable() {
        @Override
        public void run() {
            // check recording duration
            elapsedSeconds++;
            // The first tick runs one second after recording starts, so starting from 0 the count
            // reaches 60 about 60 seconds in, and the ticker stops rescheduling.
            if (elapsedSeconds < 60) {
                handler.postDelayed(this, 1000);
            } else {
                // Taps the record button programmatically at the limit, the same action a user tap
                // would perform.
                recordButton.performClick();
            }
        }
    };

    /**
     * Counts seconds during playback with no upper limit; onPlayPause stops it without clearing
     * the count, so resuming continues from where it paused.
     */
    private Runnable elapsedTicker = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_record);
        setTitle("录音");

        progressDialog = new LoadingDialog(this);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.normal_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Cover, title and recording are checked in that order, and only the first missing one is
        // reported before returning.
        if (i == R.id.menu_save) {
            if (coverUri == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setTitle("未上传图片").setMessage("您还没上传图片，不能保存")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
                return super.onOptionsItemSelected(item);
            }
            if (TextUtils.isEmpty(titleInput.getText())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setTitle("未填写标题").setMessage("您还没填写标题，不能保存")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
                return super.onOptionsItemSelected(item);
            }
            if (recordDuration == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setTitle("未进行录音").setMessage("您还没有录音，不能保存")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
                return super.onOptionsItemSelected(item);
            }
            // Invitation stays null until the license request in initViews answers, so saving
            // before then only shows the failure toast.
            if (invitation == null) {
                handler.sendEmptyMessage(2);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
                builder.setTitle("确定保存吗？")
                        .setMessage("您还有" + (3 - invitation.getModifiedCount()) + "次修改机会，请珍惜哦。")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                saveInvitation();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).create().show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initViews() {
        coverView = (NetworkDraweeView) findView(R.id.iv_cover);
        titleInput = (EditText) findView(R.id.et_name);
        resetView = (TextView) findView(R.id.tv_reset);
        recordButton = (MediaButton) findView(R.id.btn_record);
        coverTips = (TextView) findView(R.id.tv_cover_tips);

        recordButton.setOnStateChangeListener(this);

        if (getIntent().hasExtra("isay")) {
            invitation = (MiniInvitationSay) getIntent().getSerializableExtra("isay");
        }

        // Defaults to 0 when the extra is absent, as with start(), and the request is sent with
        // that id regardless.
        final int licenseId = getIntent().getIntExtra("licenseId", 0);
        HttpClient.getInstance().get(String.format(ApiUrls.licenseByIdUrl, licenseId), new
                JsonCallback<MiniInvitationSay>
                        (MiniInvitationSay.class) {
                    @Override
                    public void onSuccess(MiniInvitationSay result) {
                        invitation = result;
                        // A non-null result means the license already has an entry, so later saves
                        // go to "/update"; otherwise a blank entry is created and saves go to
                        // "/add".
                        if (invitation != null) {
                            isUpdate = true;
                            handler.sendEmptyMessage(3);
                        } else {
                            isUpdate = false;
                            invitation = new MiniInvitationSay();
                            handler.sendEmptyMessage(5);
                        }
                        // Runs after both branches, so the entry always carries the license id it
                        // was loaded for.
                        invitation.setLicenseId(licenseId);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(4);
                    }
                });
    }

    /**
     * Enters the upload chain at the first step that has new data; each step calls the next, so
     * with only a new recording the cover upload is skipped, and with nothing new the entry is
     * posted directly.
     */
    private void saveInvitation() {
        progressDialog.show();
        if (hasNewCover) {
            uploadCover();
        } else if (hasNewRecord) {
            uploadRecord();
        } else {
            if (isUpdate) {
                postInvitation("/update");
            } else {
                postInvitation("/add");
            }
        }
    }

    /**
     * Fetches an upload key and token, removes the previously stored image if there is one, and
     * only then uploads the new cover; any failure along the way sends code 2 and ends the chain.
     */
    private void uploadCover() {
        HttpClient.getInstance().get(ApiUrls.imageFileNameAndTokenUrl, new ListCallback<String>(String
                .class) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(final List<String> result) {
                if (result != null) {
                    // The old file must be deleted successfully before uploading; a false reply
                    // aborts the save.
                    if (invitation.getImageFileName() != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fileName", invitation.getImageFileName());
                        HttpClient.getInstance().post(ApiUrls.deleteQiniuFileUrl, params, new JsonCallback<Boolean>
                                (Boolean.class) {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                handler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onSuccess(Boolean deleted) {
                                if (deleted) {
                                    // The first list element is used as the upload key and the
                                    // second as the token.
                                    uploadImage(result.get(0), result.get(1));
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        });
                    } else {
                        uploadImage(result.get(0), result.get(1));
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Same sequence as uploadCover, but for the recording file and recordFileName, ending in
     * uploadRecordFile.
     */
    private void uploadRecord() {
        HttpClient.getInstance().get(ApiUrls.recordFileNameAndTokenUrl, new ListCallback<String>(String
                .class) {
            @Override
            public void onFailure(Call call, Exception e) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onSuccess(final List<String> result) {
                if (result != null) {
                    if (invitation.getRecordFileName() != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("fileName", invitation.getRecordFileName());
                        HttpClient.getInstance().post(ApiUrls.deleteQiniuFileUrl, params, new JsonCallback<Boolean>
                                (Boolean.class) {
                            @Override
                            public void onFailure(Call call, Exception e) {
                                handler.sendEmptyMessage(2);
                            }

                            @Override
                            public void onSuccess(Boolean deleted) {
                                if (deleted) {
                                    uploadRecordFile(result.get(0), result.get(1));
                                } else {
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        });
                    } else {
                        uploadRecordFile(result.get(0), result.get(1));
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * On success the key becomes the entry's image file name and the chain moves on to
     * uploadRecord unconditionally, so a new cover always uploads the current recording too.
     */
    private void uploadImage(final String key, final String token) {
        ImageUtil.uploadImageAsync(this, coverUri, false, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    invitation.setImageFileName(key);
                    uploadRecord();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }, null);
    }

    /**
     * Uploads the file held by the record button under the given key; on success the stored file
     * name is updated and the entry is posted.
     */
    private void uploadRecordFile(String key, String token) {
        new UploadManager().put(recordButton.getRecordFile(), key, token, new
                UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            invitation.setRecordFileName(key);
                            if (isUpdate) {
                                postInvitation("/update");
                            } else {
                                postInvitation("/add");
                            }
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }, null);
    }

    /**
     * Last step of the chain: stamps the current user's id and the typed title onto the entry and
     * posts it; only a true reply counts as success.
     */
    private void postInvitation(String path) {
        invitation.setCid(DalneLixApplicationLike.user.getId());
        invitation.setTitle(titleInput.getText().toString());
        HttpClient.getInstance().post(ServerConfig.invitationSayUrl + path,
                invitation, null, new JsonCallback<Boolean>(Boolean.class) {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Exception e) {
                        handler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * Dispatches by view id: the cover opens the photo picker with cropping, and the reset label
     * clears the record button's state and hides itself.
     */
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_cover) {
            PickPhotoActivity.startClip(this, 345, 240, false, pickRequestCode);

        } else if (i == R.id.tv_reset) {
            recordButton.resetState();
            resetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecordStart() {
        // Any pending tick is removed first so repeated start callbacks never schedule two
        // tickers.
        handler.removeCallbacks(autoStopTicker);
        handler.postDelayed(autoStopTicker, 1000);
    }

    @Override
    public void onRecordStop() {
        // Formats the counted seconds with a trailing quote mark; after 12 ticks this is 12".
        recordDuration = elapsedSeconds + "\"";

        handler.removeCallbacks(autoStopTicker);
        resetView.setVisibility(View.VISIBLE);
        // The ticker is stopped before the count is cleared, so a late tick cannot push it above
        // zero.
        elapsedSeconds = 0;

        hasNewRecord = true;

        // event report
        if (invitation != null && isUpdate) {
            MiniEventHistory history = new MiniEventHistory();
            history.setProductId(invitation.getId());
            history.setEvent("record");
            HttpClient.getInstance().post(ApiUrls.eventHistoryUrl, history, null, new JsonCallback<Boolean>(Boolean.class) {
                @Override
                public void onSuccess(Boolean result) {
                    // the result is not used
                }
            });
        }

        // Every finished recording is also reported to the analytics event "record".
        HashMap<String, String> map = new HashMap<>();
        map.put("product", "invitationSay");
        MobclickAgent.onEvent(this, "record", map);
    }

    @Override
    public void onPlayStart() {
        resetView.setVisibility(View.GONE);
        // Cleared before rescheduling for the same reason as in onRecordStart.
        handler.removeCallbacks(elapsedTicker);
        handler.postDelayed(elapsedTicker, 1000);
    }

    @Override
    public void onPlayPause() {
        handler.removeCallbacks(elapsedTicker);
    }

    @Override
    public void onPlaybackComplete() {
        resetView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(elapsedTicker);
        elapsedSeconds = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a successful pick is handled; cancelling leaves the previous cover and flags
            // unchanged.
            case pickRequestCode:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    coverView.setUri(uri);
                    coverUri = uri;
                    hasNewCover = true;
                }
                break;
        }
    }
}
