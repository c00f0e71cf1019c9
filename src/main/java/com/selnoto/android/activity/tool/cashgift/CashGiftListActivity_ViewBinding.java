/*
 * Wires the views of CashGiftListActivity by id from source. Clicks on the sort icon, the sort
 * text, the add tip and the add button all go to the activity's single onClick(View), which tells
 * them apart by the view it receives. The clickable views are kept in fields so that unbind can
 * detach their listeners. unbind also nulls every bound field of the activity and may run only
 * once.
 */
package com.selnoto.android.activity.tool.cashgift;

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
import com.selnoto.android.ui.IndexSlider;
import com.selnoto.android.ui.SwipeRefreshRecyclerView;

public class CashGiftListActivity_ViewBinding<T extends CashGiftListActivity> implements Unbinder {
  protected T target;

  /**
   * These fields hold the views that received click listeners; they are kept only so unbind can
   * remove those listeners.
   */
  private View iconSortSelectView;

  private View addTipView;

  private View sortTextView;

  private View addCashGiftView;

  @UiThread
  public CashGiftListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view. The view is found untyped first and then cast to the field's
    // type, so the same instance gets both the field and the listener.
    View view;
    target.mTxtCashGiftDetail = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_detail, "field 'mTxtCashGiftDetail'", TextView.class);
    target.mRvCashGift = Utils.findRequiredViewAsType(source, R.id.rc_cash_gift, "field 'mRvCashGift'", SwipeRefreshRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.icon_show_select_sort, "field 'mImgSortSelect' and method 'onClick'");
    target.mImgSortSelect = Utils.castView(view, R.id.icon_show_select_sort, "field 'mImgSortSelect'", ImageView.class);
    iconSortSelectView = view;
    // ButterKnife's DebouncingOnClickListener drops repeat clicks that arrive in quick succession,
    // so one tap does not trigger onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cash_gift_sort, "field 'mTextViewSort' and method 'onClick'");
    target.mTextViewSort = Utils.castView(view, R.id.txt_cash_gift_sort, "field 'mTextViewSort'", TextView.class);
    sortTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTxtCashGiftAmount = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_amount, "field 'mTxtCashGiftAmount'", TextView.class);
    target.mTxtCashGiftTitle = Utils.findRequiredViewAsType(source, R.id.txt_cash_gift_title, "field 'mTxtCashGiftTitle'", TextView.class);
    // Bound as a plain View with no type check, unlike the other fields.
    target.mTxtAmountScrollExpand = Utils.findRequiredView(source, R.id.view_amount_scroll_expand, "field 'mTxtAmountScrollExpand'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so calling it again throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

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

    // Listeners are cleared after the activity's fields are nulled. This still works because the
    // view references are held here, not in the activity.
    iconSortSelectView.setOnClickListener(null);
    iconSortSelectView = null;

    addTipView.setOnClickListener(null);
    addTipView = null;

    sortTextView.setOnClickListener(null);
    sortTextView = null;

    addCashGiftView.setOnClickListener(null);
    addCashGiftView = null;

    this.target = null;
  }
}
