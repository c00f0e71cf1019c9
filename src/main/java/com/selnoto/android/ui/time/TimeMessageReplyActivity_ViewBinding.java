/*
 * Connects TimeMessageReplyActivity's fields and handlers to the views of its layout. The emoticon
 * and post buttons both call onViewClicked, and touches on the empty area call onOutsideTouch. The
 * views that have listeners are kept in fields, so unbind can detach those listeners as well as
 * clear the activity's fields.
 */
package com.selnoto.android.ui.time;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dreamtobe.kpswitch.widget.KPSwitchPanelFrameLayout;

import com.prireno.R;
import com.selnoto.android.widget.emoji.EmojiPanel;

public class TimeMessageReplyActivity_ViewBinding implements Unbinder {
  private TimeMessageReplyActivity target;

  private View emoticonView;

  private View postView;

  private View emptyView;

  @UiThread
  public TimeMessageReplyActivity_ViewBinding(TimeMessageReplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public TimeMessageReplyActivity_ViewBinding(final TimeMessageReplyActivity target, View source) {
    this.target = target;

    View view;
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    // One lookup serves both the emoticonIV field and the click handler.
    view = Utils.findRequiredView(source, R.id.iv_emoticon, "field 'emoticonIV' and method 'onViewClicked'");
    target.emoticonIV = Utils.castView(view, R.id.iv_emoticon, "field 'emoticonIV'", ImageView.class);
    emoticonView = view;
    // Clicks pass through a debouncing listener, so rapid repeat taps do not each reach
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.emojiPanel = Utils.findRequiredViewAsType(source, R.id.emoji_panel, "field 'emojiPanel'", EmojiPanel.class);
    target.panelWrapper = Utils.findRequiredViewAsType(source, R.id.panel_wrapper, "field 'panelWrapper'", KPSwitchPanelFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_post, "method 'onViewClicked'");
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_view, "method 'onOutsideTouch'");
    emptyView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // The handler's return value decides whether the touch is consumed; onOutsideTouch always
        // returns true.
        return target.onOutsideTouch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeMessageReplyActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentET = null;
    target.emoticonIV = null;
    target.emojiPanel = null;
    target.panelWrapper = null;

    // Listeners are removed so these views no longer call into the released activity.
    emoticonView.setOnClickListener(null);
    emoticonView = null;
    postView.setOnClickListener(null);
    postView = null;
    emptyView.setOnTouchListener(null);
    emptyView = null;
  }
}
