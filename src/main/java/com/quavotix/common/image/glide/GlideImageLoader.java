package com.quavotix.common.image.glide;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.g.f_2;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.h;
import com.quavotix.common.image.ImageCallback;
import com.quavotix.common.image.ImageLoader;
import com.quavotix.common.image.R;
import com.quavotix.common.image.util.ContextUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Most display methods return early when ContextUtils.shouldSkipLoad says so. The content, asset
 * and resource variants skip that check. An OutOfMemoryError while building a request clears
 * memory instead of propagating.
 */
public class GlideImageLoader implements ImageLoader {

    private static final String GIF_SUFFIX = ".gif";

    private k getRequestManager(Context context) {
        return com.bumptech.glide.c_2.c(context);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void displayImage(Context context, String url, SimpleDraweeView target) {
        displayImageWithPlaceholder(context, url, R.drawable.pic_default, target);
    }

    @Override
    public void displayImageWithPlaceholder(Context context, String url, int placeHolder, SimpleDraweeView target) {

        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        // The ".gif" check ignores case. A null or empty url goes through the normal path. A url
        // with anything after ".gif", such as "a.gif?x=1", is not treated as GIF.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().endsWith(GIF_SUFFIX)) {
            displayGif(context, url, placeHolder, target);
        } else {
            try {
                f_2 requestOptions = new f_2();
                requestOptions.o().e(placeHolder).g(placeHolder);
                // Request options are applied before the scale-type options, so the scale-type
                // branch is the last to change requestOptions.
                applyRequestOptions(context, requestOptions);
                applyScaleTypeOptions(requestOptions, target);
                // This is the only path that gives the url to the target.
                getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target, url));
            } catch (OutOfMemoryError oom) {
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
            f_2 requestOptions = new f_2();
            requestOptions.o().e(placeHolder).g(placeHolder).u().t();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void loadDrawable(Context context, String url, final ImageCallback<Drawable> callback) {
        if (ContextUtils.shouldSkipLoad(context)) {
            return;
        }
        try {
            f_2 requestOptions = new f_2();
            applyRequestOptions(context, requestOptions);
            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackDrawableTarget(callback));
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
            f_2 requestOptions = new f_2();
            applyRequestOptions(context, requestOptions);
            requestOptions.o();
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(callback, view));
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
            f_2 requestOptions = new f_2();
            requestOptions.o().e(R.drawable.pic_default).g(R.drawable.pic_default).b(width, height);
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target));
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
            f_2 requestOptions = new f_2();
            requestOptions.o().e(placeHolder).g(placeHolder).b(width, height).u().t();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target));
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
            f_2 requestOptions = new f_2();
            requestOptions.s().e(R.drawable.pic_default).g(R.drawable.pic_default);
            applyRequestOptions(context, requestOptions);
            // applyScaleType only changes the view and leaves requestOptions as set above.
            // applyScaleTypeOptions also calls o() or q() on it.
            applyScaleType(target);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target));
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
            f_2 requestOptions = new f_2();
            requestOptions.e(R.drawable.pic_default).g(R.drawable.pic_default).b(new CornerRadiusTransformation(topLeft, topRight, bottomLeft, bottomRight));
            applyRequestOptions(context, requestOptions);
            applyScaleType(target);

            getRequestManager(context).l().a(url).a(requestOptions).a(new CallbackImageViewTarget(target));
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
            f_2 requestOptions = new f_2();
            requestOptions.o().e(placeHolder).g(placeHolder).b(h.c);
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, target);

            // The GIF request goes straight to the SimpleDraweeView, with no
            // CallbackImageViewTarget, so no scale-type restore and no callback.
            getRequestManager(context).k().a(url).a(requestOptions).a(target);
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    /**
     * No shouldSkipLoad check here. The path is passed through unchanged.
     */
    @Override
    public void displayContentImage(Context context, SimpleDraweeView view, String contentPath) {

        try {
            f_2 requestOptions = new f_2();
            requestOptions.o();
            applyRequestOptions(context, requestOptions);
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).l().a(contentPath).a(requestOptions).a(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayAssetImage(Context context, SimpleDraweeView view, String filePath) {

        try {
            f_2 requestOptions = new f_2();
            // applyRequestOptions is not called here or in displayResourceImage, so the
            // permission-based h.b/h.d choice is not applied.
            requestOptions.o();
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).l().a("file:///android_asset/" + filePath).a(requestOptions).a(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void displayResourceImage(Context context, SimpleDraweeView view, int id) {

        try {
            f_2 requestOptions = new f_2();
            requestOptions.o();
            applyScaleTypeOptions(requestOptions, view);

            getRequestManager(context).l().a(id).a(requestOptions).a(new CallbackImageViewTarget(view));
        } catch (OutOfMemoryError oom) {
            clearCacheOnOutOfMemory(context);
        }
    }

    @Override
    public void resumeRequests(Context context) {
        com.bumptech.glide.c_2.c(context).e();
    }

    @Override
    public void pauseRequests(Context context) {
        com.bumptech.glide.c_2.c(context).c();
    }

    @Override
    public void clearMemory(Context context) {
        // Nothing is cleared when ContextUtils.canClearMemory() returns false.
        if (!ContextUtils.canClearMemory()) {
            return;
        }
        com.bumptech.glide.c_2.b(context).g();
    }

    @Override
    public void trimMemory(Context context, int status) {

        // TRIM_MEMORY_UI_HIDDEN is 20. Levels 20, 40, 60 and 80 clear memory through clearMemory
        // and its guard. The running levels 5, 10 and 15 are passed through as they are.
        if (android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN <= status) {
            clearMemory(context);
        } else {
            com.bumptech.glide.c_2.b(context).a(status);
        }
    }

    /**
     * Only the view's scale type is set. A null view, hierarchy or actual-image scale type leaves
     * the view unchanged. CENTER_CROP and unlisted types map to FIT_CENTER.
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

    private void applyScaleTypeOptions(f_2 requestOptions, SimpleDraweeView view) {

        if (view == null) {
            return;
        }

        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        if (hierarchy != null) {
            ScalingUtils.ScaleType scaleType = hierarchy.getActualImageScaleType();
            if (scaleType != null) {
                if (scaleType == ScalingUtils.ScaleType.FIT_XY) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    requestOptions.o();
                } else if (scaleType == ScalingUtils.ScaleType.FIT_CENTER) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.o();
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_CROP) {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.o();
                } else if (scaleType == ScalingUtils.ScaleType.CENTER_INSIDE) {
                    view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // CENTER_INSIDE is the only branch that calls q(). Every other matched type
                    // calls o(), and a null hierarchy or scale type leaves requestOptions
                    // unchanged.
                    requestOptions.q();
                } else {
                    view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    requestOptions.o();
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
    private void applyRequestOptions(Context context, f_2 requestOptions) {
        // With a null context, h.b is used and the permission check is skipped, since it needs a
        // context.
        if (context == null) {
            requestOptions.b(h.b);
            return;
        }
        if (context instanceof Application) {
            // This only logs. The application context is still used for the request.
            Log.e("GlideImageLoader", "context object is application");
        }
        // h.d is the default. It is replaced by h.b on API 23+ when write-storage permission is
        // not granted or the check throws.
        requestOptions.b(h.d);

        // 针对Android 6.0及以上系统，未开启写存储权限时，改用另一种缓存策略
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int ret = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    requestOptions.b(h.b);
                }
            } catch (Exception ex) {
                requestOptions.b(h.b);
            }
        }
    }

    /**
     * Anything thrown while clearing is ignored, so the OutOfMemoryError handlers never throw
     * themselves.
     */
    private void clearCacheOnOutOfMemory(Context context) {
        try {
            clearMemory(context);
        } catch (Throwable ignore) {

        }
    }
}
