package com.selnoto.android.util;

import com.selnoto.android.common.config.ServerConfig;
import com.selnoto.android.model.ServiceSource;
import com.selnoto.common.mini.domain.MiniCustomer;

/**
 * 客服会话的用户标识
 */
public class CustomerServiceHelper {

    public static String getConsultUrl(MiniCustomer customer, ServiceSource source) {
        return ServerConfig.appServerUrl + "/customer/" + customer.getId() + "?source=" + source;
    }

    public static String cacheKey(MiniCustomer customer, ServiceSource source) {
        return customer.getId() + "_" + source;
    }
}
