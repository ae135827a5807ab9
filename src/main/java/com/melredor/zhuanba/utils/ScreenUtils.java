/*
 * Reads sizes from the current DisplayMetrics on each call, so the values follow rotation.
 */
package com.melredor.zhuanba.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen and status bar sizes in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The system status bar height, 0 when the platform does not define one. */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's "status_bar_height" dimen by name. getIdentifier returns 0 when
        // the name is not found, which leads to the 0 result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
