/*
 * Builds a shareable picture of chosen guest blessings for one invitation. The list shows a cover
 * header, a divider, the selected comments (or two empty rows) and a last row that opens the
 * selection screen. Results from that screen and from the cover picker update the list. Saving
 * switches the list to its final look, plays a progress animation and captures the list as a PNG
 * in the cache directory. Once that image exists, the share buttons send it through the Umeng
 * ShareAction to the chosen platform.
 */
package com.selnoto.android.activity.tool.invitation;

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

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.random.FileUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.selnoto.android.constant.StoragePaths;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.PickPhotoActivity;
import com.selnoto.android.util.ImageUploader;
import com.selnoto.android.api.InvitationCache;
import com.selnoto.android.model.invitation.Invitation;
import com.selnoto.common.mini.domain.MiniWechatInvitationComment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class InvitationCommentShareEditActvitity extends BaseActivity {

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
     * The header is inflated once and handed to the title holder, so the cover views kept here
     * stay the ones on screen.
     */
    private View headerView;
    private ImageView coverChangeView;
    private NetworkDraweeView coverView;

    /**
     * Set on save; from then on the adapter shows the 'more' row instead of the select button.
     */
    private boolean saved;
    private ArrayList<MiniWechatInvitationComment> comments;
    /**
     * Subset of comments picked on the selection screen; its size decides the adapter's row count
     * and row positions.
     */
    private ArrayList<MiniWechatInvitationComment> selectedComments;
    private Invitation invitation;
    private Uri imageUri;
    /**
     * Captured image of the list. It stays null until a save writes it, and the share buttons do
     * nothing while it is null.
     */
    private File shareImage;

    /**
     * Request codes that let onActivityResult tell the selection result from the cover pick.
     */
    private final int REQUEST_SELECT = 1;
    private final int REQUEST_PICK_COVER = 2;

    /**
     * Both extras are read in initViews: the id looks up the invitation in InvitationCache, and
     * the list is the full set of comments the user may choose from.
     */
    public static void start(Context context, int invitationId, ArrayList<MiniWechatInvitationComment> comments){
        Intent intent = new Intent(context,InvitationCommentShareEditActvitity.class);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("comments",comments);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation_share_edit);
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        // The comments extra must be a serializable ArrayList; it is cast without a check.
        comments = (ArrayList<MiniWechatInvitationComment>) getIntent().getSerializableExtra("comments");
        selectedComments = new ArrayList<>();

        headerView = getLayoutInflater().inflate(R.layout.header_invitation_comment_share_edit,null);
        coverChangeView = (ImageView) headerView.findViewById(R.id.iv_change_cover);

        coverView = (NetworkDraweeView) headerView.findViewById(R.id.iv_cover);
        coverView.loadUrl("http://static.app.example/ei/android/invitation_bless_cover.png");

        // A missing id falls back to 0; a cache miss leaves invitation null, which the title row
        // handles with placeholder names.
        invitation = InvitationCache.get(getIntent().getIntExtra("invitationId",0));

        mRvComment.setLayoutManager(new LinearLayoutManager(this));
        mRvComment.setAdapter(new ShareAdapter());
    }


    @OnClick({R.id.iv_back, R.id.iv_save,R.id.tv_finish,R.id.tv_wechat, R.id.tv_moment, R.id.tv_qzone,R.id.tv_qq,R.id.tv_email})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_finish:
                finish();
                break;
            case R.id.iv_save:
                // Saving with nothing chosen only shows a toast and changes no state.
                if(selectedComments.isEmpty())
                    showToast("请选择祝福");
                else {
                    // Hiding the cover button and setting saved before the capture keeps editing
                    // controls out of the picture; notifyDataSetChanged swaps the last row to the
                    // 'more' text.
                    saved = true;
                    coverChangeView.setVisibility(View.GONE);
                    mRvComment.getAdapter().notifyDataSetChanged();

                    //启动保存动画
                    mLlSaveProgress.setVisibility(View.VISIBLE);
                    // Progress runs to 100 over 100 ms per selected comment, so 5 comments take
                    // 500 ms; when the animation ends, the progress bar is replaced by the share
                    // layout.
                    ObjectAnimator animator = ObjectAnimator.ofInt(mPbSaveInvitation, "progress", 100)
                        .setDuration(selectedComments.size()*100);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mLlSaveProgress.setVisibility(View.GONE);
                            mTvTitle.setText("分享");
                            mIvSave.setVisibility(View.GONE);
                            mIvBack.setVisibility(View.GONE);
                            mTvFinish.setVisibility(View.VISIBLE);
                            mLlShare.setVisibility(View.VISIBLE);
                            //底部留出分享布局的高度，防止视图被分享布局覆盖住.
                            mRvComment.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRvComment.setPadding(0,0,0,mLlShare.getHeight()- DensityUtil.dpToPx(4.0F));
                                }
                            });
                        }
                    });
                    animator.start();

                    try {
                        // Runs right after the animation starts, in the same click: the list
                        // bitmap from ImageUploader is written to a new temp .png. If writing
                        // throws IOException, the trace is printed and shareImage is not assigned.
                        shareImage = FileUtil.saveBitmap(FileUtil.createTempFile(StoragePaths.CACHE_DIR,".png").getAbsolutePath(),ImageUploader.captureRecyclerView(mRvComment));
                    } catch (IOException e) {
                        e.printStackTrace();
                        animator.removeAllListeners();
                        animator.cancel();
                        mPbSaveInvitation.setProgress(0);
                        mLlSaveProgress.setVisibility(View.GONE);
                        saved = false;
                        coverChangeView.setVisibility(View.VISIBLE);
                        mRvComment.getAdapter().notifyDataSetChanged();
                        showToast("保存失败");
                    }
                }

                break;
            case R.id.tv_wechat:
            case R.id.tv_moment:
            case R.id.tv_qzone:
            case R.id.tv_qq:
            case R.id.tv_email:
                //尚未生成分享图片时不响应
                if(shareImage == null)return;

                SHARE_MEDIA shareMedia = null;
                // Every outer case is mapped here, so shareMedia is always set before ShareAction
                // runs.
                switch (view.getId()) {
                    case R.id.tv_wechat:
                        shareMedia = SHARE_MEDIA.WEIXIN;
                        break;
                    case R.id.tv_moment:
                        shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
                        break;
                    case R.id.tv_qzone:
                        shareMedia = SHARE_MEDIA.QZONE;
                        break;
                    case R.id.tv_qq:
                        shareMedia = SHARE_MEDIA.QQ;
                        break;
                    case R.id.tv_email:
                        shareMedia = SHARE_MEDIA.EMAIL;
                        break;
                }
                new ShareAction(this).setPlatform(shareMedia)
                        .withMedia(new UMImage(this, shareImage))
                        .share();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case REQUEST_SELECT:
                if(resultCode == RESULT_OK){
                    // The returned list replaces the selection rather than adding to it, so
                    // deselected comments drop out.
                    selectedComments.clear();
                    selectedComments.addAll((Collection<? extends MiniWechatInvitationComment>) data.getSerializableExtra("selected"));
                    mRvComment.getAdapter().notifyDataSetChanged();
                }
                break;
            case REQUEST_PICK_COVER:
                if(resultCode == RESULT_OK){
                    // The picked image is shown in the header cover, so it appears in the next
                    // capture.
                    imageUri = data.getData();
                    coverView.loadUri(imageUri);
                }
                break;

        }
    }

    /**
     * Rows are laid out by position: 0 is the title header, 1 the divider, then the content rows,
     * and the last row is the select button or the 'more' text.
     */
    private class ShareAdapter extends RecyclerView.Adapter{

        private final int TYPE_TITLE = 1,TYPE_DIVIDER=2,TYPE_EMPTY = 3,TYPE_COMMENT = 4,TYPE_MORE=5,TYPE_SELECT=6;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AdapterViewHolder) holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        public AdapterViewHolder createHolder(ViewGroup parent,int viewType) {
            AdapterViewHolder holder = null;
            switch (viewType) {
                case TYPE_TITLE:
                    // Reuses the single header view instead of inflating one, so only one title
                    // row may exist.
                    holder = AdapterViewHolder.create(headerView,viewType);
                    break;
                case TYPE_DIVIDER:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_divider,parent,false),viewType);
                    break;
                case TYPE_EMPTY:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_edit_empty,parent,false),viewType);
                    break;
                case TYPE_COMMENT:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment_share,parent,false),viewType);
                    break;
                case TYPE_MORE:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_more,parent,false),viewType);
                    break;
                case TYPE_SELECT:
                    holder = AdapterViewHolder.create(getLayoutInflater().inflate(R.layout.item_invitation_comment_share_select,parent,false),viewType);
                    break;
            }
            return holder;
        }

        public void bindHolder(AdapterViewHolder holder, int position) {
            switch (holder.viewType){
                case TYPE_TITLE:
                    // Falls back to placeholder bride and groom names when the invitation is
                    // missing or either name is empty.
                    holder.setText(R.id.tv_title, invitation == null || TextUtils.isEmpty(invitation.getBride()) || TextUtils.isEmpty(invitation.getBridegroom())?
                                    String.format("%s & %s","新娘","新郎"):
                                    String.format("%s & %s",invitation.getBride(),invitation.getBridegroom()));
                    holder.getView(R.id.iv_change_cover).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PickPhotoActivity.startPickSingle(InvitationCommentShareEditActvitity.this, true, REQUEST_PICK_COVER);
                        }
                    });
                    break;
                case TYPE_COMMENT:
                    // Comment rows start after the title and divider, hence position - 2; with 3
                    // selected, positions 2 to 4 map to indices 0 to 2.
                    MiniWechatInvitationComment comment = selectedComments.get(position - 2);
                    holder.getDraweeView(R.id.iv_avatar).loadUrl(comment.getHeadImgUrl());
                    holder.getTextView(R.id.tv_name).setText(comment.getNickName());
                    holder.getTextView(R.id.tv_content).setText(comment.getContent());
                    break;
                case TYPE_MORE:
                    // The count shown is the number of comments left out of the selection.
                    holder.getTextView(R.id.tv_more).setText(String.format("还有%d条祝福",comments.size() - selectedComments.size()));
                    break;
                case TYPE_SELECT:
                    holder.getView(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes both the full list and the current selection; the answer
                            // arrives in onActivityResult under REQUEST_SELECT.
                            InvitationCommentShareSelectActivity.start(InvitationCommentShareEditActvitity.this,comments,selectedComments,REQUEST_SELECT);
                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last-row check comes before the content check, so position count-1 is never a
            // comment row.
            if(position == 0)
                return TYPE_TITLE;
            else if(position == 1)
                return TYPE_DIVIDER;
            else if(position == getItemCount() - 1)
                return saved ? TYPE_MORE : TYPE_SELECT;
            else
                return selectedComments.isEmpty() ? TYPE_EMPTY : TYPE_COMMENT;
        }

        @Override
        public int getItemCount() {
            // With no selection the list has 5 rows, which puts empty placeholders at positions 2
            // and 3. Otherwise the count is the selection plus title, divider and last row, so 3
            // selected gives 6.
            return selectedComments.isEmpty() ? 5 : selectedComments.size() + 3;
        }
    }
}
