/*
 * Binds WikiMainActivity's three @BindView fields by looking up their ids under a root view,
 * failing if any view is missing or of the wrong type. unbind nulls those fields and may run only
 * once.
 */
package com.selnoto.android.ui.wiki;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.CircleProgressBar;

public class WikiMainActivity_ViewBinding implements Unbinder {
  private WikiMainActivity target;

  @UiThread
  public WikiMainActivity_ViewBinding(WikiMainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WikiMainActivity_ViewBinding(WikiMainActivity target, View source) {
    this.target = target;

    target.mFlNetworkError = Utils.findRequiredViewAsType(source, R.id.view_network_error, "field 'mFlNetworkError'", FrameLayout.class);
    target.mRvWikiMain = Utils.findRequiredViewAsType(source, R.id.rv_wiki_main, "field 'mRvWikiMain'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", CircleProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WikiMainActivity target = this.target;
    // A second unbind throws rather than clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes any later unbind call fail.
    this.target = null;

    target.mFlNetworkError = null;
    target.mRvWikiMain = null;
    target.mProgressBar = null;
  }
}
