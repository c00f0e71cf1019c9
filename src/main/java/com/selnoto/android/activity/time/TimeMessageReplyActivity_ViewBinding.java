/*
 * Wires TimeMessageReplyActivity to its layout. Four fields are filled from views found by ID in
 * source, and the emoticon icon, post button and empty area get listeners that call back into the
 * activity. Lookups throw if a view is missing or has the wrong type. The three views that carry
 * listeners are kept in fields only so that unbind can detach those listeners. unbind also nulls
 * the activity's fields and throws if called twice.
 */
package com.selnoto.android.activity.time;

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
import com.selnoto.android.ui.emoji.EmojiPanel;

public class TimeMessageReplyActivity_ViewBinding<T extends TimeMessageReplyActivity> implements Unbinder {
  protected T target;

  private View emoticonView;

  private View postView;

  private View emptyView;

  @UiThread
  public TimeMessageReplyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
    View view;
    // The emoticon view is both a bound field and a click source, so it is found once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.iv_emoticon, "field 'emoticonIV' and method 'onViewClicked'");
    target.emoticonIV = Utils.castView(view, R.id.iv_emoticon, "field 'emoticonIV'", ImageView.class);
    emoticonView = view;
    // DebouncingOnClickListener drops a click that lands before it has re-enabled itself, so a
    // fast double tap reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.emojiPanel = Utils.findRequiredViewAsType(source, R.id.emoji_panel, "field 'emojiPanel'", EmojiPanel.class);
    target.panelWrapper = Utils.findRequiredViewAsType(source, R.id.panel_wrapper, "field 'panelWrapper'", KPSwitchPanelFrameLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_post, "method 'onViewClicked'");
    postView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.empty_view, "method 'onOutsideTouch'");
    emptyView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The touch result is passed straight through, so onOutsideTouch's true consumes the first
        // event and closes the screen.
        return target.onOutsideTouch();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contentET = null;
    target.emoticonIV = null;
    target.emojiPanel = null;
    target.panelWrapper = null;

    // Listeners are detached before the references are dropped, so the views no longer point back
    // at the activity.
    emoticonView.setOnClickListener(null);
    emoticonView = null;
    postView.setOnClickListener(null);
    postView = null;
    emptyView.setOnTouchListener(null);
    emptyView = null;

    this.target = null;
  }
}
