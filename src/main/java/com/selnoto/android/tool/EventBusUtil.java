/*
 * Wraps a LocationPost in a NotifyRefreshEvent and posts it on the default EventBus, not on the
 * private bus that CityUtil uses.
 */
package com.selnoto.android.tool;

import com.selnoto.android.model.event.LocationPost;
import com.selnoto.android.model.event.NotifyRefreshEvent;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {

    public static void notifyRefresh(LocationPost locationPost) {
        EventBus.getDefault().post(new NotifyRefreshEvent(locationPost));
    }
}
