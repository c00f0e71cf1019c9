/*
 * Requests a list of map rows and posts the outcome on the default EventBus as a
 * LoadEvents.MapListResult. fetchFileList builds query parameters, formats the endpoint with the
 * id and hands a ListCallback to the shared HttpClient; both branches attach eventTag so
 * subscribers can match results to requests.
 */
package com.selnoto.android.request;

import com.selnoto.android.api.result.LoadEvents;
import com.selnoto.android.common.ApiUrls;
import com.selnoto.android.common.http.HttpClient;
import com.selnoto.android.common.http.ListCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileListLoader {

    public static void fetchFileList(int fileListId, String tag, int count, final String eventTag) {
        Map<String, String> params = new HashMap<>();
        // The tag argument is sent as the ext parameter; count goes as its decimal string, so 20
        // becomes "20".
        params.put("ext", tag);
        params.put("count", String.valueOf(count));
        HttpClient.getInstance().request(String.format(ApiUrls.wechatInvitationTokenUrl, fileListId), params, new ListCallback<Map>(Map.class) {
            @Override
            public void onSuccess(List<Map> payload) {
                EventBus.getDefault().post(new LoadEvents.MapListResult(payload, eventTag));
            }

            @Override
            public void onFailure(Call response, Exception exception) {
                // This event has null items, so subscribers must check hasError() before reading
                // rows.
                EventBus.getDefault().post(new LoadEvents.MapListResult(response, exception, eventTag));
            }
        });
    }

}
