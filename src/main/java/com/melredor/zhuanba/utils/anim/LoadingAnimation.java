/*
 * Spins an image on the main thread by posting a Runnable to a main-looper Handler. The
 * constructor shows the image and posts the first step at once, and each step turns the image and
 * posts itself again after interval ms. stop() clears the flag, removes pending steps and hides
 * the image; an instance cannot be restarted.
 */
package com.melredor.zhuanba.utils.anim;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Turns a loading image round in steps: every interval ms the image turns by stepDegrees.
 * stop() ends it and hides the image.
 */
public class LoadingAnimation {

    private final ImageView imageView;
    private final int stepDegrees;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running = true;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The modulo keeps the angle in range; for example, 330 plus a 45-degree step gives
            // 15.
            imageView.setRotation((imageView.getRotation() + stepDegrees) % 360);
            handler.postDelayed(this, interval);
        }
    };

    public LoadingAnimation(ImageView imageView, int stepDegrees, long interval) {
        this.imageView = imageView;
        this.stepDegrees = stepDegrees;
        this.interval = interval;
        imageView.setVisibility(View.VISIBLE);
        handler.post(step);
    }

    public void stop() {
        // The flag makes any step that still runs return without posting again, and
        // removeCallbacks drops the step already queued.
        running = false;
        handler.removeCallbacks(step);
        imageView.setVisibility(View.GONE);
    }
}
