/*
 * Builds the buy-now item detail URL for an item and opens the order page with it. Arguments are
 * validated first, the item id is resolved to a number through the configured analyzer, and the
 * extra params are encoded into the URL. Taoke params are then registered with the tracker before
 * TradeOrderHelper opens the page. Each failed check is reported through the callback and stops
 * the launch.
 */
package com.alibaba.sdk.android.trade.order;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeTracker;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.trade.impl.TradeOrderHelper;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.util.HttpHelper;

import java.util.Map;

public final class OrderPageLauncher {
    public static final OrderPageLauncher INSTANCE = new OrderPageLauncher();

    private OrderPageLauncher() {
    }

    public static void launchOrder(Activity activity, TradeProcessCallback tradeProcessCallback, String openItemId, Map<String, String> map, TaokeParams taokeParams, boolean isTv) {
        // Unlike the service entry points, this allows null taokeParams; only a present params
        // object with an empty pid, or a missing item id, is rejected.
        if ((taokeParams != null && TextUtils.isEmpty(taokeParams.pid)) || TextUtils.isEmpty(openItemId)) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(14, "taokeParams, taokeParams.pid, openItemId"));
            return;
        }
        String buywithItemId;
        Long analyzeItemId = TradeConfig.itemIdAnalyzer.analyzeItemId(openItemId);
        if (analyzeItemId == null) {
            buywithItemId = null;
        } else {
            String encodeRequest;
            if (map != null) {
                encodeRequest = HttpHelper.encodeRequest(map);
            } else {
                encodeRequest = "";
            }
            String fragment = "sku";
            // The TV variant turns the fragment into tvsku; otherwise it stays sku.
            if (isTv) {
                fragment = "tv" + fragment;
            }
            buywithItemId = Uri.parse(String.format(TradeConfig.ITEM_DETAIL_URL_FORMAT, analyzeItemId, encodeRequest)).buildUpon().appendQueryParameter("action_tae", "buy").appendQueryParameter("from_tae", "true").fragment(fragment).build().toString();
        }
        if (buywithItemId == null) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(651, new Object[0]));
            return;
        }
        Long analyzeItemId2 = TradeConfig.itemIdAnalyzer.analyzeItemId(openItemId);
        if (analyzeItemId2 != null) {
            // Called whenever the id resolves, even when taokeParams is null on the non-taoke
            // order paths.
            TaokeTracker.INSTANCE.registerTaokeParams(analyzeItemId2, buywithItemId, taokeParams);
        }
        TradeOrderHelper.openOrderPage(activity, tradeProcessCallback, buywithItemId);
    }
}
