/*
 * Binds the views that the task-posting screen declares for binding into that activity's fields,
 * looking each one up under the given root. The screen's click handling is not wired here. unbind
 * clears the fields and must be called only once.
 */
package com.selnoto.android.ui.tool.weddingtask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class WeddingTaskPostActivity_ViewBinding implements Unbinder {
  private WeddingTaskPostActivity target;

  @UiThread
  public WeddingTaskPostActivity_ViewBinding(WeddingTaskPostActivity activity) {
    // Uses the window's decor view as the lookup root, so each id must exist in the activity's
    // layout.
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public WeddingTaskPostActivity_ViewBinding(WeddingTaskPostActivity target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is missing or the view has another type.
    target.groupRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_group, "field 'groupRecycler'", RecyclerView.class);
    target.groupTV = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTV'", TextView.class);
    target.timeBgIV = Utils.findRequiredViewAsType(source, R.id.iv_time, "field 'timeBgIV'", ImageView.class);
    target.timeTV = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'timeTV'", TextView.class);
    target.contentET = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'contentET'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WeddingTaskPostActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupRecycler = null;
    target.groupTV = null;
    target.timeBgIV = null;
    target.timeTV = null;
    target.contentET = null;
  }
}
