/*
 * Starts the trade web activity either on the plain cart page or on an item detail page set up to
 * add the item to the cart. openCartWithItem stores the callback in CallbackContext, builds the
 * URL from the resolved numeric item id and the encoded extra params, reports a failure through
 * the callback when no URL can be built, and registers taoke params for tracking before launching.
 * Both paths use the same request code, so the result returns to the calling activity's
 * onActivityResult.
 */
package com.alibaba.sdk.android.trade.cart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.system.RequestCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.impl.TaokeTracker;
import com.alibaba.sdk.android.trade.impl.TradeConfig;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.ui.TradeWebViewActivity;
import com.alibaba.sdk.android.util.CommonUtils;
import com.alibaba.sdk.android.util.HttpHelper;
import com.alibaba.sdk.android.util.ResourceUtils;

import java.util.Map;

public class CartNavigator {
    public static final String TAG = "a";
    public static final CartNavigator INSTANCE = new CartNavigator();

    private CartNavigator() {
    }

    public static void openCart(Activity activity) {
        Intent intent = new Intent(activity, TradeWebViewActivity.class);
        intent.putExtra("url", TradeConfig.CART_URL);
        intent.putExtra("title", ResourceUtils.getString("com_taobao_tae_sdk_cart_title"));
        activity.startActivityForResult(intent, RequestCode.OPEN_H5_TRADE);
    }

    public static void openCartWithItem(Activity activity, TradeProcessCallback tradeProcessCallback, String title, String openItemId, Map<String, String> map, TaokeParams taokeParams) {
        // Stored before any check, so the shared callback is replaced even when the call fails
        // below.
        CallbackContext.tradeProcessCallback = tradeProcessCallback;
        String url = null;
        if (openItemId != null) {
            Long analyzeItemId = TradeConfig.itemIdAnalyzer.analyzeItemId(openItemId);
            if (analyzeItemId != null) {
                String encodeRequest = map != null ? HttpHelper.encodeRequest(map) : "";
                // Example: the item id resolves to 123 and the map is {a=1}; the format receives
                // 123 and the encoded map, then action_tae=cart and from_tae=true are appended and
                // the fragment is set to sku.
                url = Uri.parse(String.format(TradeConfig.ITEM_DETAIL_URL_FORMAT, analyzeItemId, encodeRequest)).buildUpon().appendQueryParameter("action_tae", "cart").appendQueryParameter("from_tae", "true").fragment("sku").build().toString();
            }
        }
        if (url == null) {
            CommonUtils.onFailure(tradeProcessCallback, ResultCode.create(651, new Object[0]));
            return;
        }
        if (taokeParams != null) {
            Long analyzeItemId2 = TradeConfig.itemIdAnalyzer.analyzeItemId(openItemId);
            if (analyzeItemId2 != null) {
                TaokeTracker.INSTANCE.registerTaokeParams(analyzeItemId2, url, taokeParams);
            }
        }
        Intent intent = new Intent(activity, TradeWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, RequestCode.OPEN_H5_TRADE);
    }
}
