/*
 * Public promotion service that starts init-wait tasks to open trade pages. One task opens an
 * e-ticket detail page. The other opens a promotions page whose URL is TradeConfig.PROMOTION_URL
 * plus a query parameter chosen by type. Bad input is reported to the failure callback before any
 * task starts.
 */
package com.alibaba.sdk.android.trade.promotion;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.alibaba.sdk.android.trade.PromotionService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.util.CommonUtils;

public final class PromotionServiceImpl implements PromotionService {
  public final void showETicketDetail(Activity activity, long eTicketId, TradeProcessCallback callback) {
    CommonUtils.startInitWaitTask(activity, callback, new ETicketDetailRunnable(this, activity, callback, eTicketId), "api_showETicketDetail");
  }
  
  public final void showPromotions(Activity activity, String type, String param, FailureCallback failureCallback) {
    Uri.Builder builder = Uri.parse(TradeConfig.PROMOTION_URL).buildUpon();
    // Both type and param must be non-empty, with null counting as empty; otherwise the call fails
    // with code 14, naming both.
    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(param)) {
      CommonUtils.onFailure(failureCallback, ResultCode.create(14, new Object[] { "type, param" }));
      return;
    } 
    if ("shop".equals(type)) {
      builder.appendQueryParameter("sn", param);
    } else if ("auction".equals(type)) {
      Long itemId = TradeConfig.itemIdAnalyzer.analyzeItemId(param);
      if (itemId == null) {
        CommonUtils.onFailure(failureCallback, ResultCode.create(651, new Object[0]));
        return;
      } 
      builder.appendQueryParameter("itid", itemId.toString());
    } 
    CommonUtils.startInitWaitTask(activity, null, new PromotionUrlRunnable(this, activity, builder), "api_showPromotions");
  }
}
