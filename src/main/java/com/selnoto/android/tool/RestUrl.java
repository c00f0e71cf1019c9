/*
 * Builds a GET URL string by appending path pieces to a prefix and collecting query pairs that
 * build serializes. The constructor queues device=android first, so params is never empty when
 * build runs and the query starts with that pair. For example, prefix P with path("list") and
 * param("page", 2) builds Plist?device=android&page=2&key=K&city=C.
 */
package com.selnoto.android.tool;

import com.selnoto.android.util.CityManager;
import com.selnoto.android.DalneLixApplicationLike;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

public class RestUrl {

    private StringBuffer sb;

    private List<BasicNameValuePair> params;

    public RestUrl(String urlPrefix) {
        this.sb = new StringBuffer(256);
        this.sb.append(urlPrefix);

        param("device", "android");
    }

    /**
     * Path text is appended as given, with no encoding or separator, so callers supply their own
     * slashes.
     */
    public RestUrl path(String path) {
        this.sb.append(path);
        return this;
    }

    public RestUrl path(int pathInt) {
        this.sb.append(pathInt);
        return this;
    }

    public RestUrl param(String key, String value) {
        if (this.params == null) {
            this.params = new LinkedList<BasicNameValuePair>();
        }
        // A null String value is sent as an empty value, unlike the Integer overload, where
        // String.valueOf turns null into the text "null".
        String val = (value == null ? "" : value);

        this.params.add(new BasicNameValuePair(key, val));
        return this;
    }

    public RestUrl param(String key, Integer value) {
        if (this.params == null) {
            this.params = new LinkedList<BasicNameValuePair>();
        }

        this.params.add(new BasicNameValuePair(key, String.valueOf(value)));
        return this;
    }

    /**
     * key and city are always appended last; only city is URL-encoded here. build appends to the
     * shared buffer, so calling it twice on one instance produces the query part twice.
     */
    public String build() {
        sb.append("?");
        if (params != null) {
            // Queued pairs are form-encoded in insertion order and joined with ampersands.
            sb.append(URLEncodedUtils.format(params, "UTF-8"));
            sb.append("&");
        }

        sb.append("key=").append(DalneLixApplicationLike.key);
        sb.append("&");
        sb.append(URLEncodedUtils.format(Collections.singletonList(
                new BasicNameValuePair("city", String.valueOf(CityManager.getCityName()))), "UTF-8"));

        return sb.toString();
    }
}
