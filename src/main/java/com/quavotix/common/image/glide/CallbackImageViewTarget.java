package com.quavotix.common.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.quavotix.common.image.ImageCallback;

/**
 * Placeholder and error states force CENTER_INSIDE, and a successful load puts back the scale type
 * the view had when this target was built.
 */
public class CallbackImageViewTarget extends com.bumptech.glide.g.a.e_2 {

    private ImageCallback<Drawable> callback;
    private ImageView.ScaleType scaleType;
    private String url;

    public CallbackImageViewTarget(ImageView view) {
        super(view);
        // Captured once at construction, because setting the placeholder later overwrites the
        // view's scale type.
        this.scaleType = view.getScaleType();
    }

    public CallbackImageViewTarget(ImageView view, String url) {
        super(view);
        this.scaleType = view.getScaleType();
        this.url = url;
    }

    public CallbackImageViewTarget(ImageCallback<Drawable> callback, ImageView view) {
        this(view);
        this.callback = callback;
    }

    public CallbackImageViewTarget(ImageCallback<Drawable> callback, ImageView view, String url) {
        // The two-argument overloads delegate to the view-only constructor, so the scale type is
        // captured in every case.
        this(view);
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void b(@Nullable Drawable placeholder) {
        super.b(placeholder);
        ((ImageView) a).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void c(@Nullable Drawable errorDrawable) {
        super.c(errorDrawable);
        if (callback != null) {
            callback.onLoadFailed(new Exception("Glide load failed"));
        }
        ((ImageView) a).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The callback sees the resource before the original scale type is restored.
     */
    @Override
    protected void d(@Nullable Drawable resource) {
        super.d(resource);
        if (callback != null) {
            callback.onLoadSuccess(resource);
        }
        ((ImageView) a).setScaleType(scaleType);
    }

    @Override
    protected void a(@Nullable Object resource) {
        // A resource that is not a Drawable throws ClassCastException here.
        d((Drawable)resource);
    }
}
