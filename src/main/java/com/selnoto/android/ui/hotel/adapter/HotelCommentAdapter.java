/*
 * Feeds a RecyclerView of hotel reviews: position 0 is a rating summary built from a MiniHotel,
 * and the later positions each show one MiniHotelComment. addComments keeps two parallel lists,
 * comments and upClicked, index-aligned, with an empty placeholder comment at index 0 standing in
 * for the header. getItemViewType routes position 0 to HeaderViewHolder, which fills itself once
 * in its constructor. Other positions go to CommentViewHolder, filled in onBindViewHolder with
 * avatar, score, collapsible text, up to five images and a like button. A like is sent through
 * HttpClient and recorded in upClicked, so a rebound row keeps its liked state.
 */
package com.selnoto.android.ui.hotel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalnelix.lib.random.CustomToast;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.JsonCallback;
import com.selnoto.android.ui.glide.GlideApp;
import com.selnoto.android.ui.hotel.HotelCommentImageDetailActivity;
import com.selnoto.common.mini.domain.MiniHotel;
import com.selnoto.common.mini.domain.MiniHotelComment;

import okhttp3.Call;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class HotelCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    private MiniHotel hotel;
    /**
     * Shared with the caller and changed in place; whenever it is non-empty, index 0 is an empty
     * placeholder for the header.
     */
    private List<MiniHotelComment> comments;
    /**
     * One flag per entry of comments at the same index, true once a like for that row has been
     * sent; index 0 belongs to the header placeholder.
     */
    private List<Boolean> upClicked;

    public HotelCommentAdapter(Context context, List<MiniHotelComment> comments, List<Boolean> upClicked, MiniHotel hotel) {
        this.context = context;
        this.comments = comments;
        this.upClicked = upClicked;
        this.hotel = hotel;
    }

    /**
     * Appends a page of comments, or replaces everything when clear is true; no notify call is
     * made here, so the caller has to refresh the adapter.
     */
    public void addComments(List<MiniHotelComment> newComments, boolean clear) {
        if (clear) {
            comments.clear();
            upClicked.clear();
        }
        for (int i = 0; i < newComments.size(); i++) {
            upClicked.add(false);
        }
        // Position 0 holds an empty placeholder item for the rating header
        if (comments.isEmpty() && newComments.size() != 0) {
            // Inserted at the front because the new comments' flags were already appended: with an
            // empty list and 3 new comments, upClicked ends as 4 falses and comments as
            // placeholder plus 3. An empty page on an empty list adds nothing, so no header row
            // appears.
            upClicked.add(0, false);
            comments.add(new MiniHotelComment());
        }
        comments.addAll(newComments);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header is inflated against the parent without attaching, while the item layout is
        // inflated with no parent at all.
        if (viewType == TYPE_HEADER) {
            final View view = LayoutInflater.from(context).inflate(R.layout.common_comment_rating, parent, false);
            return new HeaderViewHolder(context, view, hotel);
        } else {
            final View view = LayoutInflater.from(context).inflate(R.layout.common_comment_item, null);
            return new CommentViewHolder(view);
        }
    }

    /**
     * 下面都是对头部的操作。。。。。
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rating_average_score) TextView averageScore;
        @BindView(R.id.rating_average_words) TextView averageWords;
        @BindView(R.id.rating_photography_score) TextView photographyScore;
        @BindView(R.id.rating_style_score) TextView styleScore;
        @BindView(R.id.rating_service_score) TextView serviceScore;
        @BindView(R.id.rating_first_bar) ProgressBar environmentBar;
        @BindView(R.id.rating_second_bar) ProgressBar foodBar;
        @BindView(R.id.rating_third_bar) ProgressBar serviceBar;
        /**
         * Every header view is filled once here from the adapter's hotel; onBindViewHolder returns
         * early at position 0, so the header is not refreshed on rebind.
         */
        public HeaderViewHolder(Context context, View view, MiniHotel hotel) {
            super(view);
            ButterKnife.bind(this, view);
            /**
             * 总分
             */
            SpannableString spannableString = new SpannableString(hotel.getTotalGrade() + " 分");
            // For text such as "4.5 分" (length 5) only the last character is sized to 14dp, and
            // the color span runs from 0 to length-2, covering "4.5" but not the space or 分.
            spannableString.setSpan(new AbsoluteSizeSpan(14, true), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)), 0, spannableString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            averageScore.setText(spannableString);
            final double totalRating = hotel.getTotalGrade();
            // The ranges overlap at their edges and a later if overrides an earlier one, so 1.55
            // ends as 挺一般 and 4.55 as 棒极了. A grade of 0 or below, or above 5, sets no text at all.
            if (totalRating > 0 && totalRating < 1.6) averageWords.setText("很糟糕");
            if (totalRating > 1.5 && totalRating < 2.6) averageWords.setText("挺一般");
            if (totalRating > 2.5 && totalRating < 3.6) averageWords.setText("还不错");
            if (totalRating > 3.5 && totalRating < 4.6) averageWords.setText("非常棒");
            if (totalRating > 4.5 && totalRating <= 5.0) averageWords.setText("棒极了");
            photographyScore.setText("环境 " + hotel.getEnvironmentGrade());
            // Each 0–5 grade becomes a percentage: 4.2 / 5.0 × 100 = 84; the int cast truncates,
            // so 4.99 gives 99.
            environmentBar.setProgress((int) (hotel.getEnvironmentGrade() / 5.0 * 100.0));
            styleScore.setText("餐饮 " + hotel.getFoodGrade());
            foodBar.setProgress((int) (hotel.getFoodGrade() / 5.0 * 100.0));
            serviceScore.setText("服务 " + hotel.getServiceGrade());
            serviceBar.setProgress((int) (hotel.getServiceGrade() / 5.0 * 100.0));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            return;
        }
        final CommentViewHolder commentHolder = (CommentViewHolder) holder;
        final String headImageFileName = comments.get(position).getHeadImageFileName();
        GlideApp.with(context).load(headImageFileName).placeholder(R.drawable.bg_oval_round).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.circleCropTransform()).into(commentHolder.userAvatar);
        commentHolder.userName.setText(comments.get(position).getShowName());

        /**
         * 用户给的总分数
         */
        SpannableString spannableString = new SpannableString(comments.get(position).getTotalGrade() + " 分");
        // Only the trailing 分 is shrunk to 12dp; unlike the header score, the number gets no color
        // span.
        spannableString.setSpan(new AbsoluteSizeSpan(12, true), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentHolder.userScore.setText(spannableString);
        commentHolder.userContent.setText(comments.get(position).getContent());
        // Four lines are allowed first so that the check after layout can tell whether the text
        // runs past three. The line count is only known after layout, hence post.
        commentHolder.userContent.setMaxLines(4);
        commentHolder.userContent.post(new Runnable() {
            @Override
            public void run() {
                // More than three lines shows the 展开 toggle and folds the text to three with an
                // ellipsis; otherwise the toggle is hidden, which also resets a recycled row.
                if (commentHolder.userContent.getLineCount() > 3) {
                    commentHolder.spreadTV.setVisibility(View.VISIBLE);
                    commentHolder.userContent.setMaxLines(3);
                    commentHolder.userContent.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    commentHolder.spreadTV.setVisibility(View.GONE);
                }
            }
        });
        // 打开或关闭
        commentHolder.spreadTV.setText("展开");
        commentHolder.spreadTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed text has at most three lines, so a count above three means the text is
                // expanded and gets folded back. Otherwise it is unfolded with no line limit.
                if (commentHolder.userContent.getLineCount() > 3) {
                    commentHolder.userContent.setMaxLines(3);
                    commentHolder.userContent.setEllipsize(TextUtils.TruncateAt.END);
                    commentHolder.spreadTV.setText("展开");
                } else {
                    commentHolder.userContent.setMaxLines(Integer.MAX_VALUE);
                    commentHolder.spreadTV.setText("收起");
                }
            }
        });

        /**
         * 评论图片
         */
        final ImageView[] images = new ImageView[5];
        // images[i] shows the comment's i-th image.
        images[0] = commentHolder.imageOne;
        images[1] = commentHolder.imageTwo;
        images[2] = commentHolder.imageThree;
        images[3] = commentHolder.imageFour;
        images[4] = commentHolder.imageFive;
        if (comments.get(position).getImages() == null || comments.get(position).getImages().size() == 0) {
            commentHolder.imageGroup.setVisibility(View.GONE);
            commentHolder.imageCounts.setVisibility(View.GONE);
        } else {
            commentHolder.imageGroup.setVisibility(View.VISIBLE);
            commentHolder.imageCounts.setVisibility(View.VISIBLE);
            final int size = comments.get(position).getImages().size();
            commentHolder.imageCounts.setText("" + size);
            // The break after i reaches 4 limits filling to the first five images. A comment with
            // 8 images fills slots 0–4 and never indexes past the array.
            for (int i = 0; i < size; i++) {
                // A null URL hides its slot instead of loading anything.
                if (comments.get(position).getImages().get(i).getUrl() != null) {
                    GlideApp.with(context).load(comments.get(position).getImages().get(i).getUrl()).placeholder(R.drawable.image_hold).transition(DrawableTransitionOptions.withCrossFade()).into(images[i]);
                    images[i].setVisibility(View.VISIBLE);
                    // Copied to a final local so each listener passes its own slot index.
                    final int imagePosition = i;
                    images[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, HotelCommentImageDetailActivity.class);
                            // The detail activity receives the whole comment plus the index of the
                            // tapped image.
                            intent.putExtra("hotelComment", comments.get(position));
                            intent.putExtra("position", imagePosition);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    images[i].setVisibility(View.GONE);
                }
                if (i > 3) {
                    break;
                }
            }
            // The total-count label stays only when there are more images than slots; 8 images
            // shows "8". With 3 images the label is hidden, and slots 3 and 4 are hidden so a
            // recycled row shows no leftover pictures.
            if (size <= 5) {
                commentHolder.imageCounts.setVisibility(View.GONE);
                for (int i = size; i < 5; i++) {
                    images[i].setVisibility(View.GONE);
                }
            }
        }
        // Month and day are not zero-padded.
        commentHolder.commentDate.setText(new SimpleDateFormat("yyyy-M-d").format(comments.get(position).getCreateTime()));
        commentHolder.commentUp.setText("" + comments.get(position).getUpCount());
        // 点赞
        Drawable drawable;
        // Indexed by adapter position, matching upClicked's layout with the header at 0. A sent
        // like shows the pink icon and turns clicks off; otherwise the row shows the gray icon and
        // gets a listener that sends the like.
        if (upClicked.get(position)) {
            drawable = context.getResources().getDrawable(R.drawable.icon_up_pink);
            commentHolder.commentUp.setClickable(false);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.icon_up_gray);
            commentHolder.commentUp.setClickable(true);
            commentHolder.commentUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the request is made and cleared again if the request
                    // fails, so the like can be retried.
                    upClicked.set(position, true);
                    HashMap<String, Object> param = new HashMap<>();
                    // The request carries only the comment's id.
                    param.put("id", comments.get(position).getId());
                    HttpClient.getInstance().request(ApiUrls.commentAddUpCountUrl, null, param, new JsonCallback<Integer>(Integer.class) {
                        @Override
                        public void onSuccess(Integer integer) {
                            // A non-zero result counts as a new like and bumps the local count by
                            // one; zero shows the refusal toast. Either way the count label is
                            // redrawn from the model and the icon turns pink.
                            if (integer != 0) {
                                comments.get(position).setUpCount(comments.get(position).getUpCount() + 1);
                            } else {
                                CustomToast.makeText(context, "今天你已经对这个酒店点过赞了", Toast.LENGTH_SHORT).show();
                            }
                            commentHolder.commentUp.setText("" + comments.get(position).getUpCount());
                            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_up_pink);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            commentHolder.commentUp.setCompoundDrawables(drawable, null, null, null);
                        }

                        @Override
                        public void onFailure(Call call, Exception e) {
                            // The icon only changes in onSuccess, so on failure just the flag
                            // needs undoing.
                            upClicked.set(position, false);
                            CustomToast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        // setCompoundDrawables draws with the drawable's current bounds, so they are set from its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        commentHolder.commentUp.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 评论内容
     */
    static class CommentViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.common_comment_user_avatar) ImageView userAvatar;
        @BindView(R.id.common_comment_user_name) TextView userName;
        @BindView(R.id.common_comment_user_score) TextView userScore;
        @BindView(R.id.common_comment_content) TextView userContent;
        @BindView(R.id.common_comment_spread) TextView spreadTV;
        @BindView(R.id.common_comment_image_counts) TextView imageCounts;
        @BindView(R.id.common_comment_date) TextView commentDate;
        @BindView(R.id.common_comment_up) TextView commentUp;
        @BindView(R.id.common_comment_image_group) LinearLayout imageGroup;
        @BindView(R.id.common_comment_image_1) ImageView imageOne;
        @BindView(R.id.common_comment_image_2) ImageView imageTwo;
        @BindView(R.id.common_comment_image_3) ImageView imageThree;
        @BindView(R.id.common_comment_image_4) ImageView imageFour;
        @BindView(R.id.common_comment_image_5) ImageView imageFive;
        /**
         * Views are looked up once per holder here and refilled on every bind.
         */
        public CommentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemCount() {
        // Includes the header placeholder, so N comments give N+1 rows.
        return comments.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's cid; at position 0 this is the freshly constructed placeholder.
        return comments.get(position).getCid();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, relying on addComments having put the placeholder there.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }
}
