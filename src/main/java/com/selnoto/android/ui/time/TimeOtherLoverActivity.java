/*
 * Shows a read-only shared timeline for the pair described by a MiniTimeLover passed in the
 * launching Intent. start stores that object under the "lover" extra, and init reads it back,
 * fills the header with both avatars, names and record counts, and wires a paging
 * SwipeRefreshRecyclerView whose refresh and load-more callbacks both call loadRecords.
 * loadRecords fetches one page of MiniTimeRecord and lets TimeLineUtils.mergeRecords fold it into
 * timelineItems, the list that TimeItemAdapter reads directly. The adapter draws five kinds of
 * row, placing an entry on the right when its cid equals lover.getCid() and on the left otherwise,
 * and hides the delete and reply controls.
 */
package com.selnoto.android.ui.time;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.widget.ColorTransitionDrawable;
import com.dalnelix.lib.widget.BaseRecyclerAdapter;
import com.dalnelix.lib.widget.ItemViewHolder;
import com.prireno.R;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;
import com.selnoto.android.component.PhotoGridAdapter;
import com.selnoto.android.model.TimeItem;
import com.selnoto.android.ui.base.BaseActivity;
import com.selnoto.android.ui.tool.ImageDetailActivity;
import com.selnoto.android.util.DateUtils;
import com.selnoto.android.util.TimeLineUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.widget.AvatarImageView;
import com.selnoto.android.widget.GridViewForScrollView;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;
import com.selnoto.android.widget.dialog.LoadingDialog;
import com.selnoto.common.mini.domain.MiniTimeComment;
import com.selnoto.common.mini.domain.MiniTimeCost;
import com.selnoto.common.mini.domain.MiniTimeLover;
import com.selnoto.common.mini.domain.MiniTimeRecord;
import com.selnoto.common.mini.domain.MiniTimeTask;

