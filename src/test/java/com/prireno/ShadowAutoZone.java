package com.prireno;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Points the Qiniu SDK's upload host at the server stand-in (the `wedding.server` setting) instead
 * of asking Qiniu's zone server, which can't be reached here.
 */
@Implements(AutoZone.class)
public class ShadowAutoZone {

    @Implementation
    protected void preQuery(String token, Zone.QueryHandler complete) {
        complete.onSuccess();
    }

    @Implementation
    protected boolean preQuery(String token) {
        return true;
    }

    @Implementation
    protected String upHost(String token, boolean useHttps, String frozenDomain) {
        return System.getProperty("wedding.server");
    }
}
