/*
 * Implements ImageLoader on top of Glide. It loads URLs, content paths, assets and resource ids
 * into Fresco SimpleDraweeView instances, used as plain ImageViews, or hands the result to a
 * callback. Most entry points follow one shape. They return early when ContextUtils.shouldSkipLoad
 * says so, build a fresh RequestOptions, and choose the disk cache strategy with
 * applyRequestOptions. They then translate the view's Fresco scale type with applyScaleTypeOptions
 * or applyScaleType and start the request into a CallbackImageViewTarget. An OutOfMemoryError
 * thrown while building or starting a request is caught and answered by clearing Glide's memory
 * cache. Pause, resume, clear and trim pass through to Glide.
 */
package com.quavotix.common.image.glide;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoader;
import com.quavotix.common.image.R;
import com.quavotix.common.image.util.ContextUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class GlideImageLoader implements ImageLoader {

    /**
     * Compared against the lower-cased URL, so "photo.GIF" also counts as a GIF.
     */
    private static final String GIF_SUFFIX = ".gif";

    private RequestManager getRequestManager(Context context) {
        return Glide.with(context);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void displayImage(Context context, String url, SimpleDraweeView target) {
        // The library's default picture serves as both the placeholder and the error image.
        displayImageWithPlaceholder(context, url, R.drawable.pic_default, target);
    }

    @Override
    public void displayImageWithPlaceholder(Context context, String url, int placeHolder, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        // A null or empty URL is not treated as a GIF and takes the normal drawable path.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(GIF_SUFFIX)) {
            displayGif(context, url, placeHolder, target);
        } else {
            try {
                RequestOptions requestOptions = new RequestOptions();
                // The placeholder doubles as the error image. The fitCenter set here can be
                // replaced later by centerInside when the view's hierarchy is CENTER_INSIDE.
                requestOptions.fitCenter().placeholder(placeHolder).error(placeHolder);
                applyRequestOptions(context, requestOptions);
                applyScaleTypeOptions(requestOptions, target);
                getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target, url));
            } catch (OutOfMemoryError oom) {
                // Recovery only frees memory; the image is not requested again.
                clearCacheOnOutOfMemory(context);
            }
        }
    }

    @Override
    public void displayStaticImage(Context context, String url, SimpleDraweeView target) {
        displayStaticImageWithPlaceholder(context, url, R.drawable.pic_default, target);
    }

    @Override
    public void displayStaticImageWithPlaceholder(Context context, String url, int placeHolder, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            // dontTransform clears the fitCenter set just before it. applyScaleTypeOptions runs
            // afterwards and can add fitCenter or centerInside back, while dontAnimate stays in
            // effect.
            requestOptions.fitCenter().placeholder(placeHolder).error(placeHolder).dontAnimate().dontTransform();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void loadDrawable(Context context, String url, final ImageCallback<Drawable> callback) {
        // When the load is skipped, the callback receives neither onSuccess nor onFailure.
        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            applyRequestOptions(context, requestOptions);
            // No view is involved, so no scale-type mapping is done. The drawable reaches the
            // caller only through CallbackDrawableTarget.
            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackDrawableTarget(callback));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayImageWithCallback(Context context, String url, SimpleDraweeView view, ImageCallback<Drawable> callback) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            applyRequestOptions(context, requestOptions);
            // No placeholder or error drawable is set on this path. fitCenter may still give way
            // to centerInside in the next step.
            requestOptions.fitCenter();
            applyScaleTypeOptions(requestOptions, view);

            // The callback is told of success in CallbackImageViewTarget.setResource, once the
            // drawable is on the view, and of failure in its onLoadFailed.
            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(callback, view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }

    }


    @Override
    public void displayResizedImage(Context context, String url, int width, int height, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            // override makes Glide decode at the given pixel size, for example 200 x 200, instead
            // of the view's measured size.
            requestOptions.fitCenter().placeholder(R.drawable.pic_default).error(R.drawable.pic_default).override(width, height);
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayResizedStaticImage(Context context, String url, int width, int height, int placeHolder, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter().placeholder(placeHolder).error(placeHolder).override(width, height).dontAnimate().dontTransform();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayCircleImage(Context context, String url, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.circleCrop().placeholder(R.drawable.pic_default).error(R.drawable.pic_default);
            applyRequestOptions(context, requestOptions);
            // applyScaleType only changes the view and leaves requestOptions as set above.
            // applyScaleTypeOptions also calls fitCenter() or centerInside() on it.
            applyScaleType(target);

            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayRoundedImage(Context context, String url, float topLeft, float topRight, float bottomLeft, float bottomRight, SimpleDraweeView target) {
        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            // The four radii reach CornerRadiusTransformation in topLeft, topRight, bottomLeft,
            // bottomRight order. Only the view's scale type is changed afterwards, so the corner
            // transformation stays the only one on the options.
            requestOptions.placeholder(R.drawable.pic_default).error(R.drawable.pic_default).transform(new CornerRadiusTransformation(topLeft, topRight, bottomLeft, bottomRight));
            applyRequestOptions(context, requestOptions);
            applyScaleType(target);

            getRequestManager(context).asDrawable().load(url).apply(requestOptions).into(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayGif(Context context, String url, int placeHolder, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter().placeholder(placeHolder).error(placeHolder).diskCacheStrategy(DiskCacheStrategy.DATA);
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            // asGif decodes an animated drawable and loads straight into the view, not through
            // CallbackImageViewTarget. As a result, no callback runs and the view's scale type is
            // not switched during the load.
            getRequestManager(context).asGif().load(url).apply(requestOptions).into(target);
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayContentImage(Context context, SimpleDraweeView view, String contentPath) {

        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).asDrawable().load(contentPath).apply(requestOptions).into(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayAssetImage(Context context, SimpleDraweeView view, String filePath) {

        try {
            RequestOptions requestOptions = new RequestOptions();
            // applyRequestOptions is not called here or in displayResourceImage, so the
            // permission-based NONE/RESOURCE choice is not applied.
            requestOptions.fitCenter();
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).asDrawable().load("file:///android_asset/" + filePath).apply(requestOptions).into(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayResourceImage(Context context, SimpleDraweeView view, int id) {

        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.fitCenter();
            applyScaleTypeOptions(requestOptions, view);

            // An int model makes Glide treat id as an Android resource id.
            getRequestManager(context).asDrawable().load(id).apply(requestOptions).into(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }

    @Override
    public void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    @Override
    public void clearMemory(Context context) {
        // ContextUtils decides whether clearing is allowed. When it is not, this method and the
        // out-of-memory recovery both do nothing.
        if (!ContextUtils.canClearMemory()) {
            return;
        }
        Glide.get(context).clearMemory();
    }

    @Override
    public void trimMemory(Context context, int status) {

        // Levels at or above TRIM_MEMORY_UI_HIDDEN (20), such as TRIM_MEMORY_BACKGROUND (40), go
        // through clearMemory and its canClearMemory gate. Lower levels, such as
        // TRIM_MEMORY_RUNNING_LOW (10), are passed to Glide's own trim.
        if (android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN <= status) {
            clearMemory(context);
        } else {
            Glide.get(context).trimMemory(status);
        }
    }

    /**
     * Maps the Fresco hierarchy's actual-image scale type onto the ImageView without touching any
     * request options. FIT_XY and CENTER_INSIDE keep their meaning, while CENTER_CROP and every
     * unmatched type become FIT_CENTER. A null view, hierarchy or scale type leaves the view
     * unchanged.
     */
    private void applyScaleType(SimpleDraweeView view) {
        if (view == null) {
            return;
        }

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            ScalingUtils.ScaleType scaleType = hierarchy.getActualImageScaleType();
            if (scaleType != null) {
                if (scaleType == ScalingUtils.ScaleType.FIT_XY) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (scaleType == ScalingUtils.ScaleType.FIT_CENTER) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }
    }

    /**
     * Applies the same view mapping as applyScaleType and also sets a matching Glide scale on
     * requestOptions. Callers run it after their own fitCenter, so it decides the final scale. For
     * example, a CENTER_INSIDE hierarchy replaces the earlier fitCenter with centerInside.
     */
    private void applyScaleTypeOptions(RequestOptions requestOptions, SimpleDraweeView view) {

        if (view == null) {
            return;
        }

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            ScalingUtils.ScaleType scaleType = hierarchy.getActualImageScaleType();
            if (scaleType != null) {
                if (scaleType == ScalingUtils.ScaleType.FIT_XY) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    requestOptions.fitCenter();
                } else if (scaleType == ScalingUtils.ScaleType.FIT_CENTER) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.fitCenter();
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
                    // CENTER_CROP is shown as FIT_CENTER, so the whole image stays visible instead
                    // of being cropped.
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.fitCenter();
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // CENTER_INSIDE is the only branch that calls centerInside(). Every other
                    // matched type calls fitCenter(), and a null hierarchy or scale type leaves
                    // requestOptions unchanged.
                    requestOptions.centerInside();
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.fitCenter();
                }
            }
        }
    }

    /**
     * 应用系统参数配置
     *
     * @param context
     * @param requestOptions
     */
    private void applyRequestOptions(Context context, RequestOptions requestOptions) {
        // With a null context, NONE is used and the permission check is skipped, since it needs a
        // context.
        if (context == null) {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            return;
        }
        if (context instanceof Application) {
            Log.e("GlideImageLoader", "context object is application");
        }
        // RESOURCE is the default. It is replaced by NONE on API 23+ when write-storage permission
        // is not granted or the check throws.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        // 针对Android 6.0及以上系统，未开启写存储权限时，改用另一种缓存策略
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // On API 23+ the write-storage permission is looked up by name. Any result other
                // than PERMISSION_GRANTED switches the strategy to NONE.
                int ret = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                }
            } catch (Exception ex) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
        }
    }

    /**
     * Any throwable from clearing is swallowed, so the load method that caught the
     * OutOfMemoryError still returns normally.
     */
    private void clearCacheOnOutOfMemory(Context context) {
        try {
            clearMemory(context);
        } catch (Throwable ignore) {

        }
    }
}
