/*
 * Base of every slider page. A subclass builds its view and passes it to bindClick, so each tap
 * reports the page itself to the listener. The listener can then read the bundle that the host
 * filled beforehand.
 */
package com.melredor.zhuanba.wedget.viewimage.slider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * One page of a SliderLayout. The bundle carries whatever the host wants back on a click.
 */
public abstract class BaseSlideItem {

    protected final Context context;
    /**
     * Made once per page and never replaced, so values put in it before the page is shown are
     * still there when it is clicked.
     */
    private final Bundle bundle = new Bundle();
    private OnSliderClickListener onSliderClickListener;

    protected BaseSlideItem(Context context) {
        this.context = context;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public BaseSlideItem setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    /** The page's view; taps on it go to the click listener. */
    public abstract View getView();

    protected void bindClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after bindClick still receives
                // clicks; while none is set, taps are ignored.
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSlideItem.this);
                }
            }
        });
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSlideItem slider);
    }
}
