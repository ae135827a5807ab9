// Stand-in for the Clover ad SDK's event tracker (com.bc.event.EventTracker, also called as
// com.bc.report.EventTracker and com.bc.track.EventTracker): the SDK sends its events to its ad
// service, which the stand-in has not, so they are only logged.
package com.bc.event;

import android.content.Context;

import com.bc.common.util.AdLog;

import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final EventTracker INSTANCE = new EventTracker();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, int eventId, Map<String, ?> params) {
        AdLog.d(TAG, "event " + eventId + " " + params);
    }

    public void track(Context context, int eventId, Map<String, ?> params, EventCallback callback) {
        track(context, eventId, params);
    }
}
