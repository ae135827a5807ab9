/*
 * Thin wrappers over Glide that skip the load when ContextUtils.shouldSkipLoad says so for the
 * context.
 */
package com.melredor.zhuanba.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.quavotix.common.image.util.ContextUtils;

/**
 * Direct Glide loads for the screens that pass their own listener and options.
 */
public class ImageLoader {

    public static void load(Context context, String url, ImageView view, RequestListener listener,
                            RequestOptions options) {
        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        // The options and listener go straight to Glide, which calls the listener when this
        // request succeeds or fails.
        Glide.with(context).load(url).apply(options).listener(listener).into(view);
    }

    public static void loadResource(ImageView view, int resId) {
        if (view == null || ContextUtils.shouldSkipLoad(view.getContext())) {
            return;
        }
        // Glide.with(view) ties the request to the lifecycle of the screen that holds the view.
        Glide.with(view).load(resId).into(view);
    }
}
