/*
 * Binds the views of one comment row's layout into the fields of
 * HotelCommentAdapter.CommentViewHolder and clears those fields again. The constructor looks up
 * each view by id and stores it in the matching holder field. unbind later drops those references.
 * The target field ties the two calls together: it is set in the constructor and nulled by the
 * first unbind, so a second unbind fails instead of passing silently.
 */
package com.selnoto.android.ui.hotel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * 评论内容
 */
public class HotelCommentAdapter$CommentViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled; null once unbind has run.
   */
  private HotelCommentAdapter.CommentViewHolder target;

  /**
   * Each lookup uses findRequiredViewAsType, which throws with the quoted field description if the
   * id is absent from source or the view is not of the given class. All fourteen fields are
   * therefore non-null after construction.
   */
  @UiThread
  public HotelCommentAdapter$CommentViewHolder_ViewBinding(HotelCommentAdapter.CommentViewHolder target,
      View source) {
    this.target = target;

    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.common_comment_user_avatar, "field 'userAvatar'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.common_comment_user_name, "field 'userName'", TextView.class);
    target.userScore = Utils.findRequiredViewAsType(source, R.id.common_comment_user_score, "field 'userScore'", TextView.class);
    target.userContent = Utils.findRequiredViewAsType(source, R.id.common_comment_content, "field 'userContent'", TextView.class);
    target.spreadTV = Utils.findRequiredViewAsType(source, R.id.common_comment_spread, "field 'spreadTV'", TextView.class);
    target.imageCounts = Utils.findRequiredViewAsType(source, R.id.common_comment_image_counts, "field 'imageCounts'", TextView.class);
    target.commentDate = Utils.findRequiredViewAsType(source, R.id.common_comment_date, "field 'commentDate'", TextView.class);
    target.commentUp = Utils.findRequiredViewAsType(source, R.id.common_comment_up, "field 'commentUp'", TextView.class);
    target.imageGroup = Utils.findRequiredViewAsType(source, R.id.common_comment_image_group, "field 'imageGroup'", LinearLayout.class);
    target.imageOne = Utils.findRequiredViewAsType(source, R.id.common_comment_image_1, "field 'imageOne'", ImageView.class);
    target.imageTwo = Utils.findRequiredViewAsType(source, R.id.common_comment_image_2, "field 'imageTwo'", ImageView.class);
    target.imageThree = Utils.findRequiredViewAsType(source, R.id.common_comment_image_3, "field 'imageThree'", ImageView.class);
    target.imageFour = Utils.findRequiredViewAsType(source, R.id.common_comment_image_4, "field 'imageFour'", ImageView.class);
    target.imageFive = Utils.findRequiredViewAsType(source, R.id.common_comment_image_5, "field 'imageFive'", ImageView.class);
  }

  /**
   * Clears the target reference before nulling the holder's view fields, so the holder no longer
   * pins the row's views.
   */
  @Override
  @CallSuper
  public void unbind() {
    HotelCommentAdapter.CommentViewHolder target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userAvatar = null;
    target.userName = null;
    target.userScore = null;
    target.userContent = null;
    target.spreadTV = null;
    target.imageCounts = null;
    target.commentDate = null;
    target.commentUp = null;
    target.imageGroup = null;
    target.imageOne = null;
    target.imageTwo = null;
    target.imageThree = null;
    target.imageFour = null;
    target.imageFive = null;
  }
}
