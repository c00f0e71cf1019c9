/*
 * Shows a two-sided, paged timeline for one couple, described by the MiniTimeLover handed over in
 * the launching intent. start packs that object into the intent. onCreate binds the views, and
 * initViews then fills the header from the lover, sets up the refreshable list and starts the
 * first load. loadRecords requests one page of records at a time and folds them into the shared
 * items list through AddressFormatter.mergeRecords. TimeItemAdapter reads that same list and draws
 * each TimeItem with one of five row layouts. The customer is drawn on the right and the partner
 * on the left; which side a record belongs to is decided by comparing its cid with lover.getCid().
 */
package com.selnoto.android.activity.time;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.a.TintedDrawable;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.activity.BaseActivity;
import com.selnoto.android.activity.tool.ImageDetailActivity;
import com.selnoto.android.c.AddressFormatter;
import com.selnoto.android.c.ApiClient;
import com.selnoto.android.util.DateFormatter;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.model.TimeItem;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;
import com.selnoto.android.ui.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeComment;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniTimeTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in lover and items; every name, count and side decision below reads lover, so
 * it must be set before anything is drawn.
 */
public class TimeOtherLoverActivity extends BaseActivity {


    /**
     * The extra key "lover" must match the key that initViews reads back with
     * getSerializableExtra.
     */
    public static void start(Context context, MiniTimeLover lover) {
        Intent intent = new Intent(context, TimeOtherLoverActivity.class);
        intent.putExtra("lover", lover);
        context.startActivity(intent);
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_title)
    TextView titleTV;
    @BindView(R.id.appbar_layout)
    AppBarLayout appbarLayout;
    @BindView(R.id.iv_avatar_left)
    AvatarImageView avatarLeftIV;
    @BindView(R.id.iv_avatar_right)
    AvatarImageView avatarRightIV;
    @BindView(R.id.tv_name_left)
    TextView nameLeftTV;
    @BindView(R.id.tv_name_right)
    TextView nameRightTV;
    @BindView(R.id.tv_count_left)
    TextView countLeftTV;
    @BindView(R.id.tv_count_right)
    TextView countRightTV;
    @BindView(R.id.rv_timeline)
    SwipeRefreshRecyclerView timelineRV;
    @BindView(R.id.fl_header)
    FrameLayout headerFL;
    @BindView(R.id.view_network_error)
    View networkErrorView;
    @BindView(R.id.cl_root)
    CoordinatorLayout rootCL;
    /**
     * Couple whose timeline is shown; lover.getCid() identifies the customer (right side) and
     * lover.getLoverCid() the partner in the task rows.
     */
    private MiniTimeLover lover;
    /**
     * Backing list shared with TimeItemAdapter: the adapter gets this list in its constructor and
     * getItemCount reads the field, so loadRecords clears and merges it in place instead of
     * replacing it.
     */
    private List<TimeItem> items;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind, because binding looks the annotated
        // views up in the inflated layout; initViews comes last because it uses those bound
        // fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_other_lover);
        ButterKnife.bind(this);
        initViews();
    }


    private void initViews() {
        // Nothing below checks lover for null, so the screen depends on being opened through start
        // or with the same extra.
        lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");

        items = new ArrayList<>();
        loadingDialog = new LoadingDialog(this);

        // An empty activity title keeps the toolbar from showing its default label, leaving
        // titleTV as the only title text.
        setTitle("");
        setSupportActionBar(toolbar);
        // The back arrow drawable is tinted white before it is used as the up indicator; the home
        // item is handled in onOptionsItemSelected.
        getSupportActionBar().setHomeAsUpIndicator(new TintedDrawable(getResources().getDrawable(R.drawable.icon_navigation_back), Color.WHITE));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when collapsed, so the header fades linearly; e.g. a range of 300 and an offset
                // of -150 gives alpha 1 - 150/300 = 0.5.
                headerFL.setAlpha(1.0f - (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange());
            }
        });

        titleTV.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getLeft is known; giving the right side the
                // same padding as the space on the left keeps the text centred, e.g. a left of
                // 56px gives 56px right padding.
                titleTV.setPadding(0, 0, titleTV.getLeft(), 0);
            }
        });

        // 初始化头像、昵称等信息
        avatarLeftIV.setImageUrl(lover.getCustomerLoverHeadImageFileName());
        // The left avatar shows the partner and the right one the customer, matching the left and
        // right sides used by every timeline row.
        avatarRightIV.setImageUrl(lover.getCustomerHeadImageFileName());
        nameLeftTV.setText(getLoverName());
        nameRightTV.setText(getCustomerName());
        // Record counts follow the same sides: the partner's count on the left, the customer's own
        // count on the right, each with a "条" suffix.
        countLeftTV.setText(lover.getLoverRecordCount() + "条");
        countRightTV.setText(lover.getMyRecordCount() + "条");
        // The title names the customer first and the partner second.
        titleTV.setText(String.format("%s和%s的时光", getCustomerName(), getLoverName()));

        timelineRV.setLayoutManager(new LinearLayoutManager(this));
        timelineRV.setEnabled(false);
        // Inflated with the RecyclerView as parent so its layout params resolve, but not attached,
        // because setEndView places it.
        View endView = getLayoutInflater().inflate(R.layout.time_line_end_view, timelineRV.getRecyclerView(), false);
        timelineRV.setEndView(endView);
        // The end view states when the couple's timeline began, taken from lover's createTime.
        Calendar c = Calendar.getInstance();
        c.setTime(lover.getCreateTime());
        ((TextView)timelineRV.getEndView().findViewById(R.id.tv_end)).setText(String.format("%d，%d %s\n开始了我们的结婚时光", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, DateFormatter.getMonthName(c.get(Calendar.MONTH) + 1)));

        // 40dp of bottom padding with clipToPadding off lets the last rows scroll clear of the
        // bottom edge while still being drawn inside the padding.
        timelineRV.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dp2px(40));
        timelineRV.getRecyclerView().setClipToPadding(false);
        // Pages are 1-based: a refresh always reloads page 1, and load-more passes along the page
        // number the list view supplies.
        timelineRV.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
            @Override
            public void onRefresh() {
                loadRecords(1);
            }

            @Override
            public void onLoadMore(int page) {
                loadRecords(page);
            }
        });
        // The adapter is set before startRefresh so that the first results have a view to fill.
        timelineRV.setAdapter(new TimeItemAdapter());
        timelineRV.startRefresh();
    }

    /**
     * Fetches one page of records for this couple; page 1 replaces the timeline and later pages
     * append to it, and the same page value decides which list state is finished afterwards.
     */
    private void loadRecords(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("loverId", lover.getId());
        params.put("page", page);
        // ListCallback turns the response into MiniTimeRecord objects; both callbacks run on the
        // callback's own schedule and touch items and the views.
        ApiClient.request("/timeRecord/list", params, new ListCallback<MiniTimeRecord>(MiniTimeRecord.class) {
            @Override
            public void onFailed() {
                // On failure the existing items stay as they are; only the matching progress state
                // is closed with false, the refresh spinner for page 1 and the load-more footer
                // for later pages.
                if (page == 1) {
                    timelineRV.finishRefresh(false);
                    onLoadFinished();
                } else {
                    timelineRV.finishLoad(false);
                }
            }

            @Override
            public void onSuccess(List<MiniTimeRecord> list) {
                // The loading dialog is dismissed on every successful page, not only the first.
                loadingDialog.dismiss();

                if (page == 1) {
                    // A first page replaces everything, so old rows are dropped before merging.
                    items.clear();
                    if (list == null || list.isEmpty()) {
                        // An empty first page hides both the list and the network error view,
                        // leaving neither visible.
                        networkErrorView.setVisibility(View.GONE);
                        timelineRV.setVisibility(View.GONE);
                    } else {
                        networkErrorView.setVisibility(View.GONE);
                        timelineRV.setVisibility(View.VISIBLE);
                    }
                }

                // Index of the row that was last before merging, -1 when items is empty; e.g. 10
                // existing rows give 9.
                int startIndex = items.size() - 1;
                // A null response is treated as an empty page so the merge and the isEmpty check
                // below cannot hit null.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // mergeRecords adds the new records to items; a true result is treated below as
                // meaning the previously last row changed as well.
                boolean updateLast = AddressFormatter.mergeRecords(items, list);

                if (page > 1) {
                    // An empty later page marks the end of the list; any non-empty page finishes
                    // this load as successful.
                    if (list.isEmpty()) {
                        timelineRV.setLoadEnd();
                    } else {
                        timelineRV.finishLoad(true);
                    }
                    if (updateLast) {
                        // Redraws the old last row because the merge changed it, not just appended
                        // after it; e.g. with startIndex 9, row 9 is rebound.
                        timelineRV.getAdapter().notifyItemChanged(startIndex);
                    }
                } else {
                    timelineRV.finishRefresh(true);
                }
            }
        });
    }

    private void onLoadFinished() {
    }

    @OnClick(2131689746)
    public void onViewClicked(View view) {
        view.getId();
    }

    /**
     * Each TimeItem maps to one of the five view type constants below; the same numbers pick the
     * layout in getLayoutId and the branch in bindView.
     */
    private class TimeItemAdapter extends BaseRecyclerAdapter {

        private final int momentType = 1;
        private final int messageType = 2;
        private final int costType = 3;
        private final int taskType = 4;
        private final int dateDividerType = 5;

        public TimeItemAdapter() {
            super(TimeOtherLoverActivity.this, items);
        }

        @Override
        public int getLayoutId(int viewType) {
            // A view type not listed here leaves the layout id at 0.
            int typeLayout = 0;
            switch (viewType) {
                case momentType:
                    typeLayout = R.layout.item_time_moment;
                    break;
                case messageType:
                    typeLayout = R.layout.item_time_message;
                    break;
                case costType:
                    typeLayout = R.layout.item_time_cost;
                    break;
                case taskType:
                    typeLayout = R.layout.item_time_task;
                    break;
                case dateDividerType:
                    typeLayout = R.layout.item_time_date_divider;
                    break;
            }
            return typeLayout;
        }

        @Override
        public void bindView(final AdapterViewHolder holder, Object data, final int position) {
            TimeItem item = (TimeItem) data;
            // Message, cost and task rows change these margins to push the bubble towards its
            // owner's side, so each branch sets both the left and the right margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();

            switch (holder.viewType) {
                // Value 1 is momentType. A moment is one person's post plus an optional reply from
                // the other person, drawn on the opposite side.
                case 1:
                    final ImageView lineIV = holder.getImageView(R.id.iv_line);
                    final TextView nameLeft = (TextView) holder.getView(R.id.tv_name_left);
                    final TextView dateLeft = (TextView) holder.getView(R.id.tv_date_left);
                    final TextView waitingReplyLeft = (TextView) holder.getView(R.id.tv_waiting_reply_left);   // 情侣状态：待回复
                    final TextView locationLeft = (TextView) holder.getView(R.id.tv_location_left);
                    final NetworkDraweeView photoLeft = (NetworkDraweeView) holder.getView(R.id.iv_photo_left);
                    final TextView contentLeft = (TextView) holder.getView(R.id.tv_content_left);
                    // The countdown and waiting-reply labels appear only on the side whose reply
                    // is still missing.
                    final TextView countDownLeft = (TextView) holder.getView(R.id.tv_count_down_left);    // 个人状态：倒计时

                    final TextView nameRight = (TextView) holder.getView(R.id.tv_name_right);
                    final TextView dateRight = (TextView) holder.getView(R.id.tv_date_right);
                    final TextView waitingReplyRight = (TextView) holder.getView(R.id.tv_waiting_reply_right);
                    final TextView locationRight = (TextView) holder.getView(R.id.tv_location_right);
                    final NetworkKeepDraweeView photoRight = (NetworkKeepDraweeView) holder.getView(R.id.iv_photo_right);
                    final TextView contentRight = (TextView) holder.getView(R.id.tv_content_right);
                    final TextView countDownRight = (TextView) holder.getView(R.id.tv_count_down_right);

                    // Set on every bind so the listener refers to this row's photoRight. Images
                    // wider than 4:3 are shifted up by the height they leave empty; e.g. view
                    // width 600, height 450 and an 800x400 bitmap give aspect 2, newHeight 300 and
                    // translationY -150.
                    photoRight.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
                        @Override
                        public void onImageKeep(Bitmap bitmap) {
                            float aspect = (float) bitmap.getWidth() / bitmap.getHeight();
                            if (aspect > 1.33) {
                                int newHeight = (int) (photoRight.getWidth() / aspect);
                                photoRight.setTranslationY(-(photoRight.getHeight() - newHeight));
                            } else {
                                // Narrower images reset the shift so an offset from an earlier
                                // image does not remain on this recycled view.
                                photoRight.setTranslationY(0);
                            }
                        }
                    });

                    AddressFormatter.initAddressView(locationLeft);
                    AddressFormatter.initAddressView(locationRight);
                    // Names are fixed by side, partner on the left and customer on the right,
                    // whoever wrote the moment.
                    nameLeft.setText(getLoverName());
                    nameRight.setText(getCustomerName());

                    // A moment whose cid equals the customer's was sent from the right; its reply,
                    // if any, belongs on the left.
                    if (item.moment.getCid() == lover.getCid()) {
                        lineIV.setImageResource(R.drawable.img_time_moment_send_right);
                        dateRight.setText(AddressFormatter.formatDate(item.moment.getDate()));
                        locationRight.setText(item.moment.getAddress());
                        photoRight.setImageUrl(item.moment.getImageFileName());
                        setImageClick(photoRight, item.moment.getImageFileName());
                        contentRight.setText(item.moment.getContent());

                        // A non-null reply date is what marks the moment as answered.
                        if (item.moment.getReplyDate() != null) {
                            // 已回复
                            waitingReplyLeft.setVisibility(View.GONE);
                            countDownLeft.setVisibility(View.GONE);
                            contentLeft.setVisibility(View.VISIBLE);
                            dateLeft.setEnabled(true);
                            locationLeft.setEnabled(true);

                            waitingReplyRight.setVisibility(View.GONE);
                            countDownRight.setVisibility(View.GONE);
                            contentRight.setVisibility(View.VISIBLE);
                            dateRight.setEnabled(true);
                            locationRight.setEnabled(true);

                            dateLeft.setText(AddressFormatter.formatDate(item.moment.getReplyDate()));
                            locationLeft.setText(item.moment.getReplyAddress());
                            photoLeft.setImageUrl(item.moment.getReplyImageFileName());
                            setImageClick(photoLeft, item.moment.getReplyImageFileName());
                            contentLeft.setText(item.moment.getReplyContent());

                            // Run after both location texts are set so the two address views can
                            // be aligned against each other.
                            AddressFormatter.alignAddressViews(locationLeft, locationRight);
                        } else {
                            // 未回复
                            if (AddressFormatter.isCountdownFinished(item.moment.getDate())) {
                                waitingReplyLeft.setVisibility(View.GONE);
                            } else {
                                waitingReplyLeft.setVisibility(View.VISIBLE);
                            }
                            countDownLeft.setVisibility(View.VISIBLE);
                            contentLeft.setVisibility(View.GONE);
                            // Date and location on the missing-reply side are disabled, not
                            // hidden, and the location shows the original moment's address.
                            dateLeft.setEnabled(false);
                            locationLeft.setEnabled(false);

                            locationLeft.setText(item.moment.getAddress());
                            // The photo is cleared and its click removed so a recycled row cannot
                            // show or open a previous reply's image.
                            photoLeft.setImageUrl("");
                            photoLeft.setOnClickListener(null);
                            countDownLeft.setText(AddressFormatter.formatCountdown(item.moment.getDate()));

                            waitingReplyRight.setVisibility(View.GONE);
                            countDownRight.setVisibility(View.GONE);
                            contentRight.setVisibility(View.VISIBLE);
                            dateRight.setEnabled(true);
                            locationRight.setEnabled(true);
                        }
                    } else {
                        // Partner-sent moment: the same logic mirrored, with the original on the
                        // left and the reply on the right.
                        lineIV.setImageResource(R.drawable.img_time_moment_send_left);
                        dateLeft.setText(AddressFormatter.formatDate(item.moment.getDate()));
                        locationLeft.setText(item.moment.getAddress());
                        photoLeft.setImageUrl(item.moment.getImageFileName());
                        setImageClick(photoLeft, item.moment.getImageFileName());
                        contentLeft.setText(item.moment.getContent());

                        if (item.moment.getReplyDate() != null) {
                            // 已回复
                            waitingReplyLeft.setVisibility(View.GONE);
                            countDownLeft.setVisibility(View.GONE);
                            contentLeft.setVisibility(View.VISIBLE);
                            dateLeft.setEnabled(true);
                            locationLeft.setEnabled(true);

                            waitingReplyRight.setVisibility(View.GONE);
                            countDownRight.setVisibility(View.GONE);
                            contentRight.setVisibility(View.VISIBLE);
                            dateRight.setEnabled(true);
                            locationRight.setEnabled(true);

                            dateRight.setText(AddressFormatter.formatDate(item.moment.getReplyDate()));
                            locationRight.setText(item.moment.getReplyAddress());
                            photoRight.setImageUrl(item.moment.getReplyImageFileName());
                            setImageClick(photoRight, item.moment.getReplyImageFileName());
                            contentRight.setText(item.moment.getReplyContent());

                            AddressFormatter.alignAddressViews(locationLeft, locationRight);
                        } else {
                            // 未回复
                            if (AddressFormatter.isCountdownFinished(item.moment.getDate())) {
                                waitingReplyRight.setVisibility(View.GONE);
                            } else {
                                waitingReplyRight.setVisibility(View.VISIBLE);
                            }
                            countDownRight.setVisibility(View.VISIBLE);
                            contentRight.setVisibility(View.GONE);
                            dateRight.setEnabled(false);
                            locationRight.setEnabled(false);

                            locationRight.setText(item.moment.getAddress());
                            countDownRight.setText(AddressFormatter.formatCountdown(item.moment.getDate()));
                            photoRight.setImageUrl("");
                            photoRight.setOnClickListener(null);
                            // The translation set by the wide-image listener is reset because this
                            // side now shows no image.
                            photoRight.setTranslationY(0);

                            waitingReplyLeft.setVisibility(View.GONE);
                            countDownLeft.setVisibility(View.GONE);
                            contentLeft.setVisibility(View.VISIBLE);
                            dateLeft.setEnabled(true);
                            locationLeft.setEnabled(true);
                        }
                    }
                    break;
                case messageType:
                    // A post by the customer is drawn as a right-side bubble, indented 30dp from
                    // the left; a partner post is drawn on the left, indented on the right.
                    if (item.post.getCid() == lover.getCid()) {
                        com.selnoto.android.util.ViewUtils.setBackground(holder.itemView, R.drawable.bg_time_msg_right);
                        holder.getTextView(R.id.tv_name).setText(getCustomerName());
                        layoutParams.leftMargin = DensityUtil.dp2px(30);
                        layoutParams.rightMargin = 0;
                    } else {
                        com.selnoto.android.util.ViewUtils.setBackground(holder.itemView, R.drawable.bg_time_msg_left);
                        holder.getTextView(R.id.tv_name).setText(getLoverName());
                        layoutParams.rightMargin = DensityUtil.dp2px(30);
                        layoutParams.leftMargin = 0;
                    }
                    holder.getTextView(R.id.tv_content).setText(item.post.getContent());
                    holder.getTextView(R.id.tv_time).setText(AddressFormatter.formatDate(item.post.getCreateTime()));
                    // An empty or null mood hides the emotion icon; otherwise the icon comes from
                    // AddressFormatter.getMoodIcon.
                    if (TextUtils.isEmpty(item.post.getMood())) {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.GONE);
                    } else {
                        holder.getImageView(R.id.iv_emotion).setVisibility(View.VISIBLE);
                        holder.getImageView(R.id.iv_emotion).setImageResource(AddressFormatter.getMoodIcon(item.post.getMood()));
                    }
                    GridViewForScrollView imageGV = (GridViewForScrollView) holder.getView(R.id.gv_photos);
                    NetworkDraweeView imageIV = (NetworkDraweeView) holder.getView(R.id.iv_photo);
                    // No images hide both image views; more than one uses the grid, and exactly
                    // one uses the single view.
                    if (item.post.getImages() == null || item.post.getImages().isEmpty()) {
                        imageIV.setVisibility(View.GONE);
                        imageGV.setVisibility(View.GONE);
                    } else {
                        if (item.post.getImages().size() > 1) {
                            imageIV.setVisibility(View.GONE);
                            imageGV.setVisibility(View.VISIBLE);
                            imageGV.setAdapter(new PhotoGridAdapter(TimeOtherLoverActivity.this, item.post.getImages()));
                            imageGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    // Opens the full-size gallery for this post at the tapped
                                    // position.
                                    ImageDetailActivity.startWithImages(context, item.post.getImages(), position);
                                }
                            });
                        } else {
                            imageIV.setVisibility(View.VISIBLE);
                            imageGV.setVisibility(View.GONE);
                            String url = item.post.getImages().get(0).getUrl();
                            imageIV.setImageUrl(url);
                            setImageClick(imageIV, url);
                        }
                    }

                    // On this screen the delete and reply actions are hidden on every post.
                    holder.getView(R.id.tv_delete).setVisibility(View.GONE);
                    holder.getView(R.id.tv_reply).setVisibility(View.GONE);
                    LinearLayout commentLL = (LinearLayout) holder.getView(R.id.ll_comments);
                    // Comment views are removed first so a recycled holder does not keep comments
                    // from the post it showed before.
                    commentLL.removeAllViews();
                    if (item.post.getTimeComments() == null || item.post.getTimeComments().isEmpty()) {
                        commentLL.setVisibility(View.GONE);
                    } else {
                        commentLL.setVisibility(View.VISIBLE);
                        for (MiniTimeComment comment : item.post.getTimeComments()) {
                            View commentView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_message_reply, commentLL, false);
                            ((TextView) commentView.findViewById(R.id.tv_name)).setText(comment.getCid() == lover.getCid() ? (getCustomerName() + "：") : (getLoverName() + "："));
                            ((TextView) commentView.findViewById(R.id.tv_content)).setText(comment.getContent());
                            commentLL.addView(commentView);
                        }
                    }
                    break;
                case costType:
                    LinearLayout llContainer = (LinearLayout) holder.getView(R.id.ll_container);
                    // The container's first and last children belong to the layout; only the
                    // entries between them are removed. With 5 children, 3 views are removed
                    // starting at index 1, leaving 2.
                    if (llContainer.getChildCount() > 2)
                        llContainer.removeViews(1, llContainer.getChildCount() - 2);
                    for (int k = 0; k < item.costs.size(); k++) {
                        MiniTimeCost cost = item.costs.get(k);
                        View itemView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_cost_inner_item_entry, llContainer, false);
                        TextView content = (TextView) itemView.findViewById(R.id.tv_content);
                        TextView price = (TextView) itemView.findViewById(R.id.tv_cost);
                        content.setText(cost.getContent());
                        price.setText("￥" + cost.getCost());

                        // Inserting at k + 1 keeps the entries after the first fixed child and
                        // before the last, in list order.
                        llContainer.addView(itemView, k + 1);
                    }
                    // Creator, side and time come from the first cost, so a cost group must hold
                    // at least one entry or get(0) throws.
                    if (item.costs.get(0).getCid() == lover.getCid()) {
                        layoutParams.leftMargin = DensityUtil.dp2px(30);
                        layoutParams.rightMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText(getCustomerName());
                    } else {
                        layoutParams.rightMargin = DensityUtil.dp2px(30);
                        layoutParams.leftMargin = 0;
                        holder.getTextView(R.id.tv_creator).setText(getLoverName());
                    }
                    holder.getTextView(R.id.tv_create_time).setText(AddressFormatter.formatDate(item.costs.get(0).getCreateTime()));
                    break;
                case taskType:
                    LinearLayout llTasks = (LinearLayout) holder.getView(R.id.ll_container);
                    // Same layout rule as the cost rows: the first and last children are kept and
                    // the generated entries between them are replaced.
                    if (llTasks.getChildCount() > 2)
                        llTasks.removeViews(1, llTasks.getChildCount() - 2);
                    for (int k = 0; k < item.tasks.size(); k++) {
                        MiniTimeTask task = item.tasks.get(k);
                        View itemView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_task_inner_item_entry, llTasks, false);
                        TextView executor = (TextView) itemView.findViewById(R.id.tv_executor);
                        TextView content = (TextView) itemView.findViewById(R.id.tv_content);
                        TextView date = (TextView) itemView.findViewById(R.id.tv_date);

                        // The finisher is named by matching finishCid against the customer or the
                        // partner; any other value hides the executor label on this freshly
                        // inflated entry.
                        if (task.getFinishCid() == lover.getCid()) {
                            executor.setText(getCustomerName());
                        } else if (task.getFinishCid() == lover.getLoverCid()) {
                            executor.setText(getLoverName());
                        } else {
                            executor.setVisibility(View.GONE);
                        }
                        content.setText(task.getContent());
                        // Tasks without an estimated finish time show an empty date instead of a
                        // formatted month and day.
                        date.setText(task.getEstimatedFinishTime() == null ? "" : DateFormatter.format(task.getEstimatedFinishTime().getTime(), "MM月dd日"));

                        llTasks.addView(itemView, k + 1);
                    }
                    // Like the cost rows, the first task decides creator, side and time, so the
                    // list must not be empty.
                    if (item.tasks.get(0).getCid() == lover.getCid()) {
                        holder.getTextView(R.id.tv_creator).setText(getCustomerName());
                        layoutParams.leftMargin = DensityUtil.dp2px(30);
                        layoutParams.rightMargin = 0;
                    } else {
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = DensityUtil.dp2px(30);
                        holder.getTextView(R.id.tv_creator).setText(getLoverName());
                    }
                    holder.getTextView(R.id.tv_create_time).setText(AddressFormatter.formatDate(item.tasks.get(0).getCreateTime()));
                    break;
                case dateDividerType:
                    // Divider rows show their prepared text straight from item.content.
                    holder.getTextView(R.id.tv_month).setText(item.content);
                    break;
            }
        }

        /**
         * Replaces any earlier click listener on v, so a recycled view opens the url from its
         * latest binding.
         */
        private void setImageClick(View v, final String url) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageDetailActivity.startWithUrl(TimeOtherLoverActivity.this, url);
                }
            });
        }

        @Override
        protected int getViewType(Object o, int position) {
            // Delegates to resolveViewType, which the layout and bind logic both depend on.
            return resolveViewType((TimeItem) o, position);
        }

        @Override
        public int getItemCount() {
            // Reads the activity's items directly, so the count follows every in-place clear and
            // merge done by loadRecords.
            return items.size();
        }

        /**
         * Maps each TimeItem kind to a constant above; a kind not handled here falls back to the
         * base adapter's view type, and getLayoutId then returns 0 for it.
         */
        protected int resolveViewType(TimeItem item, int position) {
            int viewType = 0;
            switch (item.type) {
                case Moment:
                    viewType = momentType;
                    break;
                case Post:
                    viewType = messageType;
                    break;
                case Task:
                    viewType = taskType;
                    break;
                case Cost:
                    viewType = costType;
                    break;
                case MonthDivider:
                    viewType = dateDividerType;
                    break;
                default:
                    viewType = super.getViewType(item, position);
                    break;
            }
            return viewType;
        }

    }

    private String getLoverName() {
        // Partner's name, used for every left-side label.
        return lover.getCustomerLoverName();
    }

    private String getCustomerName() {
        // Customer's name, used for every right-side label.
        return lover.getCustomerName();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen; the call still falls through to the
                // superclass's result.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
