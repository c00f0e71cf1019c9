/*
 * Wires the views of the InvitationJigsawActivity layout into the activity's fields and later
 * clears them again. The constructor looks up each id under a root view and stores the view, cast
 * to the declared type, in the matching activity field. unbind reverses this by setting every one
 * of those fields to null. The stored target is the only state, and it is what limits unbind to
 * one call per binding. Binding has to run after the activity's content view is set, because every
 * lookup is required.
 */
package com.selnoto.android.ui.tool.invitation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.DrawBoardView;

public class InvitationJigsawActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is kept so unbind can reach those fields, and unbind
   * sets it to null to mark the bindings as cleared.
   */
  private InvitationJigsawActivity target;

  /**
   * Uses the window's decor view as the search root, so ids are found anywhere in the activity's
   * whole view hierarchy, including the layout set with setContentView.
   */
  @UiThread
  public InvitationJigsawActivity_ViewBinding(InvitationJigsawActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required: ButterKnife's findRequiredViewAsType throws IllegalStateException
   * when the id is not under source or the view is not of the requested class, and it puts the
   * quoted field name in that message. A layout missing any of these ids stops binding at that
   * field instead of leaving the field null.
   */
  @UiThread
  public InvitationJigsawActivity_ViewBinding(InvitationJigsawActivity target, View source) {
    this.target = target;

    target.ivSignBottom = Utils.findRequiredViewAsType(source, R.id.img_sign, "field 'ivSignBottom'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'tvTitle'", TextView.class);
    target.bottomSign = Utils.findRequiredViewAsType(source, R.id.layout_bottom_sign, "field 'bottomSign'", LinearLayout.class);
    target.mBaseBottomBar = Utils.findRequiredViewAsType(source, R.id.bottom_base_bar, "field 'mBaseBottomBar'", RelativeLayout.class);
    target.editPicBottomBar = Utils.findRequiredViewAsType(source, R.id.layout_bottom_picture_edit, "field 'editPicBottomBar'", LinearLayout.class);
    target.commonBottomLayout = Utils.findRequiredViewAsType(source, R.id.layout_common_bottom, "field 'commonBottomLayout'", LinearLayout.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.layout_content, "field 'contentLayout'", FrameLayout.class);
    // The signing board is bound as the app's own DrawBoardView, so the layout element with this
    // id must be that class or a subclass for the type check to pass.
    target.mDrawBoardBottom = Utils.findRequiredViewAsType(source, R.id.drawBoard, "field 'mDrawBoardBottom'", DrawBoardView.class);
    target.tvCompose = Utils.findRequiredViewAsType(source, R.id.txt_compose, "field 'tvCompose'", TextView.class);
    target.tvSticker = Utils.findRequiredViewAsType(source, R.id.txt_sticker, "field 'tvSticker'", TextView.class);
    target.btnClearSign = Utils.findRequiredViewAsType(source, R.id.clear_sign, "field 'btnClearSign'", Button.class);
    target.ivSignClose = Utils.findRequiredViewAsType(source, R.id.sign_close, "field 'ivSignClose'", AppCompatImageView.class);
    target.ivSignComplete = Utils.findRequiredViewAsType(source, R.id.sign_complete, "field 'ivSignComplete'", AppCompatImageView.class);
    target.ivCloseEdit = Utils.findRequiredViewAsType(source, R.id.close_edit, "field 'ivCloseEdit'", AppCompatImageView.class);
    target.llySelectBottomBar = Utils.findRequiredViewAsType(source, R.id.layout_select_bottom_bar, "field 'llySelectBottomBar'", LinearLayout.class);
    target.tvEditCompose = Utils.findRequiredViewAsType(source, R.id.txt_compose_edit, "field 'tvEditCompose'", TextView.class);
    target.llyEditSticker = Utils.findRequiredViewAsType(source, R.id.layout_sticker_edit, "field 'llyEditSticker'", LinearLayout.class);
    target.rvSelectBottom = Utils.findRequiredViewAsType(source, R.id.rc_select, "field 'rvSelectBottom'", RecyclerView.class);
    target.tvChangePicture = Utils.findRequiredViewAsType(source, R.id.txt_edit_change_picture, "field 'tvChangePicture'", TextView.class);
    target.tvRotatePicture = Utils.findRequiredViewAsType(source, R.id.txt_edit_rotate, "field 'tvRotatePicture'", TextView.class);
    target.tvtOverturnPicture = Utils.findRequiredViewAsType(source, R.id.txt_edit_overturn, "field 'tvtOverturnPicture'", TextView.class);
    target.ivClosePicBottomBar = Utils.findRequiredViewAsType(source, R.id.close_picture_edit, "field 'ivClosePicBottomBar'", AppCompatImageView.class);
    target.tvSign = Utils.findRequiredViewAsType(source, R.id.txt_sign, "field 'tvSign'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.txt_info, "field 'tvInfo'", TextView.class);
    target.llyGuestStat = Utils.findRequiredViewAsType(source, R.id.layout_guest_stat, "field 'llyGuestStat'", LinearLayout.class);
    target.tvEmotionSticker = Utils.findRequiredViewAsType(source, R.id.txt_expression_edit, "field 'tvEmotionSticker'", TextView.class);
    target.tvTextSticker = Utils.findRequiredViewAsType(source, R.id.txt_character_edit, "field 'tvTextSticker'", TextView.class);
    target.tvGraphicsSticker = Utils.findRequiredViewAsType(source, R.id.txt_figure_edit, "field 'tvGraphicsSticker'", TextView.class);
    target.imgGuestStatSelect = Utils.findRequiredViewAsType(source, R.id.img_guest_stat_select, "field 'imgGuestStatSelect'", ImageView.class);
    // Bound only as a ViewGroup, so any container class in the layout satisfies the type check
    // here.
    target.tileBar = Utils.findRequiredViewAsType(source, R.id.layout_simple_navi_bar, "field 'tileBar'", ViewGroup.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.img_close, "field 'ivBack'", ImageView.class);
    target.ivSubmit = Utils.findRequiredViewAsType(source, R.id.img_submit, "field 'ivSubmit'", ImageView.class);
    target.mLayoutSignBottom = Utils.findRequiredViewAsType(source, R.id.layout_sign_board, "field 'mLayoutSignBottom'", FrameLayout.class);
  }

  /**
   * Call this at most once. The activity must not use these fields afterwards, because each one is
   * set to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    InvitationJigsawActivity target = this.target;
    // A second call finds target already null and throws, rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting every field to null drops the activity's references into the view tree through these
    // fields. Any field added to the constructor needs a matching line here.
    target.ivSignBottom = null;
    target.tvTitle = null;
    target.bottomSign = null;
    target.mBaseBottomBar = null;
    target.editPicBottomBar = null;
    target.commonBottomLayout = null;
    target.contentLayout = null;
    target.mDrawBoardBottom = null;
    target.tvCompose = null;
    target.tvSticker = null;
    target.btnClearSign = null;
    target.ivSignClose = null;
    target.ivSignComplete = null;
    target.ivCloseEdit = null;
    target.llySelectBottomBar = null;
    target.tvEditCompose = null;
    target.llyEditSticker = null;
    target.rvSelectBottom = null;
    target.tvChangePicture = null;
    target.tvRotatePicture = null;
    target.tvtOverturnPicture = null;
    target.ivClosePicBottomBar = null;
    target.tvSign = null;
    target.tvInfo = null;
    target.llyGuestStat = null;
    target.tvEmotionSticker = null;
    target.tvTextSticker = null;
    target.tvGraphicsSticker = null;
    target.imgGuestStatSelect = null;
    target.tileBar = null;
    target.ivBack = null;
    target.ivSubmit = null;
    target.mLayoutSignBottom = null;
  }
}
