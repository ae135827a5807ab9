// Stand-in for the Clover ad SDK's activity helper (com.bc.common.util.ActivityUtil).
package com.bc.common.util;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isActivity(Context context) {
        return context instanceof Activity;
    }

    /**
     * Told after the SDK launched another app's screen; the SDK reports it to its ad service,
     * which the stand-in has not, so it is only logged.
     */
    public static void notifyLaunch(Context context) {
        AdLog.d(TAG, "launched from " + context);
    }
}
