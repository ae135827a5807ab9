/*
 * Shows a Glide drawable in an ImageView, reports the outcome to an optional ImageCallback, and
 * manages the view's scale type around the load. The scale type the view has when the target is
 * built is saved. While a load is pending, or after it fails, the view is switched to
 * CENTER_INSIDE, and once a resource is set the saved type is put back. Constructors that take a
 * callback first call the view-only constructor, so the scale type is captured the same way in
 * every case.
 */
package com.quavotix.common.image.glide;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.quavotix.common.image.ImageCallback;

public class CallbackImageViewTarget extends com.bumptech.glide.request.target.DrawableImageViewTarget {

    private ImageCallback<Drawable> callback;
    /**
     * Read at construction, so it holds whatever the caller set beforehand. GlideImageLoader runs
     * applyScaleTypeOptions on the view before creating the target, so that mapped type is what
     * gets restored.
     */
    private ImageView.ScaleType scaleType;
    private String url;

    public CallbackImageViewTarget(ImageView view) {
        super(view);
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
        this(view);
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        super.onLoadStarted(placeholder);
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        if (callback != null) {
            callback.onFailure(new Exception("Glide load failed"));
        }
        ((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * The callback sees the resource before the original scale type is restored; the null that
     * Glide sets when a load starts, fails or is cleared is no result.
     */
    @Override
    protected void setResource(@Nullable Drawable resource) {
        super.setResource(resource);
        if (callback != null && resource != null) {
            callback.onSuccess(resource);
        }
        ((ImageView) view).setScaleType(scaleType);
    }
}
