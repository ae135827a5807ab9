// Stand-in for the Clover ad SDK's device helper (com.bc.common.Device): screen size and density.
package com.bc.common;

import android.content.Context;

public class Device {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
