/*
 * Binds the rating header layout's score labels and progress bars into the fields of
 * HotelCommentAdapter.HeaderViewHolder, and clears them in unbind. The target field is set by the
 * constructor and nulled by the first unbind, so a repeated unbind throws.
 */
package com.selnoto.android.ui.hotel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * 下面都是对头部的操作。。。
 */
public class HotelCommentAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private HotelCommentAdapter.HeaderViewHolder target;

  /**
   * findRequiredViewAsType throws, naming the field, when an id is missing or its view has another
   * class. All eight fields are set only if every lookup succeeds.
   */
  @UiThread
  public HotelCommentAdapter$HeaderViewHolder_ViewBinding(HotelCommentAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.averageScore = Utils.findRequiredViewAsType(source, R.id.rating_average_score, "field 'averageScore'", TextView.class);
    target.averageWords = Utils.findRequiredViewAsType(source, R.id.rating_average_words, "field 'averageWords'", TextView.class);
    target.photographyScore = Utils.findRequiredViewAsType(source, R.id.rating_photography_score, "field 'photographyScore'", TextView.class);
    target.styleScore = Utils.findRequiredViewAsType(source, R.id.rating_style_score, "field 'styleScore'", TextView.class);
    target.serviceScore = Utils.findRequiredViewAsType(source, R.id.rating_service_score, "field 'serviceScore'", TextView.class);
    target.environmentBar = Utils.findRequiredViewAsType(source, R.id.rating_first_bar, "field 'environmentBar'", ProgressBar.class);
    target.foodBar = Utils.findRequiredViewAsType(source, R.id.rating_second_bar, "field 'foodBar'", ProgressBar.class);
    target.serviceBar = Utils.findRequiredViewAsType(source, R.id.rating_third_bar, "field 'serviceBar'", ProgressBar.class);
  }

  /**
   * Nulls target first so a repeated call hits the IllegalStateException, then drops each view
   * reference.
   */
  @Override
  @CallSuper
  public void unbind() {
    HotelCommentAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.averageScore = null;
    target.averageWords = null;
    target.photographyScore = null;
    target.styleScore = null;
    target.serviceScore = null;
    target.environmentBar = null;
    target.foodBar = null;
    target.serviceBar = null;
  }
}
