/*
 * Connects TimeCostPostActivity's views to its fields and click handlers. The constructor looks up
 * each view by id in source, assigns seven of them to activity fields, and attaches a listener
 * that calls the matching activity method. Every view that has a listener is also kept in a field
 * of this object so unbind can detach it. unbind clears the activity's fields and these
 * references, and it works once: a second call throws IllegalStateException.
 */
package com.selnoto.android.activity.time;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;

/**
 * The type parameter lets the same binding work for TimeCostPostActivity and any of its
 * subclasses.
 */
public class TimeCostPostActivity_ViewBinding<T extends TimeCostPostActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * This field and those that follow each hold one clicked view, so unbind can remove its listener
   * without looking the view up again.
   */
  private View priceView;

  private View okView;

  private View equalView;

  private View rootView;

  private View number0View;

  private View number1View;

  private View number2View;

  private View number3View;

  private View number4View;

  private View number5View;

  private View number6View;

  private View number7View;

  private View number8View;

  private View number9View;

  private View addView;

  private View subView;

  private View pointView;

  private View delView;

  private View clearView;

  private View closeView;

  /**
   * Every lookup is required: if the layout lacks an id, the call throws with the given
   * description naming the field or method that needed it.
   */
  @UiThread
  public TimeCostPostActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.titleET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'titleET'", EditText.class);
    target.priceSV = Utils.findRequiredViewAsType(source, R.id.sv_price, "field 'priceSV'", HorizontalScrollView.class);
    View view;
    // priceTV is both a field and a click target, so it is found once as a plain View, cast to
    // TextView for the field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.edt_price, "field 'priceTV' and method 'hideKeyboard'");
    target.priceTV = Utils.castView(view, R.id.edt_price, "field 'priceTV'", TextView.class);
    priceView = view;
    // The debouncing listener filters rapid repeat taps, so one tap calls hideKeyboard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideKeyboard();
      }
    });
    target.typeRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_type, "field 'typeRecycler'", RecyclerView.class);
    target.numberKeyboardGL = Utils.findRequiredViewAsType(source, R.id.gl_number_keyboard, "field 'numberKeyboardGL'", GridLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_number_ok, "field 'okIV' and method 'clickPost'");
    target.okIV = Utils.castView(view, R.id.iv_number_ok, "field 'okIV'", ImageView.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPost();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_number_equal, "field 'equalTV' and method 'calculate'");
    target.equalTV = Utils.castView(view, R.id.tv_number_equal, "field 'equalTV'", TextView.class);
    equalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.calculate();
      }
    });

    // The root has no field in the activity; it only forwards taps to touchOutside.
    view = Utils.findRequiredView(source, R.id.fl_root, "method 'touchOutside'");
    rootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.touchOutside();
      }
    });

    // All ten digit keys call clickNumber with the clicked view, whose tag supplies the digit to
    // append.
    view = Utils.findRequiredView(source, R.id.tv_number_0, "method 'clickNumber'");
    number0View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_1, "method 'clickNumber'");
    number1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_2, "method 'clickNumber'");
    number2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_3, "method 'clickNumber'");
    number3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_4, "method 'clickNumber'");
    number4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_5, "method 'clickNumber'");
    number5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_6, "method 'clickNumber'");
    number6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_7, "method 'clickNumber'");
    number7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_8, "method 'clickNumber'");
    number8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_9, "method 'clickNumber'");
    number9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickNumber(v);
      }
    });

    // The operator keys map to clickAdd and clickSub; these ignore the press when no number is
    // pending.
    view = Utils.findRequiredView(source, R.id.tv_number_add, "method 'clickAdd'");
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickAdd();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_sub, "method 'clickSub'");
    subView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSub();
      }
    });

    // Point, delete and clear each map to their own method; none of them receives the view.
    view = Utils.findRequiredView(source, R.id.tv_number_point, "method 'clickPoint'");
    pointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickPoint();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_del, "method 'delNumber'");
    delView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delNumber();
      }
    });

    view = Utils.findRequiredView(source, R.id.tv_number_clear, "method 'clearNumber'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearNumber();
      }
    });

    // Close calls finish, which plays the exit animation.
    view = Utils.findRequiredView(source, R.id.iv_number_close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  /**
   * Nulls the activity's view fields, then detaches and drops every clicked view, and clears
   * target last. The check at the top makes a second call fail instead of dereferencing views that
   * are already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.titleET = null;
    target.priceSV = null;
    target.priceTV = null;
    target.typeRecycler = null;
    target.numberKeyboardGL = null;
    target.okIV = null;
    target.equalTV = null;

    // The listener is removed before the reference is dropped, so the view can no longer call back
    // into the activity through the listener it holds.
    priceView.setOnClickListener(null);
    priceView = null;
    okView.setOnClickListener(null);
    okView = null;
    equalView.setOnClickListener(null);
    equalView = null;
    rootView.setOnClickListener(null);
    rootView = null;
    number0View.setOnClickListener(null);
    number0View = null;
    number1View.setOnClickListener(null);
    number1View = null;
    number2View.setOnClickListener(null);
    number2View = null;
    number3View.setOnClickListener(null);
    number3View = null;
    number4View.setOnClickListener(null);
    number4View = null;
    number5View.setOnClickListener(null);
    number5View = null;
    number6View.setOnClickListener(null);
    number6View = null;
    number7View.setOnClickListener(null);
    number7View = null;
    number8View.setOnClickListener(null);
    number8View = null;
    number9View.setOnClickListener(null);
    number9View = null;
    addView.setOnClickListener(null);
    addView = null;
    subView.setOnClickListener(null);
    subView = null;
    pointView.setOnClickListener(null);
    pointView = null;
    delView.setOnClickListener(null);
    delView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
