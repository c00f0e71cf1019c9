// Stand-in for the Alibaba Baichuan trade SDK: order helpers. Taobao's server can't be reached here, so no
// confirmation page or trade result is ever had; pages open in the trade web view.
package com.alibaba.sdk.android.trade.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.system.RequestCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.H5ConfirmPageUrlResp;
import com.alibaba.sdk.android.trade.model.InternalOrderItem;
import com.alibaba.sdk.android.trade.model.OrderItem;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.alibaba.sdk.android.trade.ui.TradeWebViewActivity;
import com.alibaba.sdk.android.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeOrderHelper {
    public static final TradeOrderHelper INSTANCE = new TradeOrderHelper();

    public static InternalOrderItem toInternalOrderItem(OrderItem item, TradeProcessCallback callback) {
        Long itemId = item == null ? null : TradeConfig.itemIdAnalyzer.analyzeItemId(item.itemId);
        if (itemId == null) {
            CommonUtils.onFailure(callback, ResultCode.create(651));
            return null;
        }
        InternalOrderItem internal = new InternalOrderItem();
        internal.itemId = itemId;
        internal.quantity = item.quantity;
        return internal;
    }

    public static List<InternalOrderItem> toInternalOrderItems(List<OrderItem> items, TradeProcessCallback callback) {
        List<InternalOrderItem> internals = new ArrayList<>();
        for (OrderItem item : items) {
            InternalOrderItem internal = toInternalOrderItem(item, callback);
            if (internal == null) {
                return null;
            }
            internals.add(internal);
        }
        return internals;
    }

    public static H5ConfirmPageUrlResp getConfirmPageUrl(List<InternalOrderItem> items) {
        H5ConfirmPageUrlResp resp = new H5ConfirmPageUrlResp();
        resp.errorCode = String.valueOf(ResultCode.NETWORK_ERROR.code);
        resp.errorMsg = ResultCode.NETWORK_ERROR.message;
        return resp;
    }

    public static TradeResult queryTradeResult(List<String> orderIds) {
        return null;
    }

    public static void showPage(Activity activity, TradeProcessCallback callback, String url) {
        CallbackContext.tradeProcessCallback = callback;
        activity.startActivityForResult(new Intent(activity, TradeWebViewActivity.class).putExtra("url", url), RequestCode.OPEN_H5_TRADE);
    }

    public static void openOrderPage(Activity activity, TradeProcessCallback callback, String url) {
        showPage(activity, callback, url);
    }
}
