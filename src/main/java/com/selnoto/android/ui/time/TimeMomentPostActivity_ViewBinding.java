/*
 * Binds TimeMomentPostActivity's view fields and click handlers from the inflated layout, and
 * undoes both in unbind. Each of the four clickable views routes to the single onViewClicked
 * method, which switches on the view id. The listener views are kept in fields so unbind can
 * detach them. The one-argument constructor binds against the window's decor view, so it must run
 * after setContentView.
 */
package com.selnoto.android.ui.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;

public class TimeMomentPostActivity_ViewBinding implements Unbinder {
  private TimeMomentPostActivity target;

  private View viewLocation;

  private View viewPhoto;

  /**
   * Close and post have no field in the activity; they are kept here only so unbind can remove
   * their listeners.
   */
  private View viewClose;

  private View viewPost;

  @UiThread
  public TimeMomentPostActivity_ViewBinding(TimeMomentPostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeMomentPostActivity_ViewBinding(final TimeMomentPostActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the quoted field name when the id is missing from the layout,
    // so the layout and these bindings must change together.
    target.dateTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'dateTimeTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_location, "field 'locationTV' and method 'onViewClicked'");
    target.locationTV = Utils.castView(view, R.id.tv_location, "field 'locationTV'", TextView.class);
    viewLocation = view;
    // DebouncingOnClickListener drops rapid repeat taps, which keeps a double tap on post from
    // submitting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    target.contentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'contentRL'", RelativeLayout.class);
    // The photo view gets both a field and a click listener, though onViewClicked has no case for
    // its id.
    view = Utils.findRequiredView(source, R.id.iv_photo, "field 'photoIV' and method 'onViewClicked'");
    target.photoIV = Utils.castView(view, R.id.iv_photo, "field 'photoIV'", NetworkDraweeView.class);
    viewPhoto = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.rootRL = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'rootRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onViewClicked'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_post, "method 'onViewClicked'");
    viewPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeMomentPostActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields so it no longer holds the view hierarchy; touching them
    // after unbind gives a NullPointerException.
    target.dateTimeTV = null;
    target.locationTV = null;
    target.contentET = null;
    target.contentRL = null;
    target.photoIV = null;
    target.rootRL = null;

    // Each anonymous listener holds the activity through target, so the listeners are removed as
    // well.
    viewLocation.setOnClickListener(null);
    viewLocation = null;
    viewPhoto.setOnClickListener(null);
    viewPhoto = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewPost.setOnClickListener(null);
    viewPost = null;
  }
}
