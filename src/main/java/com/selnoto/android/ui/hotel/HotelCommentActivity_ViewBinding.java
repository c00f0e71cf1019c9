/*
 * Binds the recyclerView field of HotelCommentActivity to the hotel_comment_list view and clears
 * it again on unbind. The one-argument constructor searches the activity's decor view.
 */
package com.selnoto.android.ui.hotel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.RefreshRecyclerView;

public class HotelCommentActivity_ViewBinding implements Unbinder {
  private HotelCommentActivity target;

  @UiThread
  public HotelCommentActivity_ViewBinding(HotelCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HotelCommentActivity_ViewBinding(HotelCommentActivity target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RefreshRecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.hotel_comment_list, "field 'recyclerView'", RefreshRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    HotelCommentActivity target = this.target;
    // A second call to unbind throws, because target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
