/*
 * Builds the Universal-Image-Loader display options once and shares them.
 */
package com.melredor.zhuanba.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for the lists that load through Universal-Image-Loader.
 */
public class DisplayOptionsUtil {

    /**
     * Built lazily on first use and then shared by every caller.
     */
    private static DisplayImageOptions displayOptions;

    public static DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            // RGB_565 uses two bytes per pixel and has no alpha, which halves bitmap memory
            // compared with ARGB_8888.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayOptions;
    }
}
