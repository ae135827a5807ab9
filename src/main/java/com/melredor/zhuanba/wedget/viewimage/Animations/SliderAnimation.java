/*
 * Fades a slide in from 60% opacity to full over 400 ms when SliderLayout reports it as newly
 * selected; a null view is ignored.
 */
package com.melredor.zhuanba.wedget.viewimage.Animations;

import android.view.View;

/**
 * The animation a SliderLayout plays on a slide when it comes to rest on screen: a short fade-in.
 */
public class SliderAnimation {

    private static final long DURATION = 400;

    public void onNextItemAppear(View view) {
        if (view == null) {
            return;
        }
        view.setAlpha(0.6f);
        view.animate().alpha(1f).setDuration(DURATION).start();
    }
}
