// Stand-in for the Clover ad SDK's log helper (com.bc.common.util.AdLog, also called as
// com.bc.common.log.AdLog): writes to the Android log.
package com.bc.common.util;

import android.util.Log;

public class AdLog {
    private static final String TAG = "AdLog";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
