/*
 * Opens the e-ticket detail page for one ticket id. It formats the id into
 * TradeConfig.ETICKET_DETAIL_URL_FORMAT and passes the resulting URL, the activity and the
 * callback to showPage. As an AbsRunnable, it does its work in runWithoutException.
 */
package com.alibaba.sdk.android.trade.promotion;

import android.app.Activity;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;

final class ETicketDetailRunnable extends AbsRunnable {
  final Activity activity;
  
  final TradeProcessCallback callback;
  
  final long eTicketId;
  
  final PromotionServiceImpl parent;
  
  ETicketDetailRunnable(PromotionServiceImpl parent, Activity activity, TradeProcessCallback callback, long eTicketId) {
    this.parent = parent;
    this.activity = activity;
    this.callback = callback;
    this.eTicketId = eTicketId;
  }
  
  /**
   * Runs as the task body that PromotionServiceImpl.showETicketDetail hands to startInitWaitTask.
   */
  public final void runWithoutException() {
    TradeOrderHelper.showPage(this.activity, this.callback, String.format(TradeConfig.ETICKET_DETAIL_URL_FORMAT, new Object[] { Long.valueOf(this.eTicketId) }));
  }
}
