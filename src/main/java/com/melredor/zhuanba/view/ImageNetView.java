/*
 * Gives an ImageView several ways to load its picture from a URL. The two setImageNetUrl variants
 * pass the view to ImageLoaderManager, with or without a placeholder drawable. setCircleImage and
 * both loadImage overloads build a Glide request bound to this view's context and target it at
 * this view.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.melredor.zhuanba.R;
import com.quavotix.common.image.ImageLoaderManager;

/**
 * An ImageView that loads its picture from a URL (or a local path). Plain loads go through the
 * app's image library; loads that carry Glide options or a listener go to Glide itself.
 */
public class ImageNetView extends ImageView {

    public ImageNetView(Context context) {
        super(context);
    }

    public ImageNetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageNetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the URL with no placeholder: the view stays empty until the picture arrives. */
    public void setImageNetUrl(String url) {
        ImageLoaderManager.getInstance().loadImage(getContext(), url, 0, this);
    }

    /** Loads the URL and shows the default picture while loading and on failure. */
    public void setImageNetUrlWithDefaultHold(String url) {
        ImageLoaderManager.getInstance().loadImage(getContext(), url, R.drawable.pic_default, this);
    }

    /** Loads the URL cropped to a circle (avatars). */
    public void setCircleImage(String url) {
        // Goes through the Glide path, because only loadImage takes RequestOptions.
        loadImage(url, RequestOptions.circleCropTransform());
    }

    /** Loads the URL with the caller's Glide options; null options load it plainly. */
    public void loadImage(String url, RequestOptions options) {
        if (options == null) {
            // Empty options apply no transformation or placeholder, so a null argument gives a
            // plain load.
            options = new RequestOptions();
        }
        // Each call starts a new request into this view; Glide replaces any earlier request still
        // targeting it.
        Glide.with(getContext()).load(url).apply(options).into(this);
    }

    /** Loads the URL and reports the outcome to the listener (which may be null). */
    public void loadImage(String url, RequestListener<Drawable> listener) {
        Glide.with(getContext()).load(url).listener(listener).into(this);
    }
}
