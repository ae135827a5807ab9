/*
 * A slider page whose only view is a network image stretched over the whole page. Taps on it reach
 * the listener set through BaseSlideItem, and setImageUrl starts a sized load through
 * ImageLoaderManager and returns the page so that calls can be chained.
 */
package com.melredor.zhuanba.wedget.viewimage.slider;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melredor.zhuanba.view.ImageNetView;
import com.quavotix.common.image.ImageLoaderManager;

/**
 * A slider page showing one banner picture, scaled to fill the page.
 */
public class BannerSlideItem extends BaseSlideItem {

    private final ImageNetView imageView;

    public BannerSlideItem(Context context) {
        super(context);
        imageView = new ImageNetView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Without this call, taps on the image would reach no listener.
        bindClick(imageView);
    }

    /** Loads the picture at the page's size in pixels. */
    public BannerSlideItem setImageUrl(String url, int width, int height) {
        // Whether the drawee loader or a Glide override of width by height does the sizing depends
        // on whether ImageNetView is a SimpleDraweeView.
        ImageLoaderManager.getInstance().loadImage(context, url, width, height, imageView);
        return this;
    }

    @Override
    public View getView() {
        return imageView;
    }
}
