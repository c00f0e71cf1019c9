/*
 * Makes sure four resource parts are local before an invitation is used: its own assets, its
 * theme, the sticker set from the server, and the "Normal" default theme. Each part that is
 * already downloaded counts as complete at once. Otherwise a download task reports fractional
 * progress into its slot of progresses through updateProgress, which redraws one combined bar.
 * When every slot reaches 1, the screen finishes with RESULT_OK and the invitation id. Any
 * download or request error, or the back button, finishes with RESULT_CANCELED and the same id.
 * onDestroy cancels whatever tasks were started.
 */
package com.selnoto.android.activity.tool.invitation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Callback;
import com.dalnelix.lib.util.ToastUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.component.download.DownloadTask;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationSticker;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.InvitationCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InvitationLoadingActivity extends BaseActivity {

    @BindView(R.id.iv_cover)
    NetworkDraweeView mIvCover;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    private DownloadTask invitationTask;
    private DownloadTask stickerTask;
    private DownloadTask themeTask;
    private DownloadTask defaultThemeTask;
    private List<InvitationSticker> stickers;
    // Progress per part: 0 invitation, 1 theme, 2 stickers, 3 default theme
    private float[] progresses;
    private int invitationId;
    private Invitation invitation;
    private InvitationTheme theme;
    private InvitationTheme defaultTheme;
    /**
     * Set in onDestroy. Only the sticker list callback checks it, so a late server reply does not
     * start a download after the screen is gone.
     */
    private boolean destroyed;


    public static void start(Activity activity, int id,int request) {
        Intent intent = new Intent(activity, InvitationLoadingActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent,request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_loading);
        ButterKnife.bind(this);
        loadResources();
    }

    private void loadResources() {
        stickers = new ArrayList<>();
        progresses = new float[4];
        invitationId = getIntent().getIntExtra("id", 0);
        invitation = InvitationCache.getInvitation(invitationId);
        // The invitation is dereferenced at once, so the cache must already hold an entry for the
        // id passed to start.
        theme = InvitationCache.getTheme(invitation.getTheme());
        defaultTheme = InvitationCache.getTheme("Normal");
        mIvCover.setImageUrl(InvitationCache.getCoverUrl(this, invitation));
        if (!InvitationCache.isDownloaded(this, invitation)) {
            loadInvitationResource();
        } else {
            updateProgress(0, 1);
        }
        if (!InvitationCache.isDownloaded(this, theme)) {
            loadThemeResource();
        } else {
            updateProgress(1, 1);
        }


        // The sticker slot is filled only by this request. A failed request ends the screen through
        // showLoadFailure.
        ApiClient.request("/wechatInvitationSticker/list", (Map) null, (Callback) new ListCallback<InvitationSticker>(InvitationSticker.class) {


            @Override
            public void onFailure() {
                showLoadFailure();
            }

            @Override
            public void onSuccess(List<InvitationSticker> data) {
                if (destroyed) {
                    return;
                }
                stickers.clear();
                stickers.addAll(data);
                // The fetched list is written to the cache before its files are downloaded.
                if (!InvitationCache.isDownloaded(InvitationLoadingActivity.this, stickers)) {
                    InvitationCache.saveStickers(stickers);
                    loadStickerResource();
                } else {
                    updateProgress(2, 1);
                }
            }
        });
        if (!InvitationCache.isDownloaded(this, defaultTheme)) {
            loadDefaultThemeResource();
        } else {
            updateProgress(3, 1);
        }
    }

    private void loadInvitationResource() {
        invitationTask = InvitationCache.download(this, invitation, new InvitationCache.DownloadListener() {
            @Override
            public void onComplete() {
                updateProgress(0, 1);
            }

            @Override
            public void onProgress(float progress) {
                updateProgress(0, progress);
            }

            @Override
            public void onError() {
                showLoadFailure();
            }
        });
    }

    private void loadThemeResource() {
        themeTask = InvitationCache.download(this, theme, new InvitationCache.DownloadListener() {
            @Override
            public void onComplete() {
                updateProgress(1, 1);
            }

            @Override
            public void onProgress(float progress) {
                updateProgress(1, progress);
            }

            @Override
            public void onError() {
                showLoadFailure();
            }
        });
    }


    private void loadStickerResource() {
        stickerTask = InvitationCache.download(this, stickers, new InvitationCache.DownloadListener() {
            @Override
            public void onComplete() {
                updateProgress(2, 1);
            }

            @Override
            public void onProgress(float progress) {
                updateProgress(2, progress);
            }

            @Override
            public void onError() {
                showLoadFailure();
            }
        });

    }

    private void loadDefaultThemeResource() {
        defaultThemeTask = InvitationCache.download(this, defaultTheme, new InvitationCache.DownloadListener() {
            @Override
            public void onComplete() {
                updateProgress(3, 1);
            }

            @Override
            public void onProgress(float progress) {
                updateProgress(3, progress);
            }

            @Override
            public void onError() {
                showLoadFailure();
            }
        });

    }

    /**
     * Posted to the UI thread so any callback thread can call it. The failure result still carries
     * the id so the caller knows which invitation failed.
     */
    private void showLoadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(InvitationLoadingActivity.this, "加载主题失败，请重新进入");
                Intent intent = new Intent();
                intent.putExtra("id", invitationId);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The cancel result must be set before super.onBackPressed finishes the activity, or the
        // id would not reach the caller.
        setCancelResult();
        super.onBackPressed();
    }

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("id", invitationId);
        setResult(RESULT_CANCELED, intent);
    }

    /**
     * The slot write and the sum both run inside the posted runnable, so updates from download
     * threads are applied one at a time on the UI thread.
     */
    private synchronized void updateProgress(final int index, final float value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progresses[index] = value;
                float current = 0;
                for (float p : progresses) {
                    current += p;
                }
                // For example, with slots 1, 0.5, 0 and 1 and a bar maximum of 100, the sum 2.5
                // gives 2.5 / 4 * 100 = 62.5, truncated to 62.
                int progress = (int) (current / progresses.length * mPbLoading.getMax());
                ObjectAnimator.ofInt(mPbLoading, "progress", progress).start();
                // The sum equals 4 only when every slot is exactly 1, which each completion path
                // and each already-downloaded check sets. The 500 ms delay lets the full bar show
                // before the screen closes.
                if (current == progresses.length) {
                    mPbLoading.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("id", invitationId);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the tasks are cancelled, so the sticker callback sees it even if
        // it arrives during teardown.
        destroyed = true;
        if (invitationTask != null) {
            invitationTask.cancel();
        }
        if (stickerTask != null) {
            stickerTask.cancel();
        }
        if (themeTask != null) {
            themeTask.cancel();
        }
        if (defaultThemeTask != null) {
            defaultThemeTask.cancel();
        }
        super.onDestroy();
    }
}
