/*
 * Binds the photography main screen's layout to a PhotographyMainActivity: the constructor looks
 * up each view in source by id, stores it in the activity's field, and gives twelve clickable
 * views a listener that forwards to the activity's single onClick. Lookups, casts and listeners
 * are set up in one pass. unbind reverses this: it nulls the activity's view fields, detaches
 * every listener through the references kept in the private View fields, and finally clears
 * target. Each instance is meant to bind once and unbind once.
 */
package com.selnoto.android.activity.photography;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.PagerDotView;
import com.prireno.R;
import com.selnoto.android.widget.ListLinearLayout;
import com.selnoto.android.widget.LoopImageViewPager;
import com.selnoto.android.ui.RefreshStreamRecyclerView;
import com.selnoto.android.ui.StickyTabLayout;

public class PhotographyMainActivity_ViewBinding<T extends PhotographyMainActivity> implements Unbinder {
  /**
   * Holds the activity whose fields are filled; it is set back to null at the end of unbind, which
   * marks the binding as cleared.
   */
  protected T target;

  /**
   * Each click-bound view gets its own field, including views the activity never stores, because
   * unbind needs the reference to remove the listener.
   */
  private View selectMonthlyView;

  private View albumView;

  private View scenicView;

  private View backView;

  private View filterView;

  private View showAdvantageView;

  private View pluginLayoutView;

  private View friendsTipsCollapseView;

  private View closeFriendsView;

  private View toFriendsView;

  private View moreAlbumView;

  private View pluginTextView;

  @UiThread
  public PhotographyMainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up, cast into the activity field, remembered
    // for unbind, then given its listener.
    View view;
    target.mFlBanner = Utils.findRequiredViewAsType(source, R.id.fl_banner, "field 'mFlBanner'", FrameLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", LoopImageViewPager.class);
    target.mBannerDot = Utils.findRequiredViewAsType(source, R.id.banner_dot, "field 'mBannerDot'", PagerDotView.class);
    view = Utils.findRequiredView(source, R.id.tv_select_monthly, "field 'mTvSelectMore' and method 'onClick'");
    target.mTvSelectMore = Utils.castView(view, R.id.tv_select_monthly, "field 'mTvSelectMore'", TextView.class);
    selectMonthlyView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap runs onClick once. doClick passes the clicked view along, so
    // the shared onClick must tell the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mLlGuestWork = Utils.findRequiredViewAsType(source, R.id.ll_guest_work, "field 'mLlGuestWork'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_album, "field 'mTvStyleMore' and method 'onClick'");
    target.mTvStyleMore = Utils.castView(view, R.id.tv_album, "field 'mTvStyleMore'", TextView.class);
    albumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mLlSpecailAlbum = Utils.findRequiredViewAsType(source, R.id.ll_style, "field 'mLlSpecailAlbum'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_scenic, "field 'mTvAttraction' and method 'onClick'");
    target.mTvAttraction = Utils.castView(view, R.id.tv_scenic, "field 'mTvAttraction'", TextView.class);
    scenicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mTlScenic = Utils.findRequiredViewAsType(source, R.id.tl_scenic, "field 'mTlScenic'", TableLayout.class);
    target.mStlContainer = Utils.findRequiredViewAsType(source, R.id.stl_container, "field 'mStlContainer'", StickyTabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'mTvFilter' and method 'onClick'");
    target.mTvFilter = Utils.castView(view, R.id.tv_filter, "field 'mTvFilter'", TextView.class);
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // mDivider is typed as a plain View, so no cast is needed.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mRvSelectPhoto = Utils.findRequiredViewAsType(source, R.id.rv_select_photo, "field 'mRvSelectPhoto'", RefreshStreamRecyclerView.class);
    target.mLlPhotographer = Utils.findRequiredViewAsType(source, R.id.ll_photographer, "field 'mLlPhotographer'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_show_advantage, "field 'mTvShowAdvantage' and method 'onClick'");
    target.mTvShowAdvantage = Utils.castView(view, R.id.tv_show_advantage, "field 'mTvShowAdvantage'", TextView.class);
    showAdvantageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    // The whole plugin row is clickable here, and the tv_plugin text further down also routes to
    // onClick, so either id can arrive for the plugin entry.
    view = Utils.findRequiredView(source, R.id.ll_plugin, "field 'mLlPlugins' and method 'onClick'");
    target.mLlPlugins = Utils.castView(view, R.id.ll_plugin, "field 'mLlPlugins'", LinearLayout.class);
    pluginLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mRlFriendsTips = Utils.findRequiredViewAsType(source, R.id.rl_friends, "field 'mRlFriendsTips'", RelativeLayout.class);
    target.mTvFriendsTips = Utils.findRequiredViewAsType(source, R.id.tv_friends_tips, "field 'mTvFriendsTips'", TextView.class);
    target.mTvNewCount = Utils.findRequiredViewAsType(source, R.id.tv_new_count, "field 'mTvNewCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_friends_tips_collapse, "field 'mFlFriendsTipsCollapse' and method 'onClick'");
    target.mFlFriendsTipsCollapse = Utils.castView(view, R.id.fl_friends_tips_collapse, "field 'mFlFriendsTipsCollapse'", FrameLayout.class);
    friendsTipsCollapseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mFlRoot'", FrameLayout.class);
    // This view and the next three only carry a click handler; the activity has no field for them,
    // so the description names only the method.
    view = Utils.findRequiredView(source, R.id.iv_close_friends, "method 'onClick'");
    closeFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to_friends, "method 'onClick'");
    toFriendsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_album, "method 'onClick'");
    moreAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_plugin, "method 'onClick'");
    pluginTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClick(view);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this, activity code that touches these views hits a NullPointerException instead of a
    // view detached from the window.
    target.mFlBanner = null;
    target.mBanner = null;
    target.mBannerDot = null;
    target.mTvSelectMore = null;
    target.mLlGuestWork = null;
    target.mTvStyleMore = null;
    target.mLlSpecailAlbum = null;
    target.mTvAttraction = null;
    target.mTlScenic = null;
    target.mStlContainer = null;
    target.mToolbar = null;
    target.mTvTitle = null;
    target.mIvBack = null;
    target.mTvFilter = null;
    target.mDivider = null;
    target.mRvSelectPhoto = null;
    target.mLlPhotographer = null;
    target.mTvShowAdvantage = null;
    target.mLlPlugins = null;
    target.mRlFriendsTips = null;
    target.mTvFriendsTips = null;
    target.mTvNewCount = null;
    target.mFlFriendsTipsCollapse = null;
    target.mFlRoot = null;

    // Each anonymous listener captured target, so removing it cuts the path from the view
    // hierarchy back to the activity.
    selectMonthlyView.setOnClickListener(null);
    selectMonthlyView = null;
    albumView.setOnClickListener(null);
    albumView = null;
    scenicView.setOnClickListener(null);
    scenicView = null;
    backView.setOnClickListener(null);
    backView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    showAdvantageView.setOnClickListener(null);
    showAdvantageView = null;
    pluginLayoutView.setOnClickListener(null);
    pluginLayoutView = null;
    friendsTipsCollapseView.setOnClickListener(null);
    friendsTipsCollapseView = null;
    closeFriendsView.setOnClickListener(null);
    closeFriendsView = null;
    toFriendsView.setOnClickListener(null);
    toFriendsView = null;
    moreAlbumView.setOnClickListener(null);
    moreAlbumView = null;
    pluginTextView.setOnClickListener(null);
    pluginTextView = null;

    // Cleared last, so the check at the top catches a repeated unbind.
    this.target = null;
  }
}
