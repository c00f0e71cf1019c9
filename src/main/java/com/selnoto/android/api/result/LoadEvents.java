/*
 * Groups list-load result events; MapListResult carries either the loaded rows or the failed call,
 * plus a tag.
 */
package com.selnoto.android.api.result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoadEvents {

    public static class MapListResult extends RequestResult {
        public String tag;
        public List<Map<String, String>> items;

        /**
         * Copies rows into a new ArrayList; the implicit super() leaves exception null, so
         * isSuccess() is true. A null list throws NullPointerException.
         */
        public MapListResult(List<Map> items, String tag) {
            this.items = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                this.items.add(items.get(i));
            }
            this.tag = tag;
        }

        /**
         * On failure items stays null, so check hasError() before reading it.
         */
        public MapListResult(okhttp3.Call response, Exception exception, String tag) {
            super(response, exception);
            this.tag = tag;
        }
    }


}
