/*
 * Adapts a Glide load with no view to an ImageCallback. A ready drawable goes to onSuccess, and a
 * failed load goes to onFailure with a generic exception. When the callback is null, both results
 * are dropped without error.
 */
package com.quavotix.common.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quavotix.common.image.ImageCallback;

public class CallbackDrawableTarget extends SimpleTarget<Drawable> {

    private ImageCallback<Drawable> callback;

    public CallbackDrawableTarget(ImageCallback<Drawable> callback) {
        this.callback = callback;
    }

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        if (callback != null) {
            callback.onSuccess(resource);
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // The superclass handler runs first, so Glide's own failure handling completes before the
        // callback hears of it.
        super.onLoadFailed(errorDrawable);
        if (callback != null) {
            callback.onFailure(new Exception("Glide load failed"));
        }
    }
}
