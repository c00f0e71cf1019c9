/*
 * Connects TimeCostPostActivity to its layout. The constructor looks up each view by id, stores
 * the ones the activity uses in its fields, and attaches click listeners that forward to the
 * activity's handlers. Every clickable view is also kept in a field here, so unbind can detach its
 * listener and drop the reference. The binding is created on the UI thread after the layout is
 * set, as the activity does in initViews, and unbind can succeed only once.
 */
package com.selnoto.android.ui.time;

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

public class TimeCostPostActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. unbind sets it to null, which also marks the binding as cleared.
     */
    private TimeCostPostActivity target;

    /**
     * Views that carry click listeners, held only so unbind can remove those listeners.
     */
    private View priceView;
    private View okView;
    private View equalView;
    private View rootView;
    private View digit0View;
    private View digit1View;
    private View digit2View;
    private View digit3View;
    private View digit4View;
    private View digit5View;
    private View digit6View;
    private View digit7View;
    private View digit8View;
    private View digit9View;
    private View addView;
    private View subView;
    private View pointView;
    private View deleteView;
    private View clearView;
    private View closeView;

    @UiThread
    public TimeCostPostActivity_ViewBinding(TimeCostPostActivity target) {
        // Binds against the activity's whole window, whose decor view contains the content layout.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id or a wrong view type fails at once, with an error
     * that names the field or method given in the description string.
     */
    @UiThread
    public TimeCostPostActivity_ViewBinding(final TimeCostPostActivity target, View source) {
        this.target = target;

        target.titleET = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'titleET'", EditText.class);
        target.priceSV = Utils.findRequiredViewAsType(source, R.id.sv_price, "field 'priceSV'", HorizontalScrollView.class);
        // The price view is both a field and a click target. It is found once as a plain View,
        // cast to TextView for the field, and the listener goes on that same view.
        View viewPrice = Utils.findRequiredView(source, R.id.edt_price, "field 'priceTV' and method 'hideKeyboard'");
        target.priceTV = Utils.castView(viewPrice, R.id.edt_price, "field 'priceTV'", TextView.class);
        priceView = viewPrice;
        // DebouncingOnClickListener drops clicks that arrive too fast, so a double tap on a key or
        // on OK runs the handler only once.
        viewPrice.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.hideKeyboard();
            }
        });
        // The category grid and the keypad are fields only and get no listener here.
        target.typeRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_type, "field 'typeRecycler'", RecyclerView.class);
        target.numberKeyboardGL = Utils.findRequiredViewAsType(source, R.id.gl_number_keyboard, "field 'numberKeyboardGL'", GridLayout.class);
        // OK runs clickPost, which may calculate first and then submits the cost.
        View viewOk = Utils.findRequiredView(source, R.id.iv_number_ok, "field 'okIV' and method 'clickPost'");
        target.okIV = Utils.castView(viewOk, R.id.iv_number_ok, "field 'okIV'", ImageView.class);
        okView = viewOk;
        viewOk.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickPost();
            }
        });
        // The = key is also the equalTV field, whose visibility refreshDisplay toggles.
        View viewEqual = Utils.findRequiredView(source, R.id.tv_number_equal, "field 'equalTV' and method 'calculate'");
        target.equalTV = Utils.castView(viewEqual, R.id.tv_number_equal, "field 'equalTV'", TextView.class);
        equalView = viewEqual;
        viewEqual.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.calculate();
            }
        });

        // The root layout has no field; a tap on it only runs touchOutside.
        rootView = Utils.findRequiredView(source, R.id.fl_root, "method 'touchOutside'");
        rootView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.touchOutside();
            }
        });
        // Each digit key passes its own view, so clickNumber reads the digit from that view's tag
        // rather than from which listener fired.
        digit0View = Utils.findRequiredView(source, R.id.tv_number_0, "method 'clickNumber'");
        digit0View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        // Keys 1 to 9 repeat the wiring of key 0, each with its own listener instance.
        digit1View = Utils.findRequiredView(source, R.id.tv_number_1, "method 'clickNumber'");
        digit1View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit2View = Utils.findRequiredView(source, R.id.tv_number_2, "method 'clickNumber'");
        digit2View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit3View = Utils.findRequiredView(source, R.id.tv_number_3, "method 'clickNumber'");
        digit3View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit4View = Utils.findRequiredView(source, R.id.tv_number_4, "method 'clickNumber'");
        digit4View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit5View = Utils.findRequiredView(source, R.id.tv_number_5, "method 'clickNumber'");
        digit5View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit6View = Utils.findRequiredView(source, R.id.tv_number_6, "method 'clickNumber'");
        digit6View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit7View = Utils.findRequiredView(source, R.id.tv_number_7, "method 'clickNumber'");
        digit7View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit8View = Utils.findRequiredView(source, R.id.tv_number_8, "method 'clickNumber'");
        digit8View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        digit9View = Utils.findRequiredView(source, R.id.tv_number_9, "method 'clickNumber'");
        digit9View.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickNumber(view);
            }
        });
        // The + and - keys push the pending number together with an operator; both are refused
        // while no number is pending.
        addView = Utils.findRequiredView(source, R.id.tv_number_add, "method 'clickAdd'");
        addView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickAdd();
            }
        });
        subView = Utils.findRequiredView(source, R.id.tv_number_sub, "method 'clickSub'");
        subView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickSub();
            }
        });
        // The point key adds a decimal point to the pending number, or starts "0.".
        pointView = Utils.findRequiredView(source, R.id.tv_number_point, "method 'clickPoint'");
        pointView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickPoint();
            }
        });
        // Delete removes one character, or steps back into the expression when nothing is pending.
        deleteView = Utils.findRequiredView(source, R.id.tv_number_del, "method 'delNumber'");
        deleteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.delNumber();
            }
        });
        // Clear empties both the expression and the pending number.
        clearView = Utils.findRequiredView(source, R.id.tv_number_clear, "method 'clearNumber'");
        clearView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clearNumber();
            }
        });
        // Close finishes the activity with no result set.
        closeView = Utils.findRequiredView(source, R.id.iv_number_close, "method 'close'");
        closeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.close();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeCostPostActivity target = this.target;
        // A second call finds target null and throws, so each binding can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the activity's fields, so the activity no longer holds these views.
        target.titleET = null;
        target.priceSV = null;
        target.priceTV = null;
        target.typeRecycler = null;
        target.numberKeyboardGL = null;
        target.okIV = null;
        target.equalTV = null;

        // Each listener is removed before its reference is dropped. The anonymous listeners
        // capture the activity, so the views then stop referencing it.
        priceView.setOnClickListener(null);
        priceView = null;
        okView.setOnClickListener(null);
        okView = null;
        equalView.setOnClickListener(null);
        equalView = null;
        rootView.setOnClickListener(null);
        rootView = null;
        // The digit keys are detached the same way, one by one.
        digit0View.setOnClickListener(null);
        digit0View = null;
        digit1View.setOnClickListener(null);
        digit1View = null;
        digit2View.setOnClickListener(null);
        digit2View = null;
        digit3View.setOnClickListener(null);
        digit3View = null;
        digit4View.setOnClickListener(null);
        digit4View = null;
        digit5View.setOnClickListener(null);
        digit5View = null;
        digit6View.setOnClickListener(null);
        digit6View = null;
        digit7View.setOnClickListener(null);
        digit7View = null;
        digit8View.setOnClickListener(null);
        digit8View = null;
        digit9View.setOnClickListener(null);
        digit9View = null;
        addView.setOnClickListener(null);
        addView = null;
        subView.setOnClickListener(null);
        subView = null;
        pointView.setOnClickListener(null);
        pointView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        clearView.setOnClickListener(null);
        clearView = null;
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
