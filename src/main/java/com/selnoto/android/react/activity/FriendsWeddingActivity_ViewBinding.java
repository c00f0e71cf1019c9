/*
 * Fills and clears the activity's mFlRoot field. The constructor looks up the fl_root view in
 * source as a FrameLayout, and unbind sets the field and the target to null, so a second unbind
 * throws IllegalStateException.
 */
package com.selnoto.android.react.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prireno.R;

public class FriendsWeddingActivity_ViewBinding<T extends FriendsWeddingActivity> implements Unbinder {
   protected T target;

   @UiThread
   public FriendsWeddingActivity_ViewBinding(T target, View source) {
      this.target = target;
      // findRequiredViewAsType fails if the layout has no fl_root view of that type.
      target.mFlRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mFlRoot'", FrameLayout.class);
   }

   @Override
   @CallSuper
   public void unbind() {
      T target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         target.mFlRoot = null;
         this.target = null;
      }
   }
}
