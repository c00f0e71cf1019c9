/*
 * Connects a HomeWeddingTimeFragment's view fields to the views in its layout and sends taps on
 * its interactive views back to the fragment. The constructor looks up each view by id inside
 * `source` and stores it on the fragment. Eight views get click listeners that all call the
 * fragment's single onClick, and the reply mask gets a touch listener that calls handleMaskTouch.
 * The binding keeps its own reference to each view with a listener so that unbind can null the
 * fragment's fields and detach every listener; calling unbind a second time throws.
 */
package com.selnoto.android.ui.time;

import android.annotation.SuppressLint;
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
import com.selnoto.android.widget.NoticeFlipper;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;

public class HomeWeddingTimeFragment_ViewBinding implements Unbinder {

    /**
     * Set by the constructor and cleared by unbind, so a null value means the bindings have
     * already been released.
     */
    private HomeWeddingTimeFragment target;

    /**
     * One reference for each view that has a listener, kept so unbind can detach it; five of these
     * (mine, more, notify, reply, to-ramble) have no field on the fragment, so only this binding
     * holds them.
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

    /**
     * The lint suppression covers the touch listener on the reply mask, which handles touches
     * without ever calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public HomeWeddingTimeFragment_ViewBinding(final HomeWeddingTimeFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from `source` or the view is not of
        // the given class; the quoted text names the field in that error message.
        target.rootCL = Utils.findRequiredViewAsType(source, R.id.cl_root, "field 'rootCL'", CoordinatorLayout.class);
        target.dateTV = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'dateTV'", TextView.class);
        target.notifyDotIV = Utils.findRequiredViewAsType(source, R.id.iv_notify_dot, "field 'notifyDotIV'", ImageView.class);
        target.anniversaryFP = Utils.findRequiredViewAsType(source, R.id.flipper_anniversary, "field 'anniversaryFP'", NoticeFlipper.class);
        target.anniversaryTipsFP = Utils.findRequiredViewAsType(source, R.id.flipper_anniversary_tips, "field 'anniversaryTipsFP'", NoticeFlipper.class);
        target.avatarLeftIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_left, "field 'avatarLeftIV'", ImageView.class);
        target.avatarRightIV = Utils.findRequiredViewAsType(source, R.id.iv_avatar_right, "field 'avatarRightIV'", ImageView.class);
        // Views that are both a field and a click target are looked up once and then cast, so the
        // fragment field and the listener reference are the same instance.
        View momentIV = Utils.findRequiredView(source, R.id.iv_moment, "field 'momentIV' and method 'onClick'");
        target.momentIV = Utils.castView(momentIV, R.id.iv_moment, "field 'momentIV'", ImageView.class);
        viewMoment = momentIV;
        // ButterKnife's debouncing listener ignores further clicks that arrive before the current
        // one has been handled, so a quick double tap reaches the fragment once.
        momentIV.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Every bound click goes to the same onClick method, so the fragment must tell the
                // views apart by the id of `view`.
                target.onClick(view);
            }
        });
        target.nameLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_name_left, "field 'nameLeftTV'", TextView.class);
        target.countLeftTV = Utils.findRequiredViewAsType(source, R.id.tv_count_left, "field 'countLeftTV'", TextView.class);
        target.nameRightTV = Utils.findRequiredViewAsType(source, R.id.tv_name_right, "field 'nameRightTV'", TextView.class);
        target.countRightTV = Utils.findRequiredViewAsType(source, R.id.tv_count_right, "field 'countRightTV'", TextView.class);
        target.timelineRV = Utils.findRequiredViewAsType(source, R.id.rv_timeline, "field 'timelineRV'", SwipeRefreshRecyclerView.class);
        View notBindView = Utils.findRequiredView(source, R.id.view_not_bind, "field 'notBindView' and method 'onClick'");
        // The field is a plain View, so unlike momentIV no cast is needed.
        target.notBindView = notBindView;
        viewNotBind = notBindView;
        notBindView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // These two views are bound without listeners, so unbind only has to null their fields.
        target.emptyView = Utils.findRequiredView(source, R.id.view_empty, "field 'emptyView'");
        target.networkErrorView = Utils.findRequiredView(source, R.id.view_network_error, "field 'networkErrorView'");
        View replyMomentView = Utils.findRequiredView(source, R.id.rl_reply_moment, "field 'momentReplyRL' and method 'handleMaskTouch'");
        target.momentReplyRL = Utils.castView(replyMomentView, R.id.rl_reply_moment, "field 'momentReplyRL'", RelativeLayout.class);
        viewReplyMoment = replyMomentView;
        // Whatever handleMaskTouch returns is passed straight back; returning true consumes the
        // event, so the mask's own touch handling does not run.
        replyMomentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return target.handleMaskTouch();
            }
        });
        target.momentTimeTV = Utils.findRequiredViewAsType(source, R.id.tv_date_time, "field 'momentTimeTV'", TextView.class);
        target.momentLocationTV = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'momentLocationTV'", TextView.class);
        // Same NetworkDraweeView class as the import, written with its full name.
        target.momentPhotoIV = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'momentPhotoIV'", com.dalnelix.lib.view.NetworkDraweeView.class);
        target.momentContentTV = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'momentContentTV'", TextView.class);
        target.momentContentRL = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'momentContentRL'", RelativeLayout.class);
        View newTimeView = Utils.findRequiredView(source, R.id.btn_new_time_record, "field 'btnNewTime' and method 'onClick'");
        target.btnNewTime = Utils.castView(newTimeView, R.id.btn_new_time_record, "field 'btnNewTime'", TextView.class);
        viewNewTimeRecord = newTimeView;
        newTimeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // These five views are bound only for their click handler and are never stored on the
        // fragment.
        viewMine = Utils.findRequiredView(source, R.id.iv_mine, "method 'onClick'");
        viewMine.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewMore = Utils.findRequiredView(source, R.id.iv_more, "method 'onClick'");
        viewMore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewNotify = Utils.findRequiredView(source, R.id.iv_notify, "method 'onClick'");
        viewNotify.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewReply = Utils.findRequiredView(source, R.id.tv_reply, "method 'onClick'");
        viewReply.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        viewToRamble = Utils.findRequiredView(source, R.id.tv_to_ramble, "method 'onClick'");
        viewToRamble.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Copies the target and clears this.target before any other work, so a second call reaches the
     * null check and throws rather than running twice.
     */
    @Override
    @CallSuper
    public void unbind() {
        HomeWeddingTimeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls all 23 view fields on the fragment so it no longer refers to the old view
        // hierarchy.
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

        // Removing each listener also drops the anonymous listener's captured reference to the
        // fragment.
        viewMoment.setOnClickListener(null);
        viewMoment = null;
        viewNotBind.setOnClickListener(null);
        viewNotBind = null;
        // The reply mask carries a touch listener, not a click listener, so it is cleared with
        // setOnTouchListener.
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
    }
}
