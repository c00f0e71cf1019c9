// Stand-in for the Alibaba Baichuan trade SDK: the web page of a trade; its result goes to the trade's callback.
package com.alibaba.sdk.android.trade.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

import java.util.ArrayList;
import java.util.List;

public class TradeWebViewActivity extends Activity {
    public List<String> orderIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setTitle(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void setResult(TradeResult tradeResult) {
        TradeProcessCallback callback = CallbackContext.tradeProcessCallback;
        if (callback != null && tradeResult.paySuccessOrders != null && !tradeResult.paySuccessOrders.isEmpty()) {
            callback.onPaySuccess(tradeResult);
        } else if (callback != null) {
            callback.onFailure(10009, "no paid orders");
        }
        setResult(RESULT_OK);
        finish();
    }
}
