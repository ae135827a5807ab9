/*
 * Routes each load by view type. A SimpleDraweeView goes to the loader from getLoader(0) and its
 * matching display method; any other ImageView gets a Glide request built from RequestOptions with
 * a CallbackImageViewTarget. Every Glide request passes through load, which drops it for a missing
 * or closing activity and adds fitCenter.
 */
package com.quavotix.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.quavotix.common.image.glide.CallbackImageViewTarget;
import com.quavotix.common.image.glide.GlideImageLoader;
import com.quavotix.common.image.util.ContextUtils;

/**
 * Entry point of the image library: hands out the loader of a type (0 = Glide, the only one) and
 * offers the plain loads the app makes. A SimpleDraweeView goes through the default loader, which
 * follows the view's drawee scale type; any other ImageView is loaded by Glide directly.
 */
public class ImageLoaderManager {

    /**
     * Only one loader exists, so getLoader falls back to it for any type; a loader added here
     * becomes reachable by its type.
     */
    private static final ImageLoader[] LOADERS = {new GlideImageLoader()};

    private static final ImageLoaderManager INSTANCE = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return INSTANCE;
    }

    /**
     * The loader of the given type; an unknown type gets the default loader.
     */
    public static ImageLoader getLoader(int type) {
        // Linear scan: for example, getLoader(5) matches nothing and returns the Glide loader at
        // index 0.
        for (ImageLoader loader : LOADERS) {
            if (loader.getType() == type) {
                return loader;
            }
        }
        return LOADERS[0];
    }

    public void loadImage(Context context, String url, ImageView view, ImageCallback<Drawable> callback) {
        if (view instanceof SimpleDraweeView) {
            getLoader(0).displayImageWithCallback(context, url, (SimpleDraweeView) view, callback);
        } else {
            // The callback travels inside the target rather than in the options.
            load(context, url, new RequestOptions(), new CallbackImageViewTarget(callback, view));
        }
    }

    public void loadImage(Context context, String url, int placeHolder, ImageView view) {
        if (view instanceof SimpleDraweeView) {
            getLoader(0).displayImageWithPlaceholder(context, url, placeHolder, (SimpleDraweeView) view);
        } else {
            // The placeholder doubles as the error image, so a failed load leaves the placeholder
            // showing.
            load(context, url, new RequestOptions().placeholder(placeHolder).error(placeHolder),
                    new CallbackImageViewTarget(view, url));
        }
    }

    public void loadImage(Context context, String url, int width, int height, ImageView view) {
        if (view instanceof SimpleDraweeView) {
            getLoader(0).displayResizedImage(context, url, width, height, (SimpleDraweeView) view);
        } else {
            // override asks Glide for a result of width by height pixels, for example 720 by 300
            // for a banner of that size.
            load(context, url, new RequestOptions().override(width, height), new CallbackImageViewTarget(view));
        }
    }

    private void load(Context context, String url, RequestOptions options, CallbackImageViewTarget target) {
        // A load for a finishing or destroyed activity is dropped, and Glide never sees the
        // target, so a callback inside it is never called.
        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        // fitCenter is applied to every Glide load here, on top of the caller's options such as an
        // override.
        Glide.with(context).load(url).apply(options.fitCenter()).into(target);
    }
}
