package com.selnoto.android.util;

import com.selnoto.android.model.ServiceSource;
import com.selnoto.common.mini.domain.MiniCustomer;

public class CustomerServiceHelper {

    public static String cacheKey(MiniCustomer user, ServiceSource source) {
        return user.getId() + "_" + source;
    }

    public static String getConsultUrl(MiniCustomer user, ServiceSource source) {
        return source + "：" + user.getName() + " " + user.getMobile();
    }
}
