/*
 * Previews one invitation theme's sample pages in a horizontal strip and drives its download and
 * invitation creation. After the first layout pass it sizes the pages to fit the screen, reads the
 * theme from InvitationCache, and shows the pages and download state. A single button starts,
 * pauses and resumes the download. Once the theme is on disk, the same button creates an
 * invitation on the server and opens InvitationLoadingActivity. When that returns RESULT_OK, the
 * overview opens and this screen finishes with RESULT_OK. Download callbacks reach the views
 * through the main thread, and an unfinished download is deleted when the screen closes.
 */
package com.selnoto.android.activity.tool.invitation;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity3;
import com.selnoto.android.component.ApiCallback;
import com.selnoto.android.component.download.DownloadTask;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.model.invitation.InvitationTheme;
import com.selnoto.android.model.invitation.RealmString;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.InvitationCache;
import com.selnoto.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InvitationThemePreviewActivity extends BaseActivity3 {
    @BindView(R.id.ll_root)
    LinearLayout mLlRoot;
    @BindView(R.id.rv_module)
    RecyclerView mRvPageTemplate;
    @BindView(R.id.pb_download)
    ProgressBar mPbDownload;
    @BindView(R.id.tv_user_count)
    TextView mTvUserCount;

    private String themeId;
    /**
     * Sample page URLs backing the adapter. The list is filled only after the page size is known,
     * so no page is bound with a zero size.
     */
    private List<RealmString> imageUrls;
    /**
     * Non-null only while a download is running or paused; success and failure both clear it. The
     * click handler and finish use it to tell these states apart.
     */
    private DownloadTask downloadTask;
    /**
     * Whether the user has paused the current downloadTask; it is read only while downloadTask is
     * non-null.
     */
    private boolean paused;
    /**
     * Request code for InvitationLoadingActivity, matched as the literal 1 in onActivityResult.
     */
    private final int requestCode = 1;
    @BindView(R.id.tv_use_theme)
    TextView mTvUseTheme;
    private InvitationTheme theme;
    /**
     * Pixel size used for every preview page, computed once after layout.
     */
    private int previewWidth, previewHeight;

    /**
     * The theme must already be in InvitationCache under this id, because loadTheme reads it from
     * there. usageCount is only shown as a label.
     */
    public static void start(Activity activity, String id, int usageCount, int requestCode) {
        Intent intent = new Intent(activity, InvitationThemePreviewActivity.class);
        intent.putExtra("theme", id);
        intent.putExtra("usageCount", usageCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_theme_preview);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        this.imageUrls = new ArrayList<>();
        mRvPageTemplate.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvPageTemplate.addItemDecoration(new ItemDecoration(this).setSpace(25).setHeadSpace(0).setTailSpace(0));
        mRvPageTemplate.setAdapter(new PageAdapter());
        // Posted so the sizes are read after the root has been laid out; before that, getHeight
        // and getWidth return 0. Theme loading is chained here so it happens only once the sizes
        // exist.
        mRvPageTemplate.post(new Runnable() {
            @Override
            public void run() {
                // Fit a page with a 0.625 width/height ratio into the space left on screen
                int availableHeight = mLlRoot.getHeight() - getResources().getDimensionPixelSize(R.dimen.mdActionBarSize) - DensityUtil.dpToPx(192f);
                int availableWidth = mLlRoot.getWidth() - DensityUtil.dpToPx(110f);
                // Example at density 3, where 110dp is 330px: a root 1080px wide gives
                // availableWidth 750 and height 1200. If availableHeight is 1176, the page is too
                // tall, so it becomes 1176 high and 735 wide.
                int height = (int) (availableWidth / 0.625f);
                if (height < availableHeight) {
                    previewWidth = availableWidth;
                    previewHeight = height;
                } else {
                    previewHeight = availableHeight;
                    previewWidth = (int) (previewHeight * 0.625f);
                }
                // Equal side padding centers a page in the strip; with the numbers above it is
                // (1080 - 735) / 2 = 172px on each side.
                int mPaddingSide = (mLlRoot.getWidth() - previewWidth) / 2;
                mRvPageTemplate.setPadding(mPaddingSide, 0, mPaddingSide, 0);
                loadTheme();
            }
        });
    }

    private void loadTheme() {
        this.themeId = getIntent().getStringExtra("theme");
        theme = InvitationCache.getTheme(themeId);
        showTheme();
    }

    private void showTheme() {
        setTitle(theme.getNameCn());
        // A theme already on disk goes straight to a full bar and the create label; otherwise the
        // download prompt is shown.
        if (InvitationCache.isDownloaded(this, theme)) {
            mPbDownload.setProgress(mPbDownload.getMax());
            mTvUseTheme.setText("新建喜帖");
            ViewUtils.setDrawable(mTvUseTheme, R.drawable.invitation_theme_preview);
        } else {
            showDownloadPrompt();
        }

        imageUrls.addAll(theme.getExampleImgUrls());
        mRvPageTemplate.getAdapter().notifyDataSetChanged();

        // The count comes from the launching intent; the fallback applies only when no count was
        // passed.
        mTvUserCount.setText(String.format("%d人使用", getIntent().getIntExtra("usageCount", 298)));
    }

    @OnClick({R.id.pb_download})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.pb_download:
                // Click states: if the theme is downloaded and the bar is full, an invitation is
                // created; if there is no task, a download starts; a paused task resumes; a
                // running task pauses. Creation needs both the cache check and a full bar.
                if (InvitationCache.isDownloaded(this, theme) && mPbDownload.getProgress() == mPbDownload.getMax()) {
                    createInvitation();
                } else if (downloadTask == null) {
                    mTvUseTheme.setText("下载中");
                    // The listener's callbacks go to methods that post their view work to the main
                    // thread.
                    downloadTask = InvitationCache.download(this, theme, new InvitationCache.DownloadListener() {
                        @Override
                        public void onProgress(float progress) {
                            updateProgress(progress);
                        }

                        @Override
                        public void onSuccess() {
                            onDownloadSucceeded();
                        }

                        @Override
                        public void onFailure() {
                            onDownloadFailed();
                        }
                    });
                } else if (paused) {
                    mTvUseTheme.setText("下载中");
                    downloadTask.resume();
                    paused = false;
                } else {
                    mTvUseTheme.setText("已暂停");
                    downloadTask.pause();
                    paused = true;
                }
                break;
        }
    }

    private void showDownloadPrompt() {
        // Posted to the main thread because the download failure callback also reaches it.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPbDownload.setProgress(0);
                mTvUseTheme.setText("下载主题");
                ViewUtils.setDrawable(mTvUseTheme, R.drawable.invitation_theme_preview_download);
            }
        });
    }

    private void updateProgress(final float progress) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Progress is a fraction; for example, 0.42 with a max of 100 animates the bar to
                // 42.
                int progressValue = (int) (progress * mPbDownload.getMax());
                ObjectAnimator.ofInt(mPbDownload, "progress", progressValue).start();
            }
        });
    }

    private void onDownloadSucceeded() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the task marks the download as done. finish then no longer deletes the
                // files, and the next click, with the bar full, creates an invitation.
                downloadTask = null;
                mPbDownload.setProgress(mPbDownload.getMax());
                showToast("下载主题成功");
                mTvUseTheme.setText("新建喜帖");
                ViewUtils.setDrawable(mTvUseTheme, R.drawable.invitation_theme_preview);
            }
        });
    }

    private void onDownloadFailed() {
        downloadTask = null;
        showDownloadPrompt();
        // Removes the partial files so a later click starts a fresh download.
        InvitationCache.deleteTheme(this, themeId);
    }

    private void createInvitation() {
        Map<String, String> params = new HashMap<>();
        params.put("theme", theme.getTheme());
        // On success the new invitation is cached before InvitationLoadingActivity opens with its
        // id.
        ApiClient.post("/wechatInvitation", params, null, new ApiCallback(Invitation.class) {
            @Override
            public void onSuccess(Object result) {
                onInvitationCreated((Invitation) result);
            }

            @Override
            public void onFailure() {

            }

            public void onInvitationCreated(Invitation data) {
                InvitationCache.saveInvitation(data);
                InvitationLoadingActivity.start(InvitationThemePreviewActivity.this, data.getId(), requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // RESULT_OK from the loading screen means the invitation is ready. Its overview
                // opens, and RESULT_OK is passed back so the theme list closes too. The id
                // defaults to 0 if the extra is missing.
                if (resultCode == Activity.RESULT_OK) {
                    int id = data.getIntExtra("id", 0);
                    InvitationOverviewActivity.start(this, id, true);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any running or paused download when the screen is destroyed.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Drop a download that has not completed
        if (downloadTask != null && mPbDownload.getProgress() != mPbDownload.getMax()) {
            // Success clears downloadTask, so this delete is reached only by a download that was
            // started but not finished.
            InvitationCache.deleteTheme(this, theme.getTheme());
        }
        super.finish();
    }

    private class PageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((AdapterViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent, int viewType) {
            return AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_theme_preview, parent, false), viewType);
        }

        public void bindImage(AdapterViewHolder holder, int position) {
            // The layout params are changed in place before the image is set, so each recycled
            // cell takes the computed page size.
            ViewGroup.LayoutParams params = holder.getView(R.id.iv_cover).getLayoutParams();
            params.width = previewWidth;
            params.height = previewHeight;
            holder.setImage(R.id.iv_cover, imageUrls.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return imageUrls.size();
        }
    }

}
