/*
 * Builds a shareable image of chosen invitation comments and sends it to a social platform. start
 * passes an invitation id and the full comment list. onCreate loads the invitation and fills a
 * RecyclerView whose adapter shows a header, a divider, the selected comments and a trailing row.
 * That row opens InvitationCommentShareSelectActivity for a result, and onActivityResult copies
 * the returned list into selectedComments. Save sets saving, redraws the list without the cover
 * button, captures it into a PNG and animates a progress bar before switching to the share panel,
 * whose buttons hand that file to ShareAction.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.common.config.AppConstants;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.android.util.InvitationHelper;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class InvitationCommentShareEditActvitity extends BaseActivity {
    /**
     * Full comment list from start. It is used only for the leftover count in the "more" row and
     * as the choice list passed to the selection screen.
     */
    private ArrayList<MiniWechatInvitationComment> comments;
    /**
     * Subset chosen on the selection screen. It starts empty and drives the adapter's row count
     * and the save precondition.
     */
    private ArrayList<MiniWechatInvitationComment> selectedComments;
    /**
     * May be null, in which case the header falls back to placeholder names.
     */
    private Invitation invitation;

    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_save)
    ImageView mIvSave;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_finish)
    TextView mTvFinish;
    @BindView(R.id.rv_comment)
    RecyclerView mRvComment;
    @BindView(R.id.pb_save_invitation)
    ProgressBar mPbSaveInvitation;
    @BindView(R.id.ll_save_progress)
    LinearLayout mLlSaveProgress;
    @BindView(R.id.ll_share)
    LinearLayout mLlShare;

    /**
     * Stays null until a capture succeeds. Share buttons do nothing while it is null.
     */
    private File shareImage;
    /**
     * While true, the adapter's last row is the "more" count instead of the select button. Only a
     * failed capture sets it back to false.
     */
    private boolean saving;
    /**
     * Inflated once and reused as the header row, so coverChangeView and coverView are the same
     * instances the activity hides and updates.
     */
    private View headerView;
    private ImageView coverChangeView;
    private NetworkDraweeView coverView;

    /**
     * The comment list travels as a Serializable extra. The id is read back with a default of 0 if
     * absent.
     */
    public static void start(Context context, int invitationId, ArrayList<MiniWechatInvitationComment> comments) {
        Intent intent = new Intent(context, InvitationCommentShareEditActvitity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("comments", comments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_share_edit);
        ButterKnife.bind(this);
        initData();
    }

    private void initData() {
        comments = (ArrayList<MiniWechatInvitationComment>) getIntent().getSerializableExtra("comments");
        selectedComments = new ArrayList<>();

        // Inflated here rather than in createHolder, so every header holder wraps this one view.
        headerView = getLayoutInflater().inflate(R.layout.header_invitation_comment_share_edit, null);
        coverChangeView = (ImageView) headerView.findViewById(R.id.iv_change_cover);
        coverView = (NetworkDraweeView) headerView.findViewById(R.id.iv_cover);
        coverView.setImageUrl("http://static.cdn.example/ei/android/invitation_bless_cover.png");

        // Looks up the invitation by id (0 when the extra is missing). The header code allows for
        // a null result.
        invitation = InvitationHelper.loadInvitation(getIntent().getIntExtra("invitationId", 0));

        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        mRvComment.setAdapter(new InvitationCommentShareEditAdapter());

    }

    /**
     * Single handler for every bound button. The share buttons depend on a prior save, because
     * they need shareImage.
     */
    @OnClick({R.id.iv_back, R.id.iv_save, R.id.tv_finish, R.id.tv_wechat,
            R.id.tv_moment, R.id.tv_qzone, R.id.tv_qq, R.id.tv_email})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save:
                // Saving requires at least one selected comment. Otherwise a toast is shown and
                // nothing changes.
                if (selectedComments.isEmpty()) {
                    showToast("请选择祝福");
                    return;
                }
                // The flags are set before notifyDataSetChanged so the rebind shows the "more" row
                // and no cover button in the list that is captured below.
                saving = true;
                coverChangeView.setVisibility(View.GONE);
                mRvComment.getAdapter().notifyDataSetChanged();
                mLlSaveProgress.setVisibility(View.VISIBLE);
                // Animates progress from its current value to 100, taking 100 ms per selected
                // comment; for example, 5 comments take 500 ms.
                ObjectAnimator animator = ObjectAnimator.ofInt(mPbSaveInvitation, "progress", 100);
                animator.setDuration(selectedComments.size() * 100);
                // When the animation ends, the screen switches to share mode: the title changes,
                // save and back hide, and finish and the share panel appear.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLlSaveProgress.setVisibility(View.GONE);
                        mTvTitle.setText("分享");
                        mIvSave.setVisibility(View.GONE);
                        mIvBack.setVisibility(View.GONE);
                        mTvFinish.setVisibility(View.VISIBLE);
                        mLlShare.setVisibility(View.VISIBLE);
                        // Posted so it runs after mLlShare has been laid out and has a real
                        // height. The bottom padding keeps the last rows above the share panel,
                        // less a 4 dp overlap.
                        mRvComment.post(new Runnable() {
                            @Override
                            public void run() {
                                mRvComment.setPadding(0, 0, 0, mLlShare.getHeight() - DensityUtil.dpToPxGlobal(4.0F));
                            }
                        });
                    }
                });
                animator.start();
                // Render the comment list into a PNG file that is later shared
                try {
                    // shareImage is assigned only if both creating the file under appStorageDir
                    // and writing the bitmap succeed.
                    shareImage = FileUtil.saveBitmap(FileUtil.createPhotoFile(AppConstants.appStorageDir, ".png").getAbsolutePath(), ImageUtil.captureRecyclerView(mRvComment));
                } catch (IOException e) {
                    e.printStackTrace();
                    // Listeners are removed before cancel, because cancel would otherwise fire
                    // onAnimationEnd and switch to share mode. The rest undoes the save setup step
                    // by step.
                    animator.removeAllListeners();
                    animator.cancel();
                    mPbSaveInvitation.setProgress(0);
                    mLlSaveProgress.setVisibility(View.GONE);
                    saving = false;
                    coverChangeView.setVisibility(View.VISIBLE);
                    mRvComment.getAdapter().notifyDataSetChanged();
                    showToast("保存失败");
                }
                break;
            case R.id.tv_finish:
                finish();
                break;
            default:
                // A share tap before a successful save is ignored.
                if (shareImage == null) {
                    return;
                }
                // Every id routed to this default branch by @OnClick is mapped below. Only an id
                // outside that set would leave media null.
                SHARE_MEDIA media = null;
                switch (view.getId()) {
                    case R.id.tv_wechat:
                        media = SHARE_MEDIA.WEIXIN;
                        break;
                    case R.id.tv_moment:
                        media = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case R.id.tv_qzone:
                        media = SHARE_MEDIA.QZONE;
                        break;
                    case R.id.tv_qq:
                        media = SHARE_MEDIA.QQ;
                        break;
                    case R.id.tv_email:
                        media = SHARE_MEDIA.EMAIL;
                        break;
                }
                // The captured PNG is wrapped as a UMImage and sent to the chosen platform.
                new ShareAction(this)
                        .setPlatform(media)
                        .withMedia(new UMImage(this, shareImage))
                        .share();
                break;
        }
    }

    /**
     * Request codes that tell the two results apart. As final fields with constant initializers
     * they can be used as case labels.
     */
    private final int requestCodeSelect = 1;
    private final int requestCodePickCover = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestCodeSelect:
                if (resultCode == RESULT_OK) {
                    // The whole selection is replaced by the list returned under "selected". A
                    // result other than RESULT_OK leaves the selection unchanged.
                    selectedComments.clear();
                    selectedComments.addAll((Collection<? extends MiniWechatInvitationComment>) data.getSerializableExtra("selected"));
                    mRvComment.getAdapter().notifyDataSetChanged();
                }
                break;
            case requestCodePickCover:
                if (resultCode == RESULT_OK) {
                    // The picked image's Uri is kept and shown in the header's cover view.
                    coverUri = data.getData();
                    coverView.setUri(coverUri);
                }
                break;
        }
    }

    private Uri coverUri;

    /**
     * Lays out rows by position: header, divider, either the selected comments or two empty
     * placeholders, and a final select or "more" row.
     */
    private class InvitationCommentShareEditAdapter extends RecyclerView.Adapter {
        /**
         * View-type constants, used both to pick a layout in createHolder and as switch labels in
         * bindHolder.
         */
        private final int typeHeader = 1;
        private final int typeDivider = 2;
        private final int typeEmpty = 3;
        private final int typeComment = 4;
        private final int typeMore = 5;
        private final int typeSelect = 6;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case typeHeader:
                    // The header reuses the single headerView instead of inflating a new view.
                    return ItemViewHolder.from(headerView, viewType);
                case typeDivider:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_divider, parent, false), viewType);
                case typeEmpty:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_edit_empty, parent, false), viewType);
                case typeComment:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment_share, parent, false), viewType);
                case typeMore:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_more, parent, false), viewType);
                case typeSelect:
                    return ItemViewHolder.from(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_select, parent, false), viewType);
            }
            return null;
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            // Switches on holder.position against the view-type constants. createHolder passes
            // viewType to ItemViewHolder.from.
            switch (holder.position) {
                case typeHeader:
                    // Shows "bride & bridegroom" when the invitation exists and both names are
                    // non-empty. Otherwise the fixed placeholder names are used.
                    holder.setText(R.id.tv_title, invitation != null && !TextUtils.isEmpty(invitation.getBride()) && !TextUtils.isEmpty(invitation.getBridegroom()) ? String.format("%s & %s", invitation.getBride(), invitation.getBridegroom()) : String.format("%s & %s", "新娘", "新郎"));
                    // Opens the single-photo picker. Its result comes back to onActivityResult
                    // under requestCodePickCover.
                    holder.getView(R.id.iv_change_cover).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PickPhotoActivity.startSinglePick(InvitationCommentShareEditActvitity.this, true, requestCodePickCover);
                        }
                    });
                    break;
                case typeComment:
                    // Offset by 2 for the header and divider. With 3 selected there are 6 rows:
                    // positions 2 to 4 map to indices 0 to 2, and position 5 is the trailing row.
                    MiniWechatInvitationComment comment = selectedComments.get(position - 2);
                    holder.getStyledLabelView(R.id.iv_avatar).setImageUrl(comment.getHeadImgUrl());
                    holder.getTextView(R.id.tv_name).setText(comment.getNickName());
                    holder.getTextView(R.id.tv_content).setText(comment.getContent());
                    break;
                // Shown only while saving. For example, 10 comments with 3 selected gives 7.
                case typeMore:
                    // Counts the comments passed to start that were left out of the selection.
                    holder.getTextView(R.id.tv_more).setText(String.format("还有%d条祝福", comments.size() - selectedComments.size()));
                    break;
                case typeSelect:
                    // Opens the selection screen with the full list and the current selection. Its
                    // answer returns under requestCodeSelect.
                    holder.getView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InvitationCommentShareSelectActivity.start(InvitationCommentShareEditActvitity.this, comments, selectedComments, requestCodeSelect);
                        }
                    });
                    break;
            }
        }

        // Header, divider, the selected comments (or two empty placeholders), then a trailing select/more row
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return typeHeader;
            if (position == 1) return typeDivider;
            // The last-row check runs before the empty check. With nothing selected, positions 2
            // and 3 are placeholders and position 4 is the select or "more" row.
            if (position == getItemCount() - 1) return saving ? typeMore : typeSelect;
            if (selectedComments.isEmpty()) return typeEmpty;
            return typeComment;
        }

        @Override
        public int getItemCount() {
            // With no selection: header, divider, two placeholders and the trailing row make 5.
            // Otherwise the count is the selection size plus those 3 fixed rows.
            if (selectedComments.isEmpty()) return 5;
            return selectedComments.size() + 3;
        }
    }
}
