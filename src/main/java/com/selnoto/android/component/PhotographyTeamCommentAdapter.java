/*
 * Shows a team's reviews as a rating summary row followed by one row per comment, so row p reads
 * comments.get(p - 1) and an empty comment list shows no rows. Two things are remembered per row
 * position across rebinding. expandStates holds whether the comment text fits, is collapsed to
 * three lines or is expanded. likedPositions holds whether the comment was liked here. Comment
 * text is measured once, just before its first draw, to decide whether the toggle is needed. A
 * like tap sends the comment id to the server, and a thumbnail tap opens that comment's image
 * detail screen.
 */
package com.selnoto.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.photography.PhotographyTeamCommentImageDetailActivity;
import com.selnoto.android.util.ImageUtil;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTeamComment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotographyTeamCommentAdapter extends RecyclerView.Adapter {
    /**
     * View types. Only position 0 is TYPE_RATING.
     */
    private final int TYPE_RATING = 0;
    private final int TYPE_COMMENT = 1;

    /**
     * Values stored in expandStates. FULL means the text fits in three lines and no toggle is
     * shown. COLLAPSED and EXPANDED are the two sides of the toggle for longer text.
     */
    private final int STATE_FULL = 1;               //完整展开
    private final int STATE_COLLAPSED = 2;          //折叠
    private final int STATE_EXPANDED = 3;           //展开

    private Context context;
    private MiniPhotoTeam team;
    private List<MiniPhotoTeamComment> comments;            //评论list集合
    /**
     * Keyed by adapter position. A missing key means that comment has not been measured yet.
     */
    private SparseArray<Integer> expandStates;
    /**
     * Adapter positions liked while this adapter is alive. A position is added as soon as the like
     * is tapped, before the server replies.
     */
    private List<Integer> likedPositions;                   //点过赞的评论

    public PhotographyTeamCommentAdapter(Context context, MiniPhotoTeam team, List<MiniPhotoTeamComment> comments) {
        this.context = context;
        this.team = team;
        this.comments = comments;
        expandStates = new SparseArray<>();
        likedPositions = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the two types from getItemViewType are created. Any other type yields null.
        switch (viewType) {
            case TYPE_RATING:
                return new RatingViewHolder(getInflater().inflate(R.layout.common_comment_rating, parent, false));
            case TYPE_COMMENT:
                return new CommentViewHolder(getInflater().inflate(R.layout.common_comment_item, parent, false));
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RatingViewHolder) {
            RatingViewHolder ratingHolder = (RatingViewHolder) holder;

            // Builds text such as "4.5 分". The last character gets a 14dp size span, and the
            // colour span stops two characters from the end, so it colours the number but not the
            // space or the unit.
            SpannableString averageScore = new SpannableString(team.getTotalGrade() + " 分");
            averageScore.setSpan(new AbsoluteSizeSpan(14, true), averageScore.length() - 1, averageScore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            averageScore.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), 0, averageScore.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ratingHolder.averageScoreView.setText(averageScore);

            // The bands overlap at their edges and are checked in order, so the later band wins.
            // For example, 1.55 passes both the first and second tests and ends with the second
            // label, while 2.55 ends with the third. A total of 0 or less, or above 5, matches
            // none and leaves the text unchanged.
            double total = team.getTotalGrade();
            if (total > 0 && total < 1.6) {
                ratingHolder.averageWordsView.setText("很糟糕");
            }
            if (total > 1.5 && total < 2.6) {
                ratingHolder.averageWordsView.setText("挺一般");
            }
            if (total > 2.5 && total < 3.6) {
                ratingHolder.averageWordsView.setText("还不错");
            }
            if (total > 3.5 && total < 4.6) {
                ratingHolder.averageWordsView.setText("非常棒");
            }
            if (total > 4.5 && total <= 5) {
                ratingHolder.averageWordsView.setText("棒极了");
            }

            // Each bar shows its grade out of 5 as a percentage truncated to int, so 4.5 gives 90.
            ratingHolder.photographyScoreView.setText("摄影 " + team.getPhotoGrade());
            ratingHolder.firstBar.setProgress((int) (team.getPhotoGrade() / 5.0 * 100.0));

            ratingHolder.styleScoreView.setText("造型 " + team.getModelGrade());
            ratingHolder.secondBar.setProgress((int) (team.getModelGrade() / 5.0 * 100.0));

            ratingHolder.serviceScoreView.setText("服务 " + team.getServiceGrade());
            ratingHolder.thirdBar.setProgress((int) (team.getServiceGrade() / 5.0 * 100.0));
        } else if (holder instanceof CommentViewHolder) {
            final CommentViewHolder commentHolder = (CommentViewHolder) holder;
            // Position 0 is the rating row, so comments start at index position - 1.
            final MiniPhotoTeamComment comment = comments.get(position - 1);

            // The head image URL gets a fixed query suffix appended. It is then loaded with a
            // placeholder, a cross-fade and a circular crop.
            GlideApp.with(context).load(comment.getMiniCustomer().getHeadImageFileName() + "?imageView2/1/w/50/h/50").placeholder(R.drawable.bg_oval_round).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).apply(com.bumptech.glide.request.RequestOptions.circleCropTransform()).into(commentHolder.avatarView);
            commentHolder.nameView.setText(comment.getShowName());

            // The last character, the unit, is drawn at 12dp.
            SpannableString score = new SpannableString(comment.getTotalGrade() + " 分");
            score.setSpan(new AbsoluteSizeSpan(12, true), score.length() - 1, score.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            commentHolder.scoreView.setText(score);

            // A stored state restores the earlier layout without measuring again. -1 means the row
            // has never been measured.
            int expandState = expandStates.get(position, -1);
            if (expandState != -1) {
                switch (expandState) {
                    case STATE_FULL:
                        commentHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                        commentHolder.contentView.setText(comment.getContent());
                        commentHolder.spreadView.setVisibility(View.GONE);
                        break;
                    case STATE_COLLAPSED:           //折叠
                        commentHolder.contentView.setMaxLines(3);
                        commentHolder.contentView.setText(comment.getContent());
                        commentHolder.spreadView.setVisibility(View.VISIBLE);
                        commentHolder.spreadView.setText("展开");
                        break;
                    case STATE_EXPANDED:            //展开
                        commentHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                        commentHolder.contentView.setText(comment.getContent());
                        commentHolder.spreadView.setVisibility(View.VISIBLE);
                        commentHolder.spreadView.setText("收起");
                        break;
                }
            } else {
                commentHolder.contentView.setMaxLines(Integer.MAX_VALUE);   //先全部展示，绘制前再和3行比较
                commentHolder.contentView.setText(comment.getContent());
                // Measures once, just before the next draw, and the listener removes itself first
                // so it runs only a single time. If the text takes more than three lines, it
                // records COLLAPSED and shows the toggle with an end ellipsis. Otherwise it
                // records FULL and hides the toggle. Returning true lets the draw go ahead with
                // the new line limit. The state is stored under the position captured when the row
                // was bound.
                commentHolder.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        commentHolder.contentView.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (commentHolder.contentView.getLineCount() > 3) {
                            expandStates.put(position, STATE_COLLAPSED);        //折叠
                            commentHolder.spreadView.setVisibility(View.VISIBLE);
                            commentHolder.spreadView.setText("展开");
                            commentHolder.contentView.setMaxLines(3);
                            commentHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            expandStates.put(position, STATE_FULL);// 完整展开
                            commentHolder.spreadView.setVisibility(View.GONE);
                        }

                        return true;
                    }
                });
            }
            // The toggle flips only between EXPANDED and COLLAPSED. FULL rows keep the toggle
            // hidden.
            commentHolder.spreadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandStates.get(position) == STATE_EXPANDED) {
                        commentHolder.contentView.setMaxLines(3);
                        commentHolder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                        commentHolder.spreadView.setText("展开");
                        expandStates.put(position, STATE_COLLAPSED);
                    } else if (expandStates.get(position) == STATE_COLLAPSED) {
                        commentHolder.contentView.setMaxLines(Integer.MAX_VALUE);
                        commentHolder.spreadView.setText("收起");
                        expandStates.put(position, STATE_EXPANDED);
                    }
                }
            });
            // The five thumbnail views in order, so image i of the comment is shown in images[i].
            final ImageView[] images = {commentHolder.image1, commentHolder.image2, commentHolder.image3, commentHolder.image4, commentHolder.image5};
            // A comment with no images hides both the image strip and the count.
            if (comment.getImages() == null || comment.getImages().size() == 0) {
                commentHolder.imageGroup.setVisibility(View.GONE);
                commentHolder.imageCountView.setVisibility(View.GONE);
            } else {
                commentHolder.imageGroup.setVisibility(View.VISIBLE);
                commentHolder.imageCountView.setVisibility(View.VISIBLE);
                int imageSize = comment.getImages().size();
                commentHolder.imageCountView.setText(imageSize + "");
                // An image with a null URL hides its slot. Tapping an image opens the detail
                // screen with the whole comment and the tapped index.
                for (int i = 0; i < imageSize; i++) {
                    if (comment.getImages().get(i).getUrl() != null) {
                        images[i].setVisibility(View.VISIBLE);
                        String imageUrl = ImageUtil.appThumbUrl(comment.getImages().get(i).getUrl());
                        GlideApp.with(context).load(imageUrl).placeholder(R.drawable.image_hold).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(images[i]);
                        final int imageIndex = i;
                        images[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PhotographyTeamCommentImageDetailActivity.class);
                                intent.putExtra("photoTeamComment", comment);
                                intent.putExtra("position", imageIndex);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        images[i].setVisibility(View.GONE);
                    }
                    // Stops after index 4, so at most five images are bound and images[i] stays
                    // within the five-element array.
                    if (i > 3) break;
                }

                //不超过5张时隐藏数量和多余的图片控件
                if (imageSize <= 5) {
                    commentHolder.imageCountView.setVisibility(View.GONE);
                    for (int i = imageSize; i < 5; i++) {
                        images[i].setVisibility(View.GONE);
                    }
                }
            }
            // Formats the creation time as year-month-day, with no leading zeros on the month or
            // day.
            DateFormat dataFormat = new SimpleDateFormat("yyyy-M-d");
            commentHolder.dateView.setText(dataFormat.format(comment.getCreateTime()));
            commentHolder.upCountView.setText(comment.getUpCount() + "");

            Drawable upDrawable;
            // A position already liked here shows the pink icon and ignores taps. Otherwise the
            // grey icon is shown and a tap starts the like request.
            if (likedPositions.contains(position)) {
                upDrawable = context.getResources().getDrawable(R.drawable.icon_up_pink);
                commentHolder.upCountView.setClickable(false);
            } else {
                upDrawable = context.getResources().getDrawable(R.drawable.icon_up_gray);
                commentHolder.upCountView.setClickable(true);
                commentHolder.upCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recorded before the request, so a later rebind shows the row as liked
                        // whatever the server replies.
                        likedPositions.add(position);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("id", String.valueOf(comment.getId()));
                        HttpClient.getInstance().request(ApiUrls.photoTeamCommentAddUpCountUrl, params, new JsonCallback<Integer>(Integer.class) {
                            @Override
                            public void onSuccess(Integer result) {
                                // A non-zero reply increments the local count. A zero reply shows
                                // a toast saying the comment was already liked.
                                if (result != 0) {
                                    comment.setUpCount(comment.getUpCount() + 1);
                                } else {
                                    CustomToast.makeText(context, "你已经点过赞了",
                                            Toast.LENGTH_SHORT).show();
                                }
                                // Updates the view only if the holder still shows the same
                                // position, because the holder may have been recycled for another
                                // row while the request was pending.
                                if (commentHolder.getAdapterPosition() == position) {
                                    commentHolder.upCountView.setText(comment.getUpCount() + "");
                                    Drawable upDrawable = context.getResources().getDrawable(R.drawable.icon_up_pink);
                                    // setCompoundDrawables draws with the drawable's own bounds,
                                    // so they are set to its minimum size first.
                                    upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                                    commentHolder.upCountView.setCompoundDrawables(upDrawable, null, null, null);
                                }
                            }
                        });
                    }
                });
            }
            // Same bounds step as in the reply handler. Without it the icon would be drawn with
            // empty bounds.
            upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
            commentHolder.upCountView.setCompoundDrawables(upDrawable, null, null, null);
        }
    }

    /**
     * With 0 comments there are 0 rows, and n comments give n + 1 rows.
     */
    @Override
    public int getItemCount() {
        //评分头部占第一项
        return comments.isEmpty() ? 0 : comments.size() + 1;
    }

    private LayoutInflater getInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the rating row.
        if (position == 0) return TYPE_RATING;
        return TYPE_COMMENT;
    }

    /**
     * Holds the rating row's views, looked up once when the holder is created.
     */
    private class RatingViewHolder extends RecyclerView.ViewHolder {
        private TextView averageScoreView;
        private TextView averageWordsView;
        private TextView photographyScoreView;
        private TextView styleScoreView;
        private TextView serviceScoreView;

        private ProgressBar firstBar;
        private ProgressBar secondBar;
        private ProgressBar thirdBar;

        public RatingViewHolder(View itemView) {
            super(itemView);
            averageScoreView = (TextView) itemView.findViewById(R.id.rating_average_score);
            averageWordsView = (TextView) itemView.findViewById(R.id.rating_average_words);
            photographyScoreView = (TextView) itemView.findViewById(R.id.rating_photography_score);
            styleScoreView = (TextView) itemView.findViewById(R.id.rating_style_score);
            serviceScoreView = (TextView) itemView.findViewById(R.id.rating_service_score);
            firstBar = (ProgressBar) itemView.findViewById(R.id.rating_first_bar);
            secondBar = (ProgressBar) itemView.findViewById(R.id.rating_second_bar);
            thirdBar = (ProgressBar) itemView.findViewById(R.id.rating_third_bar);
        }
    }

    /**
     * Holds a comment row's views, looked up once per holder and reused when it is rebound to
     * another comment.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder {
        int index;
        ImageView avatarView;
        TextView nameView;
        TextView scoreView;
        TextView contentView;
        TextView spreadView;
        TextView imageCountView;
        TextView dateView;
        TextView upCountView;
        LinearLayout imageGroup;

        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.common_comment_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.common_comment_user_name);
            scoreView = (TextView) itemView.findViewById(R.id.common_comment_user_score);
            contentView = (TextView) itemView.findViewById(R.id.common_comment_content);
            spreadView = (TextView) itemView.findViewById(R.id.common_comment_spread);
            imageCountView = (TextView) itemView.findViewById(R.id.common_comment_image_counts);
            dateView = (TextView) itemView.findViewById(R.id.common_comment_date);
            upCountView = (TextView) itemView.findViewById(R.id.common_comment_up);
            imageGroup = (LinearLayout) itemView.findViewById(R.id.common_comment_image_group);

            image1 = (ImageView) itemView.findViewById(R.id.common_comment_image_1);
            image2 = (ImageView) itemView.findViewById(R.id.common_comment_image_2);
            image3 = (ImageView) itemView.findViewById(R.id.common_comment_image_3);
            image4 = (ImageView) itemView.findViewById(R.id.common_comment_image_4);
            image5 = (ImageView) itemView.findViewById(R.id.common_comment_image_5);
        }
    }
}
