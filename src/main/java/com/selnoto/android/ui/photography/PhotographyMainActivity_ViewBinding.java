/*
 * Binds the views of the photography main screen's layout into fields of PhotographyMainActivity
 * and routes clicks on thirteen of them to the activity's single onClick(View). The constructor
 * looks up each id under the source view and casts it to the field's type. For each clickable view
 * it also keeps the reference in a private field of this binding, so unbind can later detach the
 * listener. Call unbind once, after construction: it nulls the activity's bound fields, clears
 * each listener, and throws if called again.
 */
package com.selnoto.android.ui.photography;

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
import com.selnoto.android.widget.RefreshStreamRecyclerView;
import com.selnoto.android.widget.StickyTabLayout;

public class PhotographyMainActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views; it stays set from construction until unbind, and null
   * afterwards means the bindings were cleared.
   */
  private PhotographyMainActivity target;

  /**
   * This field and the twelve like it hold each view that got a click listener, whether or not the
   * activity also has a field for it, so unbind can reach it.
   */
  private View viewTvSelectMonthly;

  private View viewTvAlbum;

  private View viewTvScenic;

  private View viewIvBack;

  private View viewTvFilter;

  private View viewTvShowAdvantage;

  private View viewLlPlugin;

  private View viewFlFriendsTipsCollapse;

  private View viewIvCloseFriends;

  private View viewBtnToFriends;

  private View viewTvMoreAlbum;

  private View viewTvPlugin;

  private View viewTvPhotographer;

  @UiThread
  public PhotographyMainActivity_ViewBinding(PhotographyMainActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set or
    // the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotographyMainActivity_ViewBinding(final PhotographyMainActivity target, View source) {
    this.target = target;

    // Reused for each clickable view: it is found as a plain View, stored, cast into the activity
    // field if there is one, and given its listener.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted text names the field in that error message.
    target.mFlBanner = Utils.findRequiredViewAsType(source, R.id.fl_banner, "field 'mFlBanner'", FrameLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'mBanner'", LoopImageViewPager.class);
    target.mBannerDot = Utils.findRequiredViewAsType(source, R.id.banner_dot, "field 'mBannerDot'", PagerDotView.class);
    // The description names both the field and the method, so a missing view reports what depended
    // on it.
    view = Utils.findRequiredView(source, R.id.tv_select_monthly, "field 'mTvSelectMore' and method 'onClick'");
    target.mTvSelectMore = Utils.castView(view, R.id.tv_select_monthly, "field 'mTvSelectMore'", TextView.class);
    viewTvSelectMonthly = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the main
    // thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Every listener here forwards to the same method; the activity has to tell the views
        // apart by v's id.
        target.onClick(v);
      }
    });
    target.mLlGuestWork = Utils.findRequiredViewAsType(source, R.id.ll_guest_work, "field 'mLlGuestWork'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_album, "field 'mTvStyleMore' and method 'onClick'");
    target.mTvStyleMore = Utils.castView(view, R.id.tv_album, "field 'mTvStyleMore'", TextView.class);
    viewTvAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLlSpecailAlbum = Utils.findRequiredViewAsType(source, R.id.ll_style, "field 'mLlSpecailAlbum'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_scenic, "field 'mTvAttraction' and method 'onClick'");
    target.mTvAttraction = Utils.castView(view, R.id.tv_scenic, "field 'mTvAttraction'", TextView.class);
    viewTvScenic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTlScenic = Utils.findRequiredViewAsType(source, R.id.tl_scenic, "field 'mTlScenic'", TableLayout.class);
    target.mStlContainer = Utils.findRequiredViewAsType(source, R.id.stl_container, "field 'mStlContainer'", StickyTabLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_filter, "field 'mTvFilter' and method 'onClick'");
    target.mTvFilter = Utils.castView(view, R.id.tv_filter, "field 'mTvFilter'", TextView.class);
    viewTvFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a plain View with no type check, since only its id is required.
    target.mDivider = Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mRvSelectPhoto = Utils.findRequiredViewAsType(source, R.id.rv_select_photo, "field 'mRvSelectPhoto'", RefreshStreamRecyclerView.class);
    target.mLlPhotographer = Utils.findRequiredViewAsType(source, R.id.ll_photographer, "field 'mLlPhotographer'", ListLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_show_advantage, "field 'mTvShowAdvantage' and method 'onClick'");
    target.mTvShowAdvantage = Utils.castView(view, R.id.tv_show_advantage, "field 'mTvShowAdvantage'", TextView.class);
    viewTvShowAdvantage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_plugin, "field 'mLlPlugins' and method 'onClick'");
    target.mLlPlugins = Utils.castView(view, R.id.ll_plugin, "field 'mLlPlugins'", LinearLayout.class);
    viewLlPlugin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mRlFriendsTips = Utils.findRequiredViewAsType(source, R.id.rl_friends, "field 'mRlFriendsTips'", RelativeLayout.class);
    target.mTvFriendsTips = Utils.findRequiredViewAsType(source, R.id.tv_friends_tips, "field 'mTvFriendsTips'", TextView.class);
    target.mTvNewCount = Utils.findRequiredViewAsType(source, R.id.tv_new_count, "field 'mTvNewCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_friends_tips_collapse, "field 'mFlFriendsTipsCollapse' and method 'onClick'");
    target.mFlFriendsTipsCollapse = Utils.castView(view, R.id.fl_friends_tips_collapse, "field 'mFlFriendsTipsCollapse'", FrameLayout.class);
    viewFlFriendsTipsCollapse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mFlRoot'", FrameLayout.class);
    // This view and the next three get only a listener; the activity has no field for them, so the
    // binding's own field is the sole reference.
    view = Utils.findRequiredView(source, R.id.iv_close_friends, "method 'onClick'");
    viewIvCloseFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_to_friends, "method 'onClick'");
    viewBtnToFriends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_more_album, "method 'onClick'");
    viewTvMoreAlbum = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_plugin, "method 'onClick'");
    viewTvPlugin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_photographer, "method 'onClick'");
    viewTvPhotographer = view;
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
    // Copied into a local first so the field can be cleared before the activity's fields are
    // nulled.
    PhotographyMainActivity target = this.target;
    // A second unbind finds target already null and fails here instead of running into nulled
    // listener fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this block the activity's view fields read null, so its code must not touch them once
    // unbind has run.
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

    // Removing each listener drops the view's reference to an anonymous listener that captures the
    // activity, then the binding forgets the view.
    viewTvSelectMonthly.setOnClickListener(null);
    viewTvSelectMonthly = null;
    viewTvAlbum.setOnClickListener(null);
    viewTvAlbum = null;
    viewTvScenic.setOnClickListener(null);
    viewTvScenic = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewTvFilter.setOnClickListener(null);
    viewTvFilter = null;
    viewTvShowAdvantage.setOnClickListener(null);
    viewTvShowAdvantage = null;
    viewLlPlugin.setOnClickListener(null);
    viewLlPlugin = null;
    viewFlFriendsTipsCollapse.setOnClickListener(null);
    viewFlFriendsTipsCollapse = null;
    viewIvCloseFriends.setOnClickListener(null);
    viewIvCloseFriends = null;
    viewBtnToFriends.setOnClickListener(null);
    viewBtnToFriends = null;
    viewTvMoreAlbum.setOnClickListener(null);
    viewTvMoreAlbum = null;
    viewTvPlugin.setOnClickListener(null);
    viewTvPlugin = null;
    viewTvPhotographer.setOnClickListener(null);
    viewTvPhotographer = null;
  }
}
