/*
 * Builds Glide RequestOptions for the app's image views from optional size, placeholder and error
 * values.
 */
package com.melredor.zhuanba.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide helpers of the app.
 */
public class GlideUtils {

    /**
     * Request options for the app's image views. -1 leaves a size, placeholder or error image
     * unset; useWebp stores the transformed images in the disk cache as WebP.
     */
    public static class ImageOptions {

        public static RequestOptions create(boolean useWebp) {
            // Leaves the size, placeholder and error image all unset.
            return create(-1, -1, -1, -1, useWebp);
        }

        public static RequestOptions create(int width, int height, int placeholder, int error, boolean useWebp) {
            RequestOptions options = new RequestOptions();
            // The size is applied only when both sides are positive; a single positive side is
            // ignored.
            if (width > 0 && height > 0) {
                options.override(width, height);
            }
            // Only -1 means unset; any other value, zero included, is passed to Glide.
            if (placeholder != -1) {
                options.placeholder(placeholder);
            }
            if (error != -1) {
                options.error(error);
            }
            if (useWebp) {
                options.encodeFormat(Bitmap.CompressFormat.WEBP);
            }
            return options;
        }
    }
}
