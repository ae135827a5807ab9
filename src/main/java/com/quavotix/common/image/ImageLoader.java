/*
 * Contract of an image back end, looked up by the number that getType returns. The display methods
 * put a remote, content, asset or resource image into a SimpleDraweeView, with variants for
 * placeholders, resizing, corner shapes and animation. The last four calls pause, resume and free
 * the back end's work for a context.
 */
package com.quavotix.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One image loading back end. ImageLoaderManager hands out the loader of each type.
 */
public interface ImageLoader {

    /**
     * ImageLoaderManager.getLoader compares this value, and the first loader that matches wins, so
     * each loader needs a value of its own.
     */
    int getType();

    void displayImage(Context context, String url, SimpleDraweeView target);

    void displayImageWithPlaceholder(Context context, String url, int placeHolder, SimpleDraweeView target);

    void displayStaticImage(Context context, String url, SimpleDraweeView target);

    void displayStaticImageWithPlaceholder(Context context, String url, int placeHolder, SimpleDraweeView target);

    /**
     * Takes no target view, so the result arrives only through the callback.
     */
    void loadDrawable(Context context, String url, ImageCallback<Drawable> callback);

    void displayImageWithCallback(Context context, String url, SimpleDraweeView view, ImageCallback<Drawable> callback);

    void displayResizedImage(Context context, String url, int width, int height, SimpleDraweeView target);

    void displayResizedStaticImage(Context context, String url, int width, int height, int placeHolder, SimpleDraweeView target);

    void displayCircleImage(Context context, String url, SimpleDraweeView target);

    void displayRoundedImage(Context context, String url, float topLeft, float topRight, float bottomLeft, float bottomRight, SimpleDraweeView target);

    void displayGif(Context context, String url, int placeHolder, SimpleDraweeView target);

    void displayContentImage(Context context, SimpleDraweeView view, String contentPath);

    void displayAssetImage(Context context, SimpleDraweeView view, String filePath);

    void displayResourceImage(Context context, SimpleDraweeView view, int id);

    void resumeRequests(Context context);

    void pauseRequests(Context context);

    void clearMemory(Context context);

    void trimMemory(Context context, int status);
}
