/*
 * Connects MyJoinedGroupActivity to its layout. The constructor looks up the list, the error view
 * and the empty text by id and assigns them to the activity's fields, and it routes clicks on
 * btn_reload to onClick through a debouncing listener. unbind reverses this and may be called only
 * once.
 */
package com.selnoto.android.ui.tool.cooperation;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

public class MyJoinedGroupActivity_ViewBinding implements Unbinder {
  private MyJoinedGroupActivity target;

  private View btnReloadView;

  @UiThread
  public MyJoinedGroupActivity_ViewBinding(MyJoinedGroupActivity target) {
    // Without an explicit view, the window's decor view is the root searched for every id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyJoinedGroupActivity_ViewBinding(final MyJoinedGroupActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type, so a layout mismatch
    // shows up at binding time rather than later as a null field.
    target.mRvJoinedGroup = Utils.findRequiredViewAsType(source, R.id.rv_joined_group, "field 'mRvJoinedGroup'", RecyclerView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error_view, "field 'mErrorView'", FrameLayout.class);
    target.mTvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'mTvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_reload, "method 'onClick'");
    btnReloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyJoinedGroupActivity target = this.target;
    // target is cleared before the fields, so a second unbind call fails here instead of repeating
    // the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvJoinedGroup = null;
    target.mErrorView = null;
    target.mTvEmpty = null;

    btnReloadView.setOnClickListener(null);
    btnReloadView = null;
  }
}
