/*
 * Runs the trip-shoot home screen, made of a banner, a city grid, monthly guest works and a
 * photographer strip. onCreate binds views, sets the title, creates the four empty lists and
 * styles the tips text, then starts the requests. Each callback, success or failure, refills its
 * own list in place and calls refreshViews, which counts down from -4 before creating the
 * adapters. The adapters read the activity's lists directly. Clicks open the photographer,
 * guest-work, city, detail or web screens and record a tracking event for each.
 */
package com.selnoto.android.activity.tripshoot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalnelix.lib.adapter.AdapterViewHolder;
import com.dalnelix.lib.adapter.BaseRecyclerAdapter;
import com.dalnelix.lib.adapter.ItemDecoration;
import com.dalnelix.lib.random.DensityUtil;
import com.dalnelix.lib.view.NetworkDraweeView;
import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.config.AppConfig;
import com.selnoto.android.activity.BaseLoadingActivity;
import com.selnoto.android.activity.photography.PhotographyTeamDetailActivity;
import com.selnoto.android.activity.web.WebActivity;
import com.selnoto.android.util.ApiClient;
import com.selnoto.android.util.EventTracker;
import com.selnoto.android.util.StringUtils;
import com.selnoto.android.util.ViewUtils;
import com.selnoto.android.component.FullyGridLayoutManager;
import com.selnoto.android.component.LinearListAdapter;
import com.selnoto.android.component.ListCallback;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.common.mini.domain.MiniAdSetting;
import com.selnoto.common.mini.domain.MiniPhotoTeam;
import com.selnoto.common.mini.domain.MiniPhotoTripCity;
import com.selnoto.common.mini.domain.MiniPhotoTripGuestWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Landing page for trip shoots; four independent requests fill the lists, and the views are built
 * once all four have returned.
 */
public class TripShootMainActivity extends BaseLoadingActivity {
  @BindView(R.id.banner)
  LoopImageViewPager mBanner;
  @BindView(R.id.banner_dot)
  PagerDotView mBannerDot;
  @BindView(R.id.fl_banner)
  FrameLayout mFlBanner;
  @BindView(R.id.rv_city)
  RecyclerView mRvCity;
  @BindView(R.id.ll_guest_works)
  ListLinearLayout mLlGuestWorks;
  @BindView(R.id.rv_photographer)
  RecyclerView mRvPhotographer;
  @BindView(R.id.tv_tips)
  TextView mTvTips;
  /**
   * The four lists are created once in initView and passed to the adapters by reference. The
   * callbacks clear and refill them in place rather than replacing them.
   */
  private List<MiniAdSetting> adList;
  private List<MiniPhotoTripCity> cityList;
  private List<MiniPhotoTripGuestWork> guestWorkList;
  private List<MiniPhotoTeam> photographerList;
  /**
   * Counts completed requests, starting at -4; it reaches 0 when the fourth callback arrives.
   */
  private int loadCounter;

