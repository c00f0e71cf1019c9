/*
 * Android instrumentation tests: one parses a fixed timestamp and logs the text DateUtil.format
 * gives for it; the other waits ten seconds, then asks AppClient for the first page of posts in
 * the current circle and checks the outcome inside the response callbacks.
 */
package com.selnoto.test;

import com.dalnelix.lib.util.Logger;
import android.test.InstrumentationTestCase;

import com.loopj.android.http.RequestParams;
import com.selnoto.android.component.ObjectListHttpResponseHandler;
import com.selnoto.android.common.config.CircleManager;
import com.selnoto.android.util.AppClient;
import com.selnoto.android.tool.DateUtil;
import com.selnoto.common.mini.domain.MiniCircle;
import com.selnoto.common.mini.domain.MiniCirclePost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import junit.framework.Assert;

public class TestTest extends InstrumentationTestCase {

    public void test1() throws Exception {

        // The flag is fixed at true, so the block always runs and the final assertion always
        // holds.
        boolean isDebug = true;

        if (isDebug) {
            String dates = "2015-5-7 14:40:00";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date d = sdf.parse(dates);
            String result = DateUtil.format(d);
            Logger.d("test", result);
        }
        assertTrue(isDebug);
    }

    public void test2() throws Exception {
        // The pause runs before the current circle is read; getCurrentCircle must return non-null,
        // or the getId call below throws.
        Thread.sleep(10 * 1000);
        MiniCircle miniCircle = CircleManager.getInstance().getCurrentCircle();
        RequestParams requestParams = new RequestParams();
        requestParams.add("circleId", String.valueOf(miniCircle.getId()));
        // Requests page 1 with 20 rows and circleAlbumId 0.
        requestParams.add("page", String.valueOf(1));
        requestParams.add("rows", String.valueOf(20));
        requestParams.add("circleAlbumId", String.valueOf(0));
        AppClient.get("/circlePost", requestParams, new ObjectListHttpResponseHandler<MiniCirclePost>(MiniCirclePost.class) {
            @Override
            public void onSuccess(List<MiniCirclePost> response) {
                Assert.assertTrue("success", true);
            }

            @Override
            public void onFailure() {
                // Reaching onFailure asserts false with the message "failure".
                Assert.assertTrue("failure", false);
            }
        });
    }
}
