// Stand-in for Umeng analytics (com.umeng.analytics.dplus.UMADplus): super properties and tracked
// events go to the Umeng service, which the stand-in has not, so the calls record nothing.
package com.umeng.analytics.dplus;

import android.content.Context;

import java.util.Map;

public class UMADplus {

    public static void registerSuperProperty(Context context, String key, Object value) {
    }

    public static void unregisterSuperProperty(Context context, String key) {
    }

    public static void track(Context context, String eventName, Map<String, Object> properties) {
    }
}