  public static void start(Context context) {
    context.startActivity(new Intent(context, TripShootMainActivity.class));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_trip_shoot_main);
    ButterKnife.bind(this);
    this.setTitle("全球旅拍");
    this.initView();
    this.loadData();
  }

  private void initView() {
    EventTracker.trackEvent(this, "旅拍首页-进入");
    this.adList = new ArrayList();
    this.cityList = new ArrayList();
    this.guestWorkList = new ArrayList();
    this.photographerList = new ArrayList();
    // Styles the tips text, giving the highlighted phrase the main color and size 14.
    ViewUtils.setHighlightText(this.mTvTips, "星禾全球旅拍 记录旅途点滴幸福", "全球旅拍", R.color.main_color, 14);
  }

  private void loadData() {
    // One step per request below; the views are bound once all four have returned.
    this.loadCounter = -4;
    this.showLoadingPB();
    HashMap params = new HashMap();
    params.put("position", "app_trip_banner");
    // The banner request is the only one filtered by position; the others send no parameters or
    // only paging.
    ApiClient.request("/adSetting/list", params, new ListCallback<MiniAdSetting>(MiniAdSetting.class) {
      @Override
      public void onFailure() {
        // A failure still counts toward the total, so the loading indicator hides even when a
        // request fails; the list keeps its earlier (initially empty) content.
        TripShootMainActivity.this.refreshViews();
      }

      @Override
      public void onSuccess(List<MiniAdSetting> list) {
        TripShootMainActivity.this.adList.clear();
        // A null or empty ad list hides the whole banner frame, though the banner adapter is still
        // created later with a count of 0.
        if(list != null && !list.isEmpty()) {
          TripShootMainActivity.this.adList.addAll(list);
        } else {
          TripShootMainActivity.this.mFlBanner.setVisibility(View.GONE);
        }

        TripShootMainActivity.this.refreshViews();
      }
    });
    ApiClient.request("/tripCity/listAll", (Map)null, new ListCallback<MiniPhotoTripCity>(MiniPhotoTripCity.class) {
      @Override
      public void onFailure() {
        TripShootMainActivity.this.refreshViews();
      }

      @Override
      public void onSuccess(List<MiniPhotoTripCity> list) {
        TripShootMainActivity.this.cityList.clear();
        if(list != null) {
          TripShootMainActivity.this.cityList.addAll(list);
        }

        TripShootMainActivity.this.refreshViews();
      }
    });
    HashMap pageParams = new HashMap();
    // Requests the first page with four works.
    pageParams.put("page", Integer.valueOf(1));
    pageParams.put("count", Integer.valueOf(4));
    ApiClient.request("/tripGuestWork/monthly", pageParams, new ListCallback<MiniPhotoTripGuestWork>(MiniPhotoTripGuestWork.class) {
      @Override
      public void onFailure() {
        TripShootMainActivity.this.refreshViews();
      }

      @Override
      public void onSuccess(List<MiniPhotoTripGuestWork> list) {
        TripShootMainActivity.this.guestWorkList.clear();
        if(list != null) {
          TripShootMainActivity.this.guestWorkList.addAll(list);
        }

        TripShootMainActivity.this.refreshViews();
      }
    });
    ApiClient.request("/tripTeam/listForAd", (Map)null, new ListCallback<MiniPhotoTeam>(MiniPhotoTeam.class) {
      @Override
      public void onFailure() {
        TripShootMainActivity.this.refreshViews();
      }

      @Override
      public void onSuccess(List<MiniPhotoTeam> list) {
        TripShootMainActivity.this.photographerList.clear();
        if(list != null) {
          TripShootMainActivity.this.photographerList.addAll(list);
        }

        TripShootMainActivity.this.refreshViews();
      }
    });
  }

  private void refreshViews() {
    // Example: after three callbacks the counter is -1, and the fourth brings it to 0, which
    // builds every adapter and hides the loading indicator.
    ++this.loadCounter;
    if(this.loadCounter >= 0) {
      this.mBanner.setAdapter(new BannerAdapter());
      this.mBannerDot.setupWithViewpager(this.mBanner);
      // The cities are laid out in a three-column grid with 10 spacing between items.
      this.mRvCity.setLayoutManager(new FullyGridLayoutManager(this, 3));
      this.mRvCity.addItemDecoration((new ItemDecoration(this)).setSpacing(10));
      this.mRvCity.setAdapter(new CityAdapter());
      this.mLlGuestWorks.setAdapter(new GuestWorkAdapter());
      // The photographers scroll horizontally.
      this.mRvPhotographer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
      this.mRvPhotographer.addItemDecoration((new ItemDecoration(this)).setSpacing(10));
      this.mRvPhotographer.setAdapter(new PhotographerAdapter());
      this.hideLoadingPB();
    }
  }

  @OnClick({2131691457, 2131691459, 2131691252, 2131690953, 2131691421})
  public void onClick(View view) {
    switch(view.getId()) {
      case R.id.tv_photographer:
      case R.id.tv_more_photographer:
        // Passes the city list as loaded so far, which is empty if the city request failed.
        TripShootPhotographerActivity.start(this, this.cityList);
        EventTracker.trackEvent(this, "旅拍首页-更多摄影师");
        break;
      case R.id.tv_more_guest_work:
      case R.id.tv_select_guest_work:
        TripShootGuestWorkActivity.start(this);
        EventTracker.trackEvent(this, "旅拍首页-更多客照");
        break;
      case R.id.ll_show_advantage:
        EventTracker.trackEvent(this, "旅拍首页-优势");
        WebActivity.start(this, AppConfig.TRIP_ADVANTAGE_URL, "#auto_title#");
        break;
      default:
        break;
    }

  }

  /**
   * Shows one card per team from photographerList, each sized to itemWidth.
   */
  private class PhotographerAdapter extends BaseRecyclerAdapter<MiniPhotoTeam> {
    // Two cards per screen width, minus the 60dp of margins.
    private final int itemWidth = (DensityUtil.getScreenWidth(TripShootMainActivity.this) - DensityUtil.dpToPx(60.0F)) / 2;

    public PhotographerAdapter() {
      super(TripShootMainActivity.this, TripShootMainActivity.this.photographerList);
    }

    @Override
    public int getLayoutRes(int viewType) {
      return R.layout.item_trip_shoot_main_photographer;
    }

    @Override
    public void convert(AdapterViewHolder holder, MiniPhotoTeam team, int position) {
      // Appends the "-index.c.jpg" suffix to the photographer's head image file name.
      holder.getDraweeView(R.id.avatar).loadImage(team.getPhotographer().getHeadImgFileName() + "-index.c.jpg");
      holder.getTextView(R.id.tv_location).setText(team.getCity());
      holder.getTextView(R.id.tv_name).setText(team.getPhotographer().getName());
      // The statement is placed on a new line after a dash and wrapped in quotes.
      holder.getTextView(R.id.tv_intro).setText("—\n“" + team.getPhotographer().getStatement() + "”");
      // Width and relayout are applied only when they differ, so recycled holders that are already
      // sized skip the extra layout pass.
      if(holder.itemView.getLayoutParams().width != this.itemWidth) {
        holder.itemView.getLayoutParams().width = this.itemWidth;
        holder.itemView.requestLayout();
      }

    }

    @Override
    protected void onItemClick(AdapterViewHolder holder, MiniPhotoTeam team, int position) {
      PhotographyTeamDetailActivity.start(TripShootMainActivity.this, team, false);
      EventTracker.trackEvent(TripShootMainActivity.this, "旅拍首页-摄影师");
    }
  }

  /**
   * Inflates one row per guest work straight from guestWorkList each time createView is called.
   */
  private class GuestWorkAdapter extends LinearListAdapter {
    @Override
    public int getCount() {
      return TripShootMainActivity.this.guestWorkList.size();
    }

    @Override
    public View createView(ViewGroup parent, int position) {
      final MiniPhotoTripGuestWork work = TripShootMainActivity.this.guestWorkList.get(position);
      View itemView = TripShootMainActivity.this.getLayoutInflater().inflate(R.layout.item_trip_shoot_main_guest_work, parent, false);
      NetworkDraweeView coverView = (NetworkDraweeView)itemView.findViewById(R.id.iv_guest_work);
      TextView issueView = (TextView)itemView.findViewById(R.id.tv_issue);
      coverView.loadImage(work.getCoverImgFileName());
      // Counts every work in the list with the same month, including this work, so the count is at
      // least 1. Example: for months [5, 5, 4, 3], both month-5 rows count 2 and show their issue
      // number, while the month-4 row counts 1.
      int sameMonthCount = 0;

      MiniPhotoTripGuestWork other;
      for(Iterator iterator = TripShootMainActivity.this.guestWorkList.iterator(); iterator.hasNext(); sameMonthCount = other.getMonth() == work.getMonth()?sameMonthCount + 1:sameMonthCount) {
        other = (MiniPhotoTripGuestWork)iterator.next();
      }

      // The issue number is shown only when the month has more than one issue.
      issueView.setText(sameMonthCount > 1?String.format("%d月精选 第%s期", new Object[]{Integer.valueOf(work.getMonth()), StringUtils.toChineseNumber(work.getIssueNumber())}):String.format("%d月精选", new Object[]{Integer.valueOf(work.getMonth())}));
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Only the work's id is passed; the detail screen loads the full work itself.
          TripShootGuestWorkDetailActivity.start(TripShootMainActivity.this, work.getId());
          EventTracker.trackEvent(TripShootMainActivity.this, "旅拍首页-每月客照");
        }
      });
      return itemView;
    }
  }

  private class CityAdapter extends BaseRecyclerAdapter<MiniPhotoTripCity> {
    public CityAdapter() {
      super(TripShootMainActivity.this, TripShootMainActivity.this.cityList);
    }

    @Override
    public int getItemCount() {
      return super.getItemCount();
    }

    @Override
    public int getLayoutRes(int viewType) {
      return R.layout.activity_trip_shoot_main_item_city_item;
    }

    @Override
    public void convert(AdapterViewHolder holder, MiniPhotoTripCity city, int position) {
      // A null shade file name gives an empty URL instead of the suffix being appended to null.
      holder.setImageUrl(R.id.dv_image, city.getShadeImgFileName() == null?"":city.getShadeImgFileName() + "-app.mall.service.jpg");
      holder.setText(R.id.tv_name, city.getName());
      // The hot badge is shown only for popular cities; it is GONE otherwise.
      holder.getView(R.id.tv_hot).setVisibility(city.isPopular()?View.VISIBLE:View.GONE);
    }

    @Override
    protected void onItemClick(AdapterViewHolder holder, MiniPhotoTripCity city, int position) {
      TripShootCityActivity.start(TripShootMainActivity.this, city.getId());
      // The city name goes along with the tracking event.
      EventTracker.trackEventWithParam(TripShootMainActivity.this, "旅拍首页-城市", "城市", city.getName());
    }
  }

  private class BannerAdapter implements LoopImageViewPager.BannerDataSource {
    @Override
    public int getCount() {
      // Zero when the ad request failed or returned nothing.
      return TripShootMainActivity.this.adList.size();
    }

    @Override
    public Uri getImageUri(int position, NetworkDraweeView imageView) {
      Uri uri = null;

      // Any exception while reading or parsing the ad's URL is swallowed, and null is returned for
      // that position.
      try {
        uri = Uri.parse(TripShootMainActivity.this.adList.get(position).getImageUrl());
      } catch (Exception e) {
      }

      return uri;
    }

    @Override
    public void onBannerClick(int position) {
      // Position is zero-based, so the tracked order is position + 1; the first banner records
      // "1".
      EventTracker.trackEventWithParam(TripShootMainActivity.this, "旅拍首页-Banner", "次序", position + 1 + "");
      // The ad's content field is opened as the web page address.
      WebActivity.start(TripShootMainActivity.this, TripShootMainActivity.this.adList.get(position).getContent(), "#auto_title#");
    }
  }
}
