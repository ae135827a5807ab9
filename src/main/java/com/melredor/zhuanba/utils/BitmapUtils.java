/*
 * Shrinks bitmaps that are too large for a given limit.
 */
package com.melredor.zhuanba.utils;

import android.graphics.Bitmap;

/**
 * Bitmap resizing.
 */
public class BitmapUtils {

    /** bitmap scaled so that its longer side is maxSize, keeping its ratio; smaller bitmaps stay. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSize) {
            return bitmap;
        }
        // For example, 2000x1000 with maxSize 500 gives a scale of 0.25, so the result is 500x250.
        float scale = (float) maxSize / longer;
        // Each side is at least 1 pixel: 4000x1 at a scale of 0.25 would round its height to 0.
        // The input bitmap is left as it is.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }
}
