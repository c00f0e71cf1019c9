// Stand-in for the Alibaba Baichuan trade SDK: its page addresses and helpers.
package com.alibaba.sdk.android.trade.impl;

import com.alibaba.sdk.android.system.SystemTaskExecutor;

public class TradeConfig {
    public static final String CART_URL = "https://cart.taobao.com/";
    public static final String ITEM_DETAIL_URL_FORMAT = "https://item.taobao.com/item.htm?id=%s&%s";
    public static final String ETICKET_DETAIL_URL_FORMAT = "https://taobao.com/eticket?id=%s";
    public static final String PROMOTION_URL = "https://taobao.com/promotion";
    public static final SystemTaskExecutor executorService = SystemTaskExecutor.taskExecutor;
    public static final ItemIdAnalyzer itemIdAnalyzer = new ItemIdAnalyzer();

    public static class ItemIdAnalyzer {
        public Long analyzeItemId(String openItemId) {
            try {
                return Long.valueOf(openItemId);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
