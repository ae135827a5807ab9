/*
 * Reports on the active network only: each public check gets the active NetworkInfo through
 * activeInfo and tests one property. A missing ConnectivityManager or no active network makes
 * every check false.
 */
package com.melredor.zhuanba.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state of the active network, for NetUtil.
 */
public class NetworkChecker {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service and no active network both come back as null, and each check below turns
        // that into false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        // Available means a connection could be made, not that one exists; isOnline is the
        // stricter test.
        return info != null && info.isAvailable();
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // Only the active network is examined, so Wi-Fi that is up but not the default network
        // gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
