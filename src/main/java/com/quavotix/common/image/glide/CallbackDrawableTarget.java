package com.quavotix.common.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.g.a.l;
import com.bumptech.glide.g.b.f_2;
import com.quavotix.common.image.ImageCallback;

/**
 * Passes load results to an optional ImageCallback. A null callback turns both outcomes into
 * no-ops.
 */
public class CallbackDrawableTarget extends l<Drawable> {

    private ImageCallback<Drawable> callback;

    public CallbackDrawableTarget(ImageCallback<Drawable> callback) {
        this.callback = callback;
    }

    @Override
    public void a(Drawable resource, f_2<? super Drawable> transition) {
        if (callback != null) {
            callback.onLoadSuccess(resource);
        }
    }

    @Override
    public void c(@Nullable Drawable errorDrawable) {
        // The base handling runs first. The callback gets a generic exception, and errorDrawable
        // is not passed on.
        super.c(errorDrawable);
        if (callback != null) {
            callback.onLoadFailed(new Exception("Glide load failed"));
        }
    }
}
