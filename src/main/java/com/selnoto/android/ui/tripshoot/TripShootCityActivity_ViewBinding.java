/*
 * Binds the city screen's many views into TripShootCityActivity fields and hooks four views up to
 * its onClick. The intro text and the guest-work "more" frame are both fields and click targets,
 * so each is looked up once, cast, and then given a listener. The service frame and the
 * more-photographer view are click-only and are referenced only from this class. unbind reverses
 * all of it: it nulls every field, detaches the four listeners and forgets the target, after which
 * another unbind throws.
 */
package com.selnoto.android.ui.tripshoot;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.GradeProgressView;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.NetworkKeepDraweeView;
import com.selnoto.android.widget.UnkownTabView;

public class TripShootCityActivity_ViewBinding<T extends TripShootCityActivity> implements Unbinder {
  protected T target;

  /**
   * The four clickable views are held here so unbind can clear their listeners, even for the two
   * that have no activity field.
   */
  private View viewIntro;

  private View viewGuestWorkMore;

  private View viewService;

  private View viewMorePhotographer;

  @UiThread
  public TripShootCityActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAppbarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'mAppbarLayout'", AppBarLayout.class);
    target.mIvCity = Utils.findRequiredViewAsType(source, R.id.iv_city, "field 'mIvCity'", NetworkKeepDraweeView.class);
    target.mLlIntroArea = Utils.findRequiredViewAsType(source, R.id.ll_intro_area, "field 'mLlIntroArea'", LinearLayout.class);
    target.mTvEnglishName = Utils.findRequiredViewAsType(source, R.id.tv_english_name, "field 'mTvEnglishName'", TextView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    // Looked up once as a plain View, so the same instance both fills mTvIntro through castView
    // and receives the listener.
    view = Utils.findRequiredView(source, R.id.tv_intro, "field 'mTvIntro' and method 'onClick'");
    target.mTvIntro = Utils.castView(view, R.id.tv_intro, "field 'mTvIntro'", TextView.class);
    viewIntro = view;
    // The debounced listener forwards to the activity's shared onClick, which has to tell the four
    // clickable views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The rating bars are custom GradeProgressView instances. The class named in each lookup must
    // match the view type in the layout, or the cast fails at bind time.
    target.mRateFood = Utils.findRequiredViewAsType(source, R.id.rate_food, "field 'mRateFood'", GradeProgressView.class);
    target.mRateScenery = Utils.findRequiredViewAsType(source, R.id.rate_scenery, "field 'mRateScenery'", GradeProgressView.class);
    target.mRateConsume = Utils.findRequiredViewAsType(source, R.id.rate_consume, "field 'mRateConsume'", GradeProgressView.class);
    target.mRateRelax = Utils.findRequiredViewAsType(source, R.id.rate_relax, "field 'mRateRelax'", GradeProgressView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", UnkownTabView.class);
    target.mSvContent = Utils.findRequiredViewAsType(source, R.id.sv_content, "field 'mSvContent'", NestedScrollView.class);
    target.mTvGuestWorkHeader = Utils.findRequiredViewAsType(source, R.id.tv_guestwork_header, "field 'mTvGuestWorkHeader'", TextView.class);
    target.mLlGuestWorks = Utils.findRequiredViewAsType(source, R.id.ll_guest_works, "field 'mLlGuestWorks'", LinearLayout.class);
    // Follows the same pattern as the intro: the field and the click target share one lookup.
    view = Utils.findRequiredView(source, R.id.fl_guest_work_more, "field 'mFlGuestWorkMore' and method 'onClick'");
    target.mFlGuestWorkMore = Utils.castView(view, R.id.fl_guest_work_more, "field 'mFlGuestWorkMore'", FrameLayout.class);
    viewGuestWorkMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvPhotographerHeader = Utils.findRequiredViewAsType(source, R.id.tv_photographer_header, "field 'mTvPhotographerHeader'", TextView.class);
    target.mRvPhotographers = Utils.findRequiredViewAsType(source, R.id.rv_photographers, "field 'mRvPhotographers'", RecyclerView.class);
    target.mTvStoreHeader = Utils.findRequiredViewAsType(source, R.id.tv_store_header, "field 'mTvStoreHeader'", TextView.class);
    target.mTvStoreAddress = Utils.findRequiredViewAsType(source, R.id.tv_store_address, "field 'mTvStoreAddress'", TextView.class);
    target.mTvBusinessHours = Utils.findRequiredViewAsType(source, R.id.tv_business_hours, "field 'mTvBusinessHours'", TextView.class);
    target.mTvStorePhone = Utils.findRequiredViewAsType(source, R.id.tv_store_phone, "field 'mTvStorePhone'", TextView.class);
    target.mRvStore = Utils.findRequiredViewAsType(source, R.id.rv_store, "field 'mRvStore'", RecyclerView.class);
    target.mTvCommentHeader = Utils.findRequiredViewAsType(source, R.id.tv_comment_header, "field 'mTvCommentHeader'", TextView.class);
    target.mTvTotalGrade = Utils.findRequiredViewAsType(source, R.id.tv_total_grade, "field 'mTvTotalGrade'", TextView.class);
    target.mTvCommentCount = Utils.findRequiredViewAsType(source, R.id.tv_comment_count, "field 'mTvCommentCount'", TextView.class);
    // The field mTvPercent is bound to the tv_good_comment_percent id, so renaming either side
    // must keep this pairing.
    target.mTvPercent = Utils.findRequiredViewAsType(source, R.id.tv_good_comment_percent, "field 'mTvPercent'", TextView.class);
    target.mLlCityComments = Utils.findRequiredViewAsType(source, R.id.ll_city_comments, "field 'mLlCityComments'", ListLinearLayout.class);
    // Click-only view: no activity field is assigned, so this class's own reference is the only
    // one unbind can use to detach it.
    view = Utils.findRequiredView(source, R.id.fl_service, "method 'onClick'");
    viewService = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_photographer, "method 'onClick'");
    viewMorePhotographer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field stops the activity from holding the view tree through these references
    // once it is unbound.
    target.mAppbarLayout = null;
    target.mIvCity = null;
    target.mLlIntroArea = null;
    target.mTvEnglishName = null;
    target.mTvName = null;
    target.mTvIntro = null;
    target.mRateFood = null;
    target.mRateScenery = null;
    target.mRateConsume = null;
    target.mRateRelax = null;
    target.mTvTitle = null;
    target.mToolbar = null;
    target.mTabView = null;
    target.mSvContent = null;
    target.mTvGuestWorkHeader = null;
    target.mLlGuestWorks = null;
    target.mFlGuestWorkMore = null;
    target.mTvPhotographerHeader = null;
    target.mRvPhotographers = null;
    target.mTvStoreHeader = null;
    target.mTvStoreAddress = null;
    target.mTvBusinessHours = null;
    target.mTvStorePhone = null;
    target.mRvStore = null;
    target.mTvCommentHeader = null;
    target.mTvTotalGrade = null;
    target.mTvCommentCount = null;
    target.mTvPercent = null;
    target.mLlCityComments = null;

    // The listeners reference the target, so they are detached before the view references are
    // dropped.
    viewIntro.setOnClickListener(null);
    viewIntro = null;
    viewGuestWorkMore.setOnClickListener(null);
    viewGuestWorkMore = null;
    viewService.setOnClickListener(null);
    viewService = null;
    viewMorePhotographer.setOnClickListener(null);
    viewMorePhotographer = null;

    // Clearing target makes any repeated unbind hit the check above and throw.
    this.target = null;
  }
}
