/*
 * Shows the customer reviews of one photography team, reached with a serialized team in the
 * "photoTeam" extra. onCreate reads that team, builds an empty list, then requests its comments
 * from the server; on failure the screen closes, and on success the list is refilled and redrawn.
 * The adapter puts a rating summary built from the team's grades at position 0 and one review row
 * per comment after it. Rows keep two pieces of per-position state across rebinds: whether the
 * review text is collapsed or expanded, and whether the user has already liked that row in this
 * session.
 */
package com.selnoto.android.activity.photography;

import com.selnoto.android.ui.photography.PhotographyTeamCommentImageDetailActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.dalnelix.lib.util.ToastUtils;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.component.JsonCallback;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PhotographyTeamCommentActivity extends BaseActivity {

    /**
     * Backing data for the adapter. Row n in the list maps to comments.get(n - 1) because the
     * header takes row 0.
     */
    private List<MiniPhotoTeamComment> comments;
    /**
     * Must be set in onCreate before loadComments, which reads its id, and before the header
     * binds, which reads its grades.
     */
    private MiniPhotoTeam photoTeam;
    private RecyclerView commentList;
    /**
     * Adapter positions the user has tapped like on while this screen is open. These rows show the
     * pink icon and no longer take clicks.
     */
    List<Integer> likedPositions;

    // Expand state of each comment's text, keyed by adapter position
    private SparseArray<Integer> expandStates;

    /**
     * Values stored in expandStates. A missing entry, read back as -1, means the text has not yet
     * been measured.
     */
    private final int stateNoExpand = 1;
    private final int stateCollapsed = 2;
    private final int stateExpanded = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_comment);

        // getExtras() is dereferenced directly, so the launching intent has to carry this extra.
        this.photoTeam = (MiniPhotoTeam) this.getIntent().getExtras().getSerializable("photoTeam");
        setTitle("用户评价");
        initViews();
        loadComments();
    }

    private void initViews() {

        this.expandStates = new SparseArray<>();
        this.comments = new ArrayList<>();
        this.likedPositions = new ArrayList<>();
        this.commentList = (RecyclerView) this.findViewById(R.id.team_comment_list);
        this.commentList.setLayoutManager(new LinearLayoutManager(this));
        this.commentList.setItemAnimator(new DefaultItemAnimator());
        this.commentList.setAdapter(new CommentListAdapter());
    }

    private void loadComments() {
        showProgress();
        RequestParams params = new RequestParams();
        // The team id is the only request parameter, so the server returns the comments for this
        // team alone.
        params.put("teamId", this.photoTeam.getId());
        ApiClient.request("/photoTeamComment/list", params, new ListCallback<MiniPhotoTeamComment>(MiniPhotoTeamComment.class) {
            @Override
            public void onFailure() {
                // A failed load closes the screen rather than showing an empty list.
                PhotographyTeamCommentActivity.this.finish();
            }

            @Override
            public void onSuccess(List<MiniPhotoTeamComment> list) {
                for (MiniPhotoTeamComment comment : list) {
                    // Appends a resize query to each avatar file name so the avatar loads as a 50
                    // by 50 image.
                    comment.getMiniCustomer().setHeadImageFileName(comment.getMiniCustomer().getHeadImageFileName() + "?imageView2/1/w/50/h/50");
                }
                // The list is cleared and refilled in place because the adapter reads this same
                // list object, and notifyDataSetChanged then rebinds every row.
                PhotographyTeamCommentActivity.this.comments.clear();
                PhotographyTeamCommentActivity.this.comments.addAll(list);
                PhotographyTeamCommentActivity.this.commentList.getAdapter().notifyDataSetChanged();
                hideProgress();
            }
        });
    }

    /**
     * Supplies two view types, chosen by position. Each comment row's state is kept in the
     * activity's expandStates and likedPositions, keyed by adapter position.
     */
    class CommentListAdapter extends RecyclerView.Adapter {

        private final int viewTypeRating = 0;

        private final int viewTypeComment = 1;

        // The rating header occupies position 0, comments follow
        @Override
        public int getItemCount() {
            // An empty list gives 0 items, so the rating header appears only after at least one
            // comment loads. For example, 3 comments give 4 rows.
            return comments.isEmpty() ? 0 : comments.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? viewTypeRating : viewTypeComment;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case viewTypeRating:
                    holder = new RatingViewHolder(getLayoutInflater().inflate(R.layout.common_comment_rating, parent, false));
                    break;
                case viewTypeComment:
                    holder = new CommentViewHolder(getLayoutInflater().inflate(R.layout.common_comment_item, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof RatingViewHolder) {
                RatingViewHolder ratingHolder = (RatingViewHolder) holder;
                // For a grade of 4.5 the text is "4.5 分", which has length 5. The size span covers
                // index 4, the unit character, and the colour span covers indices 0 to 3, the
                // digits only, leaving out the space and the unit.
                SpannableString text = new SpannableString(photoTeam.getTotalGrade() + " 分");
                text.setSpan(new AbsoluteSizeSpan(14, true), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_color)), 0, text.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ratingHolder.averageScoreText.setText(text);
                double score = photoTeam.getTotalGrade();
                // The ranges overlap, and the checks run in order, so a later match overwrites an
                // earlier one. For example, 1.55 first gets the lowest label and then the second
                // one. A score of 0 or below, or above 5, matches no range and leaves the label
                // unchanged.
                if (0 < score && score < 1.6)
                    ratingHolder.averageWordsText.setText("很糟糕");
                if (1.5 < score && score < 2.6)
                    ratingHolder.averageWordsText.setText("挺一般");
                if (2.5 < score && score < 3.6)
                    ratingHolder.averageWordsText.setText("还不错");
                if (3.5 < score && score < 4.6)
                    ratingHolder.averageWordsText.setText("非常棒");
                if (4.5 < score && score <= 5)
                    ratingHolder.averageWordsText.setText("棒极了");
                ratingHolder.photographyScoreText.setText("摄影 " + photoTeam.getPhotoGrade());
                // Each sub-grade on the 0–5 scale is mapped to a 0–100 bar value. For example, 4.2
                // / 5.0 * 100 = 84, truncated by the int cast.
                ratingHolder.photographyBar.setProgress((int) (photoTeam.getPhotoGrade() / 5.0 * 100));
                ratingHolder.styleScoreText.setText("造型 " + photoTeam.getModelGrade());
                ratingHolder.styleBar.setProgress((int) (photoTeam.getModelGrade() / 5.0 * 100));
                ratingHolder.serviceScoreText.setText("服务 " + photoTeam.getServiceGrade());
                ratingHolder.serviceBar.setProgress((int) (photoTeam.getServiceGrade() / 5.0 * 100));

            } else if (holder instanceof CommentViewHolder) {
                final CommentViewHolder commentHolder = (CommentViewHolder) holder;
                // Subtracts 1 to skip the header row.
                final MiniPhotoTeamComment comment = comments.get(position - 1);
                commentHolder.avatar.setCustomerAvatar(comment.getMiniCustomer());
                commentHolder.userName.setText(comment.getShowName());
                SpannableString text = new SpannableString(comment.getTotalGrade() + " 分");
                text.setSpan(new AbsoluteSizeSpan(12, true), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                commentHolder.scoreText.setText(text);
                // expandStates remembers the measured result per position, so a recycled row is
                // set straight to its known state instead of being measured again.
                int expandState = expandStates.get(position, -1);
                if (expandState != -1) {
                    switch (expandState) {
                        case stateNoExpand:
                            commentHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                            commentHolder.contentText.setText(comment.getContent());
                            commentHolder.expandButton.setVisibility(View.GONE);
                            break;
                        case stateCollapsed:
                            commentHolder.contentText.setMaxLines(3);
                            commentHolder.contentText.setText(comment.getContent());
                            commentHolder.expandButton.setVisibility(View.VISIBLE);
                            commentHolder.expandButton.setText("展开");
                            break;
                        case stateExpanded:
                            commentHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                            commentHolder.contentText.setText(comment.getContent());
                            commentHolder.expandButton.setVisibility(View.VISIBLE);
                            commentHolder.expandButton.setText("收起");
                            break;
                    }
                } else {
                    // The first bind shows the text with no line limit, so that the pre-draw pass
                    // can count its real number of lines.
                    commentHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                    commentHolder.contentText.setText(comment.getContent());
                    // Measure the full text once laid out to decide whether it needs collapsing
                    commentHolder.contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first, so the measurement runs once per
                            // bind and not on every frame.
                            commentHolder.contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Text longer than three lines is cut to three with an end ellipsis
                            // and gets the expand button. Shorter text is marked as never needing
                            // one.
                            if (commentHolder.contentText.getLineCount() > 3) {
                                expandStates.put(position, stateCollapsed);
                                commentHolder.expandButton.setVisibility(View.VISIBLE);
                                commentHolder.expandButton.setText("展开");
                                commentHolder.contentText.setMaxLines(3);
                                commentHolder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                            } else {
                                expandStates.put(position, stateNoExpand);
                                commentHolder.expandButton.setVisibility(View.GONE);
                            }
                            // Returning true lets this frame draw with the new line limit already
                            // applied.
                            return true;
                        }
                    });
                }
                // The button only shows for collapsed or expanded rows, and each click flips
                // between those two states.
                commentHolder.expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (expandStates.get(position) == stateExpanded) {
                            commentHolder.contentText.setMaxLines(3);
                            commentHolder.contentText.setEllipsize(TextUtils.TruncateAt.END);
                            commentHolder.expandButton.setText("展开");
                            expandStates.put(position, stateCollapsed);
                            // Scrolls back to the row after collapsing, since shrinking an
                            // expanded row can move its top out of view.
                            commentList.scrollToPosition(position);
                        } else if (expandStates.get(position) == stateCollapsed) {
                            commentHolder.contentText.setMaxLines(Integer.MAX_VALUE);
                            commentHolder.expandButton.setText("收起");
                            expandStates.put(position, stateExpanded);
                        }
                    }
                });
                // There are five fixed thumbnail slots. The loop fills at most five of them, and
                // any comment image at index 5 or higher is only counted.
                NetworkDraweeView[] imageViews = new NetworkDraweeView[]{commentHolder.image1, commentHolder.image2, commentHolder.image3, commentHolder.image4, commentHolder.image5};
                if (comment.getImages() == null || comment.getImages().size() == 0) {
                    commentHolder.imageGroup.setVisibility(View.GONE);
                    commentHolder.imageCountText.setVisibility(View.GONE);
                } else {
                    commentHolder.imageGroup.setVisibility(View.VISIBLE);
                    commentHolder.imageCountText.setVisibility(View.VISIBLE);
                    int imageCount = comment.getImages().size();
                    commentHolder.imageCountText.setText(imageCount + "");
                    // A null image URL hides its slot instead of loading it.
                    for (int i = 0; i < imageCount; i++) {
                        if (comment.getImages().get(i).getUrl() != null) {
                            imageViews[i].setVisibility(View.VISIBLE);
                            imageViews[i].setImageUrl(comment.getImages().get(i).getUrl());
                            // The index is copied into a final local so the click handler can pass
                            // the tapped image's index to the detail screen.
                            final int index = i;
                            imageViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(PhotographyTeamCommentActivity.this, PhotographyTeamCommentImageDetailActivity.class);
                                    intent.putExtra("photoTeamComment", comment);
                                    intent.putExtra("position", index);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            imageViews[i].setVisibility(View.GONE);
                        }
                        // At most five thumbnails are shown
                        if (i > 3)
                            break;
                    }
                    // The count label stays visible only when there are more than five images. For
                    // example, 7 images show five thumbnails and "7", while 2 images hide the
                    // label and slots 3 to 5.
                    if (imageCount <= 5) {
                        commentHolder.imageCountText.setVisibility(View.GONE);
                        for (int i = imageCount; i < 5; i++) {
                            imageViews[i].setVisibility(View.GONE);
                        }
                    }
                }
                // The pattern writes months and days without leading zeros.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
                commentHolder.dateText.setText(format.format(comment.getCreateTime()));
                commentHolder.upCountText.setText(comment.getUpCount() + "");

                Drawable drawable;
                if (likedPositions.contains(position)) {
                    drawable = getResources().getDrawable(R.drawable.icon_up_pink);
                    commentHolder.upCountText.setClickable(false);
                } else {
                    drawable = getResources().getDrawable(R.drawable.icon_up_gray);
                    commentHolder.upCountText.setClickable(true);
                    commentHolder.upCountText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is recorded before the request is sent, so the row
                            // shows as liked on its next bind even if the request fails.
                            likedPositions.add(position);
                            RequestParams params = new RequestParams();
                            params.put("id", comment.getId());
                            ApiClient.request("/photoTeamComment/addUpCount", params, new JsonCallback(Integer.class) {
                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    onUpCountResult((Integer) o);
                                }

                                // A result of 0 means this user has already liked the comment
                                public void onUpCountResult(Integer result) {
                                    // A non-zero result increments the local count. A zero result
                                    // only shows a toast, and the row still switches to the pink
                                    // icon.
                                    if (result != 0) {
                                        comment.setUpCount(comment.getUpCount() + 1);
                                    } else {
                                        ToastUtils.makeText(PhotographyTeamCommentActivity.this, "你已经点过赞了", Toast.LENGTH_SHORT).show();
                                    }
                                    // The holder may have been recycled to another row while the
                                    // request was pending. In that case this row's views are left
                                    // alone and update on the row's next bind.
                                    if (commentHolder.getAdapterPosition() == position) {
                                        commentHolder.upCountText.setText(comment.getUpCount() + "");
                                        Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pink);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        commentHolder.upCountText.setCompoundDrawables(drawable, null, null, null);
                                    }
                                }
                            });
                        }
                    });
                }
                // setCompoundDrawables needs explicit bounds, which here are the drawable's
                // intrinsic minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                commentHolder.upCountText.setCompoundDrawables(drawable, null, null, null);
            }
        }

        /**
         * Holds the views of one review row. The image slots image1 to image5 are always used
         * together, through the array built in onBindViewHolder.
         */
        class CommentViewHolder extends RecyclerView.ViewHolder {

            int position;
            AvatarImageView avatar;
            TextView userName;
            TextView scoreText;
            TextView contentText;
            TextView expandButton;
            TextView imageCountText;
            TextView dateText;
            TextView upCountText;
            LinearLayout imageGroup;
            NetworkDraweeView image1, image2, image3, image4, image5;

            public CommentViewHolder(View itemView) {
                super(itemView);
                avatar = (AvatarImageView) itemView.findViewById(R.id.common_comment_user_avatar);
                userName = (TextView) itemView.findViewById(R.id.common_comment_user_name);
                scoreText = (TextView) itemView.findViewById(R.id.common_comment_user_score);
                contentText = (TextView) itemView.findViewById(R.id.common_comment_content);
                expandButton = (TextView) itemView.findViewById(R.id.common_comment_spread);
                imageCountText = (TextView) itemView.findViewById(R.id.common_comment_image_counts);
                dateText = (TextView) itemView.findViewById(R.id.common_comment_date);
                upCountText = (TextView) itemView.findViewById(R.id.common_comment_up);
                imageGroup = (LinearLayout) itemView.findViewById(R.id.common_comment_image_group);
                image1 = (NetworkDraweeView) itemView.findViewById(R.id.common_comment_image_1);
                image2 = (NetworkDraweeView) itemView.findViewById(R.id.common_comment_image_2);
                image3 = (NetworkDraweeView) itemView.findViewById(R.id.common_comment_image_3);
                image4 = (NetworkDraweeView) itemView.findViewById(R.id.common_comment_image_4);
                image5 = (NetworkDraweeView) itemView.findViewById(R.id.common_comment_image_5);
            }
        }

        /**
         * Holds the header views: the overall score with its label, and one text and bar pair each
         * for the photography, styling and service grades.
         */
        private class RatingViewHolder extends RecyclerView.ViewHolder {

            private TextView averageScoreText;
            private TextView averageWordsText;
            private TextView photographyScoreText;
            private TextView styleScoreText;
            private TextView serviceScoreText;
            private ProgressBar photographyBar;
            private ProgressBar styleBar;
            private ProgressBar serviceBar;

            public RatingViewHolder(View itemView) {
                super(itemView);
                averageScoreText = (TextView) itemView.findViewById(R.id.rating_average_score);
                averageWordsText = (TextView) itemView.findViewById(R.id.rating_average_words);
                photographyScoreText = (TextView) itemView.findViewById(R.id.rating_photography_score);
                styleScoreText = (TextView) itemView.findViewById(R.id.rating_style_score);
                serviceScoreText = (TextView) itemView.findViewById(R.id.rating_service_score);
                photographyBar = (ProgressBar) itemView.findViewById(R.id.rating_first_bar);
                styleBar = (ProgressBar) itemView.findViewById(R.id.rating_second_bar);
                serviceBar = (ProgressBar) itemView.findViewById(R.id.rating_third_bar);
            }

        }

    }

    /**
     * Computes the full text height as the top of the line after the last one plus the compound
     * top and bottom padding. getLayout() is null until the view has been laid out, so this can
     * only be called after layout.
     */
    private int measureTextHeight(TextView textView) {
        return textView.getLayout().getLineTop(textView.getLineCount()) + (textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom());
    }

}
