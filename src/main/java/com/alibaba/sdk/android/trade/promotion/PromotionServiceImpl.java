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
  /**
   * The eTicket page is opened inside an init-wait task, so it runs after initialization.
   */
  public final void showETicketDetail(Activity paramActivity, long paramLong, TradeProcessCallback paramTradeProcessCallback) {
    CommonUtils.startInitWaitTask(paramActivity, paramTradeProcessCallback, new ETicketDetailRunnable(this, paramActivity, paramTradeProcessCallback, paramLong), "api_showETicketDetail");
  }
  
  public final void showPromotions(Activity paramActivity, String paramString1, String paramString2, FailureCallback paramFailureCallback) {
    // The builder is created before validation, but it is used only once validation passes.
    Uri.Builder builder = Uri.parse(TradeConfig.PROMOTION_URL).buildUpon();
    // An empty type or param fails with result code 14 before any task starts.
    if (TextUtils.isEmpty(paramString1) || TextUtils.isEmpty(paramString2)) {
      CommonUtils.onFailure(paramFailureCallback, ResultCode.create(14, new Object[] { "type, param" }));
      return;
    } 
    // "shop" passes param unchanged as "sn". "auction" must resolve to an item id, or the call
    // fails with code 651. Any other type opens the bare promotion URL.
    if ("shop".equals(paramString1)) {
      builder.appendQueryParameter("sn", paramString2);
    } else if ("auction".equals(paramString1)) {
      Long long_ = TradeConfig.itemIdAnalyzer.analyzeItemId(paramString2);
      if (long_ == null) {
        CommonUtils.onFailure(paramFailureCallback, ResultCode.create(651, new Object[0]));
        return;
      } 
      builder.appendQueryParameter("itid", long_.toString());
    } 
    // No trade callback is passed, so failures reach no caller.
    CommonUtils.startInitWaitTask(paramActivity, null, new PromotionUrlRunnable(this, paramActivity, builder), "api_showPromotions");
  }
}
