/*
 * Binds the hotel, grade, text and photo views of HotelCommentPostActivity and clears them again on
 * unbind. The one-argument constructor searches the activity's decor view.
 */
package com.selnoto.android.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.GradeProgressView;

public class HotelCommentPostActivity_ViewBinding implements Unbinder {
  private HotelCommentPostActivity target;

  @UiThread
  public HotelCommentPostActivity_ViewBinding(HotelCommentPostActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotelCommentPostActivity_ViewBinding(HotelCommentPostActivity target, View source) {
    this.target = target;

    target.ivHotel = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_image, "field 'ivHotel'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_name, "field 'tvName'", TextView.class);
    target.tvEnvironment = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_environment_text, "field 'tvEnvironment'", TextView.class);
    target.tvFood = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_food_text, "field 'tvFood'", TextView.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_service_text, "field 'tvService'", TextView.class);
    target.tvEnvironmentScore = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_environment_score, "field 'tvEnvironmentScore'", TextView.class);
    target.tvFoodScore = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_food_score, "field 'tvFoodScore'", TextView.class);
    target.tvServiceScore = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_service_score, "field 'tvServiceScore'", TextView.class);
    target.tvEdit = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_text, "field 'tvEdit'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_text_count, "field 'tvCount'", TextView.class);
    target.pbEnvironment = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_environment_grade, "field 'pbEnvironment'", GradeProgressView.class);
    target.pbFood = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_food_grade, "field 'pbFood'", GradeProgressView.class);
    target.pbService = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_service_grade, "field 'pbService'", GradeProgressView.class);
    target.ryImage = Utils.findRequiredViewAsType(source, R.id.hotel_comment_post_recycler, "field 'ryImage'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HotelCommentPostActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHotel = null;
    target.tvName = null;
    target.tvEnvironment = null;
    target.tvFood = null;
    target.tvService = null;
    target.tvEnvironmentScore = null;
    target.tvFoodScore = null;
    target.tvServiceScore = null;
    target.tvEdit = null;
    target.tvCount = null;
    target.pbEnvironment = null;
    target.pbFood = null;
    target.pbService = null;
    target.ryImage = null;
  }
}
