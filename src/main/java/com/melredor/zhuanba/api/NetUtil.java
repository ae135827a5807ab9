/*
 * Static entry points over HttpHelper and NetworkChecker. fetch and post default useSSL to true,
 * and request sends a JSON string through HttpHelper.postJson. The connectivity checks forward to
 * NetworkChecker, and the Wi-Fi and mobile checks turn any exception into false.
 * logCharsetConversions only writes encode and decode round trips of a string to the verbose log.
 */
package com.melredor.zhuanba.api;

import android.content.Context;
import android.util.Log;

import com.melredor.zhuanba.activity.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class NetUtil {

    public static String fetch(String url, BaseActivity context) {
        return fetch(url, context, true);
    }

    public static String fetch(String url, BaseActivity context, boolean useSSL) {
        return HttpHelper.get(url, context, useSSL);
    }

    public static String post(String url, HashMap<String, String> params) {
        return post(url, params, true);
    }

    public static String post(String url, HashMap<String, String> params, boolean useSSL) {
        return HttpHelper.postForm(url, params, useSSL);
    }

    public static String request(String url, String jsons) {
         return HttpHelper.postJson(url, jsons);
    }

    public static boolean checkNetwork(Context context) {
        return NetworkChecker.checkNetwork(context);
    }

    public static boolean isWifiConnected(Context context) {
        // A thrown exception is reported as not connected, so callers cannot tell a failed check
        // from a missing connection.
        try {
            return NetworkChecker.isWifiConnected(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMobileConnected(Context context) {
        try {
            return NetworkChecker.isMobileConnected(context);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOnline(Context context) {
        return NetworkChecker.isOnline(context);
    }

    /**
     * Returns nothing; each line re-encodes s in one charset and decodes it in another. An
     * UnsupportedEncodingException stops the remaining lines and is only printed.
     */
    public static void logCharsetConversions(String s) {
        try {
            Log.v("TestCharset", "****** getBytes() -> GBK ******/n" + new String(s.getBytes(), ""));
            Log.v("TestCharset", "" + new String(s.getBytes(""), "UTF-8"));
            Log.v("TestCharset", "" + new String(s.getBytes(""), "ISO-8859-1"));
            Log.v("TestCharset", "****** ISO-8859-1 -> UTF-8 *******/n" + new String(s.getBytes("ISO-8859-1"), "UTF-8"));
            Log.v("TestCharset", "" + new String(s.getBytes("ISO-8859-1"), ""));
            Log.v("TestCharset", "" + new String(s.getBytes("UTF-8"), ""));
            Log.v("TestCharset", "****** UTF-8 -> ISO-8859-1 *******/n" + new String(s.getBytes("UTF-8"), "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
