/*
 * Binds a HomeWeddingTimeFragment to its inflated layout. The constructor looks up each required
 * view by id, stores it into the fragment's fields, and wires click and touch listeners that call
 * back into the fragment's onClick and handleMaskTouch. Every view that gets a listener is also
 * kept in a private field of this binder, so unbind can later detach those listeners and clear the
 * fragment's view fields. The constructor must run on the UI thread after the layout exists.
 * unbind may be called exactly once afterwards; a second call throws.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnelix.lib.view.NetworkDraweeView;
import com.prireno.R;
import com.selnoto.android.ui.AvatarImageView;
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;

public class HomeWeddingTimeFragment_ViewBinding<T extends HomeWeddingTimeFragment> implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null is also how a repeated unbind
   * is detected.
   */
  protected T target;

  /**
   * Views with listeners are held here and not only on the target, because some of them (iv_mine,
   * iv_more, iv_notify, tv_reply, tv_to_ramble) have no field on the fragment, and unbind would
   * otherwise have no way to reach them.
   */
  private View viewMoment;

  private View viewNotBind;

  private View viewReplyMoment;

  private View viewNewTimeRecord;

  private View viewMine;

  private View viewMore;

  private View viewNotify;

  private View viewReply;

  private View viewToRamble;

  @UiThread
  public HomeWeddingTimeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each required lookup fails with the quoted description if the id is missing or the view has
    // the wrong type, so a layout change shows up at bind time rather than as a later null
    // dereference.
    target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", CoordinatorLayout.class);
    target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'dateTV'", TextView.class);
    target.notifyDotIV = Utils.findRequiredViewAsType(source, R.id.iv_notify_dot, "field 'notifyDotIV'", ImageView.class);
    target.anniversaryFP = Utils.findRequiredViewAsType(source, R.id.flipper_anniversary, "field 'anniversaryFP'", NoticeFlipper.class);
    target.anniversaryTipsFP = Utils.findRequiredViewAsType(source, R.id.flipper_anniversary_tips, "field 'anniversaryTipsFP'", NoticeFlipper.class);
    target.avatarLeftIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_left, "field 'avatarLeftIV'", AvatarImageView.class);
    target.avatarRightIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_right, "field 'avatarRightIV'", AvatarImageView.class);
    // One local is reused for every view that needs both a field and a listener: the view is found
    // once untyped, cast for the field, then remembered for unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.iv_moment, "field 'momentIV' and method 'onClick'");
    target.momentIV = Utils.castView(view, R.id.iv_moment, "field 'momentIV'", ImageView.class);
    viewMoment = view;
    // Every clickable view routes to the same target.onClick, so the fragment must tell them apart
    // by the view's id. The debouncing wrapper drops a click that arrives before the previous
    // debounced click has been dispatched.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.nameLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_name_left, "field 'nameLeftTV'", TextView.class);
    target.countLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_count_left, "field 'countLeftTV'", TextView.class);
    target.nameRightTV = Utils.findRequiredViewAsType(source, R.id.tv_name_right, "field 'nameRightTV'", TextView.class);
    target.countRightTV = Utils.findRequiredViewAsType(source, R.id.tv_count_right, "field 'countRightTV'", TextView.class);
    target.timelineRV = Utils.findRequiredViewAsType(source, R.id.rv_timeline, "field 'timelineRV'", SwipeRefreshRecyclerView.class);
    // notBindView is stored as a plain View, so no cast is needed here, unlike momentIV above.
    view = Utils.findRequiredView(source, R.id.view_not_bind, "field 'notBindView' and method 'onClick'");
    target.notBindView = view;
    viewNotBind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.emptyView = Utils.findRequiredView(source, R.id.view_empty, "field 'emptyView'");
    target.networkErrorView = Utils.findRequiredView(source, R.id.view_network_error, "field 'networkErrorView'");
    view = Utils.findRequiredView(source, R.id.rl_reply_moment, "field 'momentReplyRL' and method 'handleMaskTouch'");
    target.momentReplyRL = Utils.castView(view, R.id.rl_reply_moment, "field 'momentReplyRL'", RelativeLayout.class);
    viewReplyMoment = view;
    // The reply mask uses a touch listener rather than a click listener. handleMaskTouch's return
    // value becomes the onTouch result, so returning true consumes each touch on the mask and
    // keeps it from reaching the views beneath.
    view.setOnTouchListener(new View.OnTouchListener() {
       @Override
       public boolean onTouch(View v, MotionEvent event) {
          return target.handleMaskTouch();
       }
    });
    target.momentTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'momentTimeTV'", TextView.class);
    target.momentLocationTV = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'momentLocationTV'", TextView.class);
    target.momentPhotoIV = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'momentPhotoIV'", NetworkDraweeView.class);
    target.momentContentTV = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'momentContentTV'", TextView.class);
    target.momentContentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'momentContentRL'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_new_time_record, "field 'btnNewTime' and method 'onClick'");
    target.btnNewTime = Utils.castView(view, R.id.btn_new_time_record, "field 'btnNewTime'", TextView.class);
    viewNewTimeRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on, the views get a listener but no field on the fragment, which is why the
    // description names only the method.
    view = Utils.findRequiredView(source, R.id.iv_mine, "method 'onClick'");
    viewMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onClick'");
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_notify, "method 'onClick'");
    viewNotify = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reply, "method 'onClick'");
    viewReply = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_to_ramble, "method 'onClick'");
    viewToRamble = view;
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
    // Copies the target into a local so the null check and all the clearing work on one reference.
    // Once this.target is nulled at the end, any later call hits the exception.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears every view field that the constructor assigned, so the fragment holds no references
    // to a view hierarchy that is going away.
    target.rootCL = null;
    target.dateTV = null;
    target.notifyDotIV = null;
    target.anniversaryFP = null;
    target.anniversaryTipsFP = null;
    target.avatarLeftIV = null;
    target.avatarRightIV = null;
    target.momentIV = null;
    target.nameLeftTV = null;
    target.countLeftTV = null;
    target.nameRightTV = null;
    target.countRightTV = null;
    target.timelineRV = null;
    target.notBindView = null;
    target.emptyView = null;
    target.networkErrorView = null;
    target.momentReplyRL = null;
    target.momentTimeTV = null;
    target.momentLocationTV = null;
    target.momentPhotoIV = null;
    target.momentContentTV = null;
    target.momentContentRL = null;
    target.btnNewTime = null;

    // Listeners are removed before the binder drops its references, since each anonymous listener
    // captures target and would keep the fragment reachable from the views. viewReplyMoment is
    // cleared with setOnTouchListener because it was given a touch listener, not a click listener.
    viewMoment.setOnClickListener(null);
    viewMoment = null;
    viewNotBind.setOnClickListener(null);
    viewNotBind = null;
    viewReplyMoment.setOnTouchListener(null);
    viewReplyMoment = null;
    viewNewTimeRecord.setOnClickListener(null);
    viewNewTimeRecord = null;
    viewMine.setOnClickListener(null);
    viewMine = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewNotify.setOnClickListener(null);
    viewNotify = null;
    viewReply.setOnClickListener(null);
    viewReply = null;
    viewToRamble.setOnClickListener(null);
    viewToRamble = null;

    // Cleared last; from then on the binder counts as unbound.
    this.target = null;
  }
}