import okhttp3.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeOtherLoverActivity extends BaseActivity {

  /**
   * These views are injected by ButterKnife.bind in onCreate, so they are null until that call
   * returns.
   */
  @BindView(R.id.cl_root)
  CoordinatorLayout rootCL;
  @BindView(R.id.view_network_error)
  View networkErrorView;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.appbar_layout)
  AppBarLayout appbarLayout;
  @BindView(R.id.iv_avatar_left)
  AvatarImageView avatarLeftIV;
  @BindView(R.id.tv_name_left)
  TextView nameLeftTV;
  @BindView(R.id.tv_count_left)
  TextView countLeftTV;
  @BindView(R.id.iv_avatar_right)
  AvatarImageView avatarRightIV;
  @BindView(R.id.tv_count_right)
  TextView countRightTV;
  @BindView(R.id.tv_name_right)
  TextView nameRightTV;
  @BindView(R.id.fl_header)
  FrameLayout headerFL;
  @BindView(R.id.rv_timeline)
  SwipeRefreshRecyclerView timelineRV;
  @BindView(R.id.tv_title)
  TextView titleTV;

  /**
   * Read from the Intent in init; init, loadRecords and the adapter dereference it without a null
   * check, so the activity needs the extra to be present.
   */
  private MiniTimeLover lover;
  /**
   * Shared backing list: the adapter constructor hands it to BaseRecyclerAdapter and getItemCount
   * reads it, while loadRecords clears and merges into it, so it must be created before the
   * adapter is built in init.
   */
  private List<TimeItem> timelineItems;
  private LoadingDialog loadingDialog;

  /**
   * The "lover" key must match the one init reads with getSerializableExtra.
   */
  public static void start(Context context, MiniTimeLover lover) {
    Intent intent = new Intent(context, TimeOtherLoverActivity.class);
    intent.putExtra("lover", lover);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_time_other_lover);
    // Binding must come before init, which uses the bound views at once.
    ButterKnife.bind(this);
    init();
  }

  private void init() {
    lover = (MiniTimeLover) getIntent().getSerializableExtra("lover");
    timelineItems = new ArrayList<>();
    loadingDialog = new LoadingDialog(this);
    // The toolbar title is left empty; titleTV shows the title text instead.
    setTitle("");
    setSupportActionBar(toolbar);
    // The back icon is wrapped in a ColorTransitionDrawable with opaque white, 0xFFFFFFFF.
    getSupportActionBar().setHomeAsUpIndicator(
        new ColorTransitionDrawable(getResources().getDrawable(R.drawable.icon_navigation_back),
            0xFFFFFFFF));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);

    appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fades the header as the app bar collapses. verticalOffset runs from 0 down to minus
        // getTotalScrollRange, so alpha goes from 1 to 0; with a range of 300 and an offset of
        // -150, alpha is 1 - 150/300 = 0.5. The float cast keeps the division from being integer
        // division, which would give only 0 or 1.
        headerFL.setAlpha(1 - Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange());
      }
    });

    // Posted so it runs after layout, when getLeft returns the laid-out position; right padding
    // equal to that left offset balances the space on both sides of the title text.
    titleTV.post(new Runnable() {
      @Override
      public void run() {
        titleTV.setPadding(0, 0, titleTV.getLeft(), 0);
      }
    });

    // The left side belongs to the lover and the right side to self, the same placement the
    // adapter uses for moment rows.
    avatarLeftIV.setImageUrl(lover.getCustomerLoverHeadImageFileName());
    avatarRightIV.setImageUrl(lover.getCustomerHeadImageFileName());
    nameLeftTV.setText(getLoverName());
    nameRightTV.setText(getSelfName());
    // Each count has a unit suffix appended to it.
    countLeftTV.setText(lover.getLoverRecordCount() + "条");
    countRightTV.setText(lover.getMyRecordCount() + "条");

    titleTV.setText(String.format("%s和%s的时光", getSelfName(), getLoverName()));

    timelineRV.setLayoutManager(new LinearLayoutManager(this));
    timelineRV.setEnabled(false);
    View endView = getLayoutInflater().inflate(R.layout.time_line_end_view, timelineRV.getRecyclerView(), false);
    timelineRV.setEndView(endView);
    // The end view shows the year and month of the lover record's createTime. Calendar.MONTH is
    // zero-based, hence the +1: a March date gives 2 + 1 = 3.
    Calendar c = Calendar.getInstance();
    c.setTime(lover.getCreateTime());
    TextView endTV = (TextView) timelineRV.getEndView().findViewById(R.id.tv_end);
    endTV.setText(String.format("%d，%d %s\n开始了我们的结婚时光", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
        DateUtils.getMonthName(c.get(Calendar.MONTH) + 1)));
    // The 40dp bottom padding with clipToPadding off lets the last rows scroll up into the padded
    // area instead of being cut off at it.
    timelineRV.getRecyclerView().setPadding(0, 0, 0, DensityUtil.dpToPx(40.0F));
    timelineRV.getRecyclerView().setClipToPadding(false);

    // Both callbacks go through loadRecords; page 1 stands for a fresh load that replaces the
    // list.
    timelineRV.setRefreshHandler(new SwipeRefreshRecyclerView.RefreshHandler() {
      @Override
      public void onRefreshRequested() {
        loadRecords(1);
      }

      @Override
      public void onLoadMore(int page) {
        loadRecords(page);
      }
    });
    timelineRV.setAdapter(new TimeItemAdapter());
    // Requests the first page as soon as the adapter is attached.
    timelineRV.refresh();
  }

  /**
   * Posts the lover id and page number and gets back a list of MiniTimeRecord. Page 1 acts as a
   * refresh that clears timelineItems and ends the refresh state; any later page is appended as a
   * load-more. The anonymous callback captures page, so the parameter must stay effectively final.
   */
  private void loadRecords(int page) {
    Map<String, String> params = new HashMap<>();
    params.put("loverId", String.valueOf(lover.getId()));
    params.put("page", String.valueOf(page));
    HttpClient.getInstance().request(ApiUrls.timeRecordListUrl, params, new ListCallback<MiniTimeRecord>(MiniTimeRecord.class) {

      @Override
      public void onFailure(Call call, Exception e) {
        // A failure only ends the matching loading state with false; items already in the list
        // stay as they were.
        if (page == 1) {
          timelineRV.finishRefresh(false);
          onLoadEmpty();
        } else {
          timelineRV.finishLoadMore(false);
        }
      }

      @Override
      public void onSuccess(List<MiniTimeRecord> list) {
        loadingDialog.dismiss();
        // A first page replaces everything. An empty first page hides both the list and the error
        // view, so neither is shown.
        if (page == 1) {
          timelineItems.clear();
          if (list == null || list.isEmpty()) {
            networkErrorView.setVisibility(View.GONE);
            timelineRV.setVisibility(View.GONE);
          } else {
            networkErrorView.setVisibility(View.GONE);
            timelineRV.setVisibility(View.VISIBLE);
          }
        }
        // Taken before the merge grows the list, so it indexes the row that was last before this
        // page: with 12 items it is 11, and -1 when the list is empty.
        int lastPosition = timelineItems.size() - 1;
        // Null becomes an empty list so that mergeRecords and the isEmpty check below can run on
        // it.
        if (list == null) {
          list = new ArrayList<>();
        }
        // mergeRecords adds the new records to timelineItems; when its result is true, the row
        // that was last before the merge is rebound below.
        boolean last = TimeLineUtils.mergeRecords(timelineItems, list);
        if (page > 1) {
          // An empty later page marks the end of paging; otherwise the load-more finishes with
          // success.
          if (list.isEmpty()) {
            timelineRV.markLoadEnd();
          } else {
            timelineRV.finishLoadMore(true);
          }
          if (last) {
            // Only the one old row at lastPosition is rebound here.
            timelineRV.getAdapter().notifyItemChanged(lastPosition);
          }
        } else {
          timelineRV.finishRefresh(true);
        }
      }
    });
  }

  @OnClick({R.id.view_network_error})
  public void onViewClicked(View view) {
    view.getId();
  }

  /**
   * Binds timelineItems through BaseRecyclerAdapter: getItemType maps each TimeItem.type to a
   * TYPE_ constant, getLayoutId maps that constant to a row layout, and bindItem fills the row.
   */
  private class TimeItemAdapter extends BaseRecyclerAdapter<TimeItem> {

    /**
     * View-type ids shared by getItemType, getLayoutId and bindItem; each must be distinct for the
     * mapping to hold.
     */
    private final int TYPE_MOMENT = 1;
    private final int TYPE_POST = 2;
    private final int TYPE_COST = 3;
    private final int TYPE_TASK = 4;
    private final int TYPE_MONTH_DIVIDER = 5;

    public TimeItemAdapter() {
      super(TimeOtherLoverActivity.this, timelineItems);
    }

    /**
     * Fills one row by type. Rows by the current side, whose cid equals lover.getCid(), get a 30dp
     * left margin; other rows get a 30dp right margin. Both margins are written in every such
     * branch because recycled views keep the last values they were given.
     */
    @Override
    public void bindItem(ItemViewHolder holder, TimeItem item, int position) {
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
      switch (holder.position) {
        case TYPE_POST:
          // The sender sets the bubble background, the name and the margins.
          if (item.post.getCid() == lover.getCid()) {
            ViewUtils.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_time_msg_right);
            holder.getTextView(R.id.tv_name).setText(getSelfName());
            params.leftMargin = DensityUtil.dpToPx(30.0F);
            params.rightMargin = 0;
          } else {
            ViewUtils.setBackgroundResourceKeepPadding(holder.itemView, R.drawable.bg_time_msg_left);
            holder.getTextView(R.id.tv_name).setText(getLoverName());
            params.rightMargin = DensityUtil.dpToPx(30.0F);
            params.leftMargin = 0;

          }
          holder.getTextView(R.id.tv_content).setText(item.post.getContent());
          holder.getTextView(R.id.tv_time).setText(TimeLineUtils.formatRelativeDate(item.post.getCreateTime()));
          // The mood icon shows only for a non-empty mood string, and its resource is found
          // through getEmojiResId.
          if (TextUtils.isEmpty(item.post.getMood())) {
            holder.getImageView(R.id.iv_emotion).setVisibility(View.GONE);
          } else {
            holder.getImageView(R.id.iv_emotion).setVisibility(View.VISIBLE);
            holder.getImageView(R.id.iv_emotion).setImageResource(TimeLineUtils.getEmojiResId(item.post.getMood()));
          }
          GridViewForScrollView gv = (GridViewForScrollView) holder.getView(R.id.gv_photos);
          NetworkDraweeView photoND = (NetworkDraweeView) holder.getView(R.id.iv_photo);
          // With two or more images the grid is used, and tapping a cell opens the gallery at that
          // index; with exactly one the single image view is used; with none both are hidden. Each
          // branch sets both views because rows are recycled.
          if (item.post.getImages() != null && !item.post.getImages().isEmpty()) {
            if (item.post.getImages().size() > 1) {
              photoND.setVisibility(View.GONE);
              gv.setVisibility(View.VISIBLE);
              gv.setAdapter(new PhotoGridAdapter(TimeOtherLoverActivity.this, item.post.getImages()));
              gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                  ImageDetailActivity.startWithImages(TimeItemAdapter.this.context, item.post.getImages(), position);
                }
              });
            } else {
              photoND.setVisibility(View.VISIBLE);
              gv.setVisibility(View.GONE);
              final String imageUrl = item.post.getImages().get(0).getUrl();
              photoND.setImageUrl(imageUrl);
              setImageClick(photoND, imageUrl);
            }
          } else {
            photoND.setVisibility(View.GONE);
            gv.setVisibility(View.GONE);
          }
          // Delete and reply are hidden on every post row in this view.
          holder.getView(R.id.tv_delete).setVisibility(View.GONE);
          holder.getView(R.id.tv_reply).setVisibility(View.GONE);

          LinearLayout comments = (LinearLayout) holder.getView(R.id.ll_comments);
          // Old comment views are cleared first so a recycled row does not keep the previous
          // item's comments; each comment is named self or lover by its cid, with a colon suffix.
          comments.removeAllViews();
          if (item.post.getTimeComments() == null || item.post.getTimeComments().isEmpty()) {
            comments.setVisibility(View.GONE);
          } else {
            comments.setVisibility(View.VISIBLE);
            for (MiniTimeComment comment : item.post.getTimeComments()) {
              View commentView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_message_reply, comments, false);
              TextView nameTV = (TextView) commentView.findViewById(R.id.tv_name);
              nameTV.setText((comment.getCid() == lover.getCid() ? getSelfName() : getLoverName()) + "：");
              TextView contentTV = (TextView) commentView.findViewById(R.id.tv_content);
              contentTV.setText(comment.getContent());
              comments.addView(commentView);
            }
          }
          break;
        case TYPE_COST:
          // Keeps the container's first and last children and removes every view between them, the
          // entries of an earlier bind; with 5 children, 5 - 2 = 3 views are removed starting at
          // index 1.
          LinearLayout ll = (LinearLayout) holder.getView(R.id.ll_container);
          if (ll.getChildCount() > 2) {
            ll.removeViews(1, ll.getChildCount() - 2);
          }
          // Each cost is inserted at i + 1, after the first child and in list order, ahead of the
          // trailing child.
          for (int i = 0; i < item.costs.size(); ++i) {
            final MiniTimeCost cost = item.costs.get(i);
            View costView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_cost_inner_item_entry, ll, false);
            TextView contentTV = (TextView) costView.findViewById(R.id.tv_content);
            TextView costTV = (TextView) costView.findViewById(R.id.tv_cost);
            contentTV.setText(cost.getContent());
            costTV.setText("￥" + cost.getCost());
            ll.addView(costView, i + 1);
          }
          // The first cost sets the side, creator and time, so item.costs must hold at least one
          // entry or get(0) throws.
          if (item.costs.get(0).getCid() == lover.getCid()) {
            params.leftMargin = DensityUtil.dpToPx(30.0F);
            params.rightMargin = 0;
            holder.getTextView(R.id.tv_creator).setText(getSelfName());
          } else {
            params.rightMargin = DensityUtil.dpToPx(30.0F);
            params.leftMargin = 0;
            holder.getTextView(R.id.tv_creator).setText(getLoverName());
          }
          holder.getTextView(R.id.tv_create_time).setText(TimeLineUtils.formatRelativeDate(item.costs.get(0).getCreateTime()));
          break;
        case TYPE_TASK:
          LinearLayout taskContainer = (LinearLayout) holder.getView(R.id.ll_container);
          // Same clearing as for costs: only the views between the first and last children are
          // removed.
          if (taskContainer.getChildCount() > 2) {
            taskContainer.removeViews(1, taskContainer.getChildCount() - 2);
          }
          for (int i = 0; i < item.tasks.size(); i++) {
            MiniTimeTask task = item.tasks.get(i);
            View taskView = LayoutInflater.from(TimeOtherLoverActivity.this).inflate(R.layout.item_time_task_inner_item_entry, taskContainer, false);
            TextView executorTV = (TextView) taskView.findViewById(R.id.tv_executor);
            TextView contentTV = (TextView) taskView.findViewById(R.id.tv_content);
            TextView dateTV = (TextView) taskView.findViewById(R.id.tv_date);
            // A finishCid that matches neither partner hides the executor label; taskView is newly
            // inflated on every bind, so that GONE does not carry over to other rows.
            if (task.getFinishCid() == lover.getCid()) {
              executorTV.setText(getSelfName());
            } else if (task.getFinishCid() == lover.getLoverCid()) {
              executorTV.setText(getLoverName());
            } else {
              executorTV.setVisibility(View.GONE);
            }
            contentTV.setText(task.getContent());
            // A null estimated finish time shows an empty date.
            dateTV.setText(task.getEstimatedFinishTime() == null ? "" :
                DateUtils.format(task.getEstimatedFinishTime().getTime(), "MM月dd日"));
            taskContainer.addView(taskView, i + 1);
          }
          // The first task sets the side, creator and time, so item.tasks must not be empty.
          if (item.tasks.get(0).getCid() == lover.getCid()) {
            holder.getTextView(R.id.tv_creator).setText(getSelfName());
            params.leftMargin = DensityUtil.dpToPx(30.0F);
            params.rightMargin = 0;
          } else {
            params.leftMargin = 0;
            params.rightMargin = DensityUtil.dpToPx(30.0F);
            holder.getTextView(R.id.tv_creator).setText(getLoverName());
          }
          holder.getTextView(R.id.tv_create_time).setText(TimeLineUtils.formatRelativeDate(item.tasks.get(0).getCreateTime()));
          break;
        case TYPE_MONTH_DIVIDER:
          TextView monthTV = holder.getTextView(R.id.tv_month);
          // The divider text comes already formatted in item.content.
          monthTV.setText(item.content);
          break;
        case TYPE_MOMENT:
          // A moment row has two mirrored halves: the left always carries the lover's name and the
          // right the self name. The sender's half shows the moment itself; the other half shows
          // the reply once replyDate is set, or a waiting state with a cancel countdown until
          // then.
          ImageView lineIV = holder.getImageView(R.id.iv_line);

          TextView nameTVLeft = (TextView) holder.getView(R.id.tv_name_left);
          TextView dateTVLeft = (TextView) holder.getView(R.id.tv_date_left);
          TextView waitingReplyTVLeft = (TextView) holder.getView(R.id.tv_waiting_reply_left);
          TextView locationTVLeft = (TextView) holder.getView(R.id.tv_location_left);
          NetworkDraweeView ivPhotoLeft = (NetworkDraweeView) holder.getView(R.id.iv_photo_left);
          TextView contentTVLeft = (TextView) holder.getView(R.id.tv_content_left);
          TextView countDownTVLeft = (TextView) holder.getView(R.id.tv_count_down_left);

          TextView nameTVRight = (TextView) holder.getView(R.id.tv_name_right);
          TextView dateTVRight = (TextView) holder.getView(R.id.tv_date_right);
          TextView waitingReplyTVRight = (TextView) holder.getView(R.id.tv_waiting_reply_right);
          TextView locationTVRight = (TextView) holder.getView(R.id.tv_location_right);
          final NetworkKeepDraweeView ivPhotoRight = (NetworkKeepDraweeView) holder.getView(R.id.iv_photo_right);
          TextView contentTVRight = (TextView) holder.getView(R.id.tv_content_right);
          TextView countDownTVRight = (TextView) holder.getView(R.id.tv_count_down_right);

          // Once the right photo's bitmap is kept, a wide image with a width-to-height ratio above
          // 1.33 is shifted up by the gap between the view height and the height the image fills
          // at the view width. An 800x400 bitmap gives a ratio of 2; in a 600x450 view the target
          // height is 300, so translationY is -150. Other images reset the shift to 0.
          ivPhotoRight.setOnImageKeepListener(new NetworkKeepDraweeView.OnImageKeepListener() {
            @Override
            public void onImageKept(Bitmap bitmap) {
              float imageRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
              if (imageRatio > 1.33) {
                int targetHeight = (int) (ivPhotoRight.getWidth() / imageRatio);
                ivPhotoRight.setTranslationY(-(ivPhotoRight.getHeight() - targetHeight));
              } else {
                ivPhotoRight.setTranslationY(0);
              }
            }
          });

          // Heights are reset before syncHeights may set them again, since a recycled row can
          // carry heights synced for another item.
          TimeLineUtils.resetHeightToWrap(locationTVLeft);
          TimeLineUtils.resetHeightToWrap(locationTVRight);

          nameTVLeft.setText(getLoverName());
          nameTVRight.setText(getSelfName());

          // The current side sent this moment, so it goes in the right half.
          if (item.moment.getCid() == lover.getCid()) {
            lineIV.setImageResource(R.drawable.img_time_moment_send_right);
            dateTVRight.setText(TimeLineUtils.formatRelativeDate(item.moment.getDate()));
            locationTVRight.setText(item.moment.getAddress());
            ivPhotoRight.setImageUrl(item.moment.getImageFileName());
            setImageClick(ivPhotoRight, item.moment.getImageFileName());
            contentTVRight.setText(item.moment.getContent());
            // No reply yet: the left half shows the waiting label only while isOlderThanDay is
            // false, shows the countdown, hides the content, disables date and location, repeats
            // the sender's address, and clears the photo and its click listener.
            if (item.moment.getReplyDate() == null) {
              if (!TimeLineUtils.isOlderThanDay(item.moment.getDate())) {
                waitingReplyTVLeft.setVisibility(View.VISIBLE);
              } else {
                waitingReplyTVLeft.setVisibility(View.GONE);
              }
              countDownTVLeft.setVisibility(View.VISIBLE);
              contentTVLeft.setVisibility(View.GONE);
              dateTVLeft.setEnabled(false);
              locationTVLeft.setEnabled(false);
              locationTVLeft.setText(item.moment.getAddress());
              ivPhotoLeft.setImageUrl("");
              ivPhotoLeft.setOnClickListener(null);
              countDownTVLeft.setText(TimeLineUtils.getCancelCountdown(item.moment.getDate()));

              // The right half's waiting state is reset here because the row may have been
              // recycled from a moment sent by the other side.
              waitingReplyTVRight.setVisibility(View.GONE);
              countDownTVRight.setVisibility(View.GONE);
              contentTVRight.setVisibility(View.VISIBLE);
              dateTVRight.setEnabled(true);
              locationTVRight.setEnabled(true);
            } else {
              waitingReplyTVLeft.setVisibility(View.GONE);
              countDownTVLeft.setVisibility(View.GONE);
              contentTVLeft.setVisibility(View.VISIBLE);
              dateTVLeft.setEnabled(true);
              locationTVLeft.setEnabled(true);
              waitingReplyTVRight.setVisibility(View.GONE);
              countDownTVRight.setVisibility(View.GONE);
              contentTVRight.setVisibility(View.VISIBLE);
              dateTVRight.setEnabled(true);
              locationTVRight.setEnabled(true);
              dateTVLeft.setText(TimeLineUtils.formatRelativeDate(item.moment.getReplyDate()));
              locationTVLeft.setText(item.moment.getReplyAddress());
              ivPhotoLeft.setImageUrl(item.moment.getReplyImageFileName());
              setImageClick(ivPhotoLeft, item.moment.getReplyImageFileName());
              contentTVLeft.setText(item.moment.getReplyContent());
              // The two location views are height-synced only when both halves have content.
              TimeLineUtils.syncHeights(locationTVLeft, locationTVRight);
            }
          } else {
            // The lover sent this moment, so the halves swap roles.
            lineIV.setImageResource(R.drawable.img_time_moment_send_left);

            dateTVLeft.setText(TimeLineUtils.formatRelativeDate(item.moment.getDate()));
            locationTVLeft.setText(item.moment.getAddress());
            ivPhotoLeft.setImageUrl(item.moment.getImageFileName());
            setImageClick(ivPhotoLeft, item.moment.getImageFileName());
            contentTVLeft.setText(item.moment.getContent());
            if (item.moment.getReplyDate() == null) {
              if (!TimeLineUtils.isOlderThanDay(item.moment.getDate())) {
                waitingReplyTVRight.setVisibility(View.VISIBLE);
              } else {
                waitingReplyTVRight.setVisibility(View.GONE);
              }
              countDownTVRight.setVisibility(View.VISIBLE);
              contentTVRight.setVisibility(View.GONE);
              dateTVRight.setEnabled(false);
              locationTVRight.setEnabled(false);
              locationTVRight.setText(item.moment.getAddress());
              countDownTVRight.setText(TimeLineUtils.getCancelCountdown(item.moment.getDate()));
              ivPhotoRight.setImageUrl("");
              ivPhotoRight.setOnClickListener(null);
              // Clearing the URL and the translation undoes any shift the keep listener made for
              // an earlier item bound to this view.
              ivPhotoRight.setTranslationY(0);

              waitingReplyTVLeft.setVisibility(View.GONE);
              countDownTVLeft.setVisibility(View.GONE);
              contentTVLeft.setVisibility(View.VISIBLE);
              dateTVLeft.setEnabled(true);
              locationTVLeft.setEnabled(true);
            } else {
              waitingReplyTVLeft.setVisibility(View.GONE);
              countDownTVLeft.setVisibility(View.GONE);
              contentTVLeft.setVisibility(View.VISIBLE);
              dateTVLeft.setEnabled(true);
              locationTVLeft.setEnabled(true);
              waitingReplyTVRight.setVisibility(View.GONE);
              countDownTVRight.setVisibility(View.GONE);
              contentTVRight.setVisibility(View.VISIBLE);
              dateTVRight.setEnabled(true);
              locationTVRight.setEnabled(true);
              dateTVRight.setText(TimeLineUtils.formatRelativeDate(item.moment.getReplyDate()));
              locationTVRight.setText(item.moment.getReplyAddress());
              ivPhotoRight.setImageUrl(item.moment.getReplyImageFileName());
              setImageClick(ivPhotoRight, item.moment.getReplyImageFileName());
              contentTVRight.setText(item.moment.getReplyContent());
              TimeLineUtils.syncHeights(locationTVLeft, locationTVRight);
            }
          }
          break;
      }
    }

    /**
     * Reads the shared list directly, so the count follows every change loadRecords makes to it.
     */
    @Override
    public int getItemCount() {
      return timelineItems.size();
    }

    /**
     * Replaces any earlier click listener, so a recycled view opens the current URL.
     */
    private void setImageClick(View view, final String url) {
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ImageDetailActivity.startWithUrl(TimeOtherLoverActivity.this, url);
        }
      });
    }

    /**
     * Any type outside the five named cases falls back to the base class's value.
     */
    @Override
    protected int getItemType(TimeItem data, int position) {
      switch (data.type) {
        case Moment:
          return TYPE_MOMENT;
        case Post:
          return TYPE_POST;
        case Task:
          return TYPE_TASK;
        case Cost:
          return TYPE_COST;
        case MonthDivider:
          return TYPE_MONTH_DIVIDER;
        default:
          return super.getItemType(data, position);
      }
    }

    /**
     * Returns 0 for any type it does not know.
     */
    @Override
    public int getLayoutId(int type) {
      switch (type) {
        case TYPE_MOMENT:
          return R.layout.item_time_moment;
        case TYPE_POST:
          return R.layout.item_time_message;
        case TYPE_COST:
          return R.layout.item_time_cost;
        case TYPE_TASK:
          return R.layout.item_time_task;
        case TYPE_MONTH_DIVIDER:
          return R.layout.item_time_date_divider;
      }
      return 0;
    }
  }

  /**
   * Both names come from the one MiniTimeLover: the lover's name here and the self name in
   * getSelfName.
   */
  private String getLoverName() {
    return lover.getCustomerLoverName();
  }

  private String getSelfName() {
    return lover.getCustomerName();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home arrow closes the screen, and the event is still passed on to super.
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void onLoadEmpty() {

  }
}
