/*
 * Logs at error level only when Constdata.QMM_DEBUG is true. String.valueOf keeps a null message
 * from failing, and the Exception form also logs the stack trace under the fixed tag "LogUtils".
 */
package com.melredor.zhuanba.utils;

import android.util.Log;

import com.melredor.zhuanba.bean.Constdata;

/**
 * Error logging that is quiet unless Constdata.QMM_DEBUG is on.
 */
public class LogUtils {

    public static void logError(String tag, String msg) {
        if (Constdata.QMM_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logError(Exception e) {
        if (Constdata.QMM_DEBUG && e != null) {
            Log.e("LogUtils", String.valueOf(e.getMessage()), e);
        }
    }
}
