/*
 * Opens a promotions page without a process callback. The URL is the string form of the Uri
 * builder that PromotionServiceImpl.showPromotions builds; its query parameters are already
 * appended when it is passed in.
 */
package com.alibaba.sdk.android.trade.promotion;

import android.app.Activity;
import android.net.Uri;

import com.alibaba.sdk.android.task.AbsRunnable;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;

final class PromotionUrlRunnable extends AbsRunnable {
  final Activity activity;
  
  final Uri.Builder builder;
  
  final PromotionServiceImpl parent;
  
  PromotionUrlRunnable(PromotionServiceImpl parent, Activity activity, Uri.Builder builder) {
    this.parent = parent;
    this.activity = activity;
    this.builder = builder;
  }
  
  public final void runWithoutException() {
    TradeOrderHelper.showPage(this.activity, null, this.builder.toString());
  }
}
