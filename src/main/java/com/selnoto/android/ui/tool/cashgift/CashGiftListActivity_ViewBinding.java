/*
 * Binds the cash-gift list screen's widgets and wires four of them to the activity's single
 * onClick handler, then undoes both on unbind. The constructor walks the source view once and
 * assigns each required view to a field on the target, type-checked against the expected class.
 * For the four clickable views it also keeps its own reference, so unbind can remove their
 * listeners even after the target's fields have been nulled. unbind may run only once per binding;
 * it clears the target reference before touching any field.
 */
package com.selnoto.android.ui.tool.cashgift;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prireno.R;
import com.selnoto.android.widget.IndexSlider;
import com.selnoto.android.widget.SwipeRefreshRecyclerView;

public class CashGiftListActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null here marks the binding as already released.
   */
  private CashGiftListActivity target;

  /**
   * Held apart from the target's field so unbind can still detach the click listener; the same
   * holds for the three View fields below.
   */
  private View sortIconView;

  private View addTipView;

  private View sortTextView;

  private View addCashGiftView;

  @UiThread
  public CashGiftListActivity_ViewBinding(CashGiftListActivity target) {
    // Uses the window's decor view as the search root, so the layout must be inflated before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CashGiftListActivity_ViewBinding(final CashGiftListActivity target, View source) {
    this.target = target;

    target.mTxtCashGiftDetail = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_detail, "field 'mTxtCashGiftDetail'", TextView.class);
    target.mRvCashGift = Utils.findRequiredViewAsType(source, R.id.rc_cash_gift, "field 'mRvCashGift'", SwipeRefreshRecyclerView.class);
    View view;
    // The untyped lookup keeps the plain View, which is needed both for the cast and for attaching
    // the listener. The description names the field and the method so a missing id produces a
    // clear error.
    view = Utils.findRequiredView(source, R.id.icon_show_select_sort, "field 'mImgSortSelect' and method 'onClick'");
    target.mImgSortSelect = Utils.castView(view, R.id.icon_show_select_sort, "field 'mImgSortSelect'", ImageView.class);
    sortIconView = view;
    // The debouncing listener ignores a repeat click that arrives before it has reset after the
    // previous one, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views route to the same onClick, and the activity tells them apart by
        // the view passed in.
        target.onClick(p0);
      }
    });
    target.mLayoutHeadBottom = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_head_bottom, "field 'mLayoutHeadBottom'", ViewGroup.class);
    target.mLayoutRoot = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'mLayoutRoot'", ViewGroup.class);
    target.mLayoutHead = Utils.findRequiredViewAsType(source, R.id.layout_cash_gift_head, "field 'mLayoutHead'", AppBarLayout.class);
    target.mLayoutCollapse = Utils.findRequiredViewAsType(source, R.id.layout_collapse_bar, "field 'mLayoutCollapse'", CollapsingToolbarLayout.class);
    target.mSliderCashGift = Utils.findRequiredViewAsType(source, R.id.slider_cash_gift, "field 'mSliderCashGift'", IndexSlider.class);
    target.mTextViewIndex = Utils.findRequiredViewAsType(source, R.id.tv_index, "field 'mTextViewIndex'", TextView.class);
    target.mTvSumForTag = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_sum, "field 'mTvSumForTag'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_add_tip, "field 'mAddTip' and method 'onClick'");
    target.mAddTip = Utils.castView(view, R.id.txt_add_tip, "field 'mAddTip'", TextView.class);
    addTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cash_gift_sort, "field 'mTextViewSort' and method 'onClick'");
    target.mTextViewSort = Utils.castView(view, R.id.txt_cash_gift_sort, "field 'mTextViewSort'", TextView.class);
    sortTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mScrollViewTag = Utils.findRequiredViewAsType(source, R.id.scroll_view_tag, "field 'mScrollViewTag'", HorizontalScrollView.class);
    target.mLayoutScrollTag = Utils.findRequiredViewAsType(source, R.id.layout_scroll_tag, "field 'mLayoutScrollTag'", LinearLayout.class);
    target.mImgNoDataState = Utils.findRequiredViewAsType(source, R.id.img_no_data_state, "field 'mImgNoDataState'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_add_cash_gift, "field 'mImgAddCashGift' and method 'onClick'");
    target.mImgAddCashGift = Utils.castView(view, R.id.img_add_cash_gift, "field 'mImgAddCashGift'", ImageView.class);
    addCashGiftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTxtCashGiftAmount = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_amount, "field 'mTxtCashGiftAmount'", TextView.class);
    target.mTxtCashGiftTitle = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_title, "field 'mTxtCashGiftTitle'", TextView.class);
    // This lookup keeps the plain View type, so mTxtAmountScrollExpand gets whatever view has this
    // id without a type check.
    target.mTxtAmountScrollExpand = Utils.findRequiredView(source, R.id.view_amount_scroll_expand, "field 'mTxtAmountScrollExpand'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CashGiftListActivity target = this.target;
    // Reading target into a local before nulling the field lets the rest of the method clear the
    // activity's fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTxtCashGiftDetail = null;
    target.mRvCashGift = null;
    target.mImgSortSelect = null;
    target.mLayoutHeadBottom = null;
    target.mLayoutRoot = null;
    target.mLayoutHead = null;
    target.mLayoutCollapse = null;
    target.mSliderCashGift = null;
    target.mTextViewIndex = null;
    target.mTvSumForTag = null;
    target.mAddTip = null;
    target.mTextViewSort = null;
    target.mScrollViewTag = null;
    target.mLayoutScrollTag = null;
    target.mImgNoDataState = null;
    target.mImgAddCashGift = null;
    target.mToolbar = null;
    target.mTxtCashGiftAmount = null;
    target.mTxtCashGiftTitle = null;
    target.mTxtAmountScrollExpand = null;

    // The saved views still hold their listeners, and each listener captures the activity, so
    // these calls drop that reference along with the views.
    sortIconView.setOnClickListener(null);
    sortIconView = null;
    addTipView.setOnClickListener(null);
    addTipView = null;
    sortTextView.setOnClickListener(null);
    sortTextView = null;
    addCashGiftView.setOnClickListener(null);
    addCashGiftView = null;
  }
}
