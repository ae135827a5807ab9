/*
 * Counts down to the red packet rain. Each tick stores the time left and shows the rounded-up
 * seconds as the image's level once they reach showFromSeconds. onFinish hides the image and
 * starts the rain if the activity is a RedPacketActivity that is still open.
 */
package com.melredor.zhuanba.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.melredor.zhuanba.activity.RedPacketActivity;

/**
 * The count-in before the red packet rain: the image shows the seconds left (as its drawable
 * level) once they are down to showFromSeconds, and the rain starts when the time is up. A timer
 * cannot be resumed, so after a stop a new one is built from getRemainingMillis().
 */
public class ImageCountdownTimer extends CountDownTimer {

    private final Activity activity;
    private final ImageView imageView;
    private final long showFromSeconds;
    /**
     * Updated on every tick and set to 0 on finish, so a timer rebuilt from it carries on where
     * this one stopped.
     */
    private long remainingMillis;

    public ImageCountdownTimer(Activity activity, long millisInFuture, long countDownInterval,
                               ImageView imageView, long showFromSeconds) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.imageView = imageView;
        this.showFromSeconds = showFromSeconds;
        this.remainingMillis = millisInFuture;
    }

    public long getRemainingMillis() {
        return remainingMillis;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remainingMillis = millisUntilFinished;
        // Rounds up: 2500 ms and 3000 ms both give 3, so the image shows 3 until the time left
        // drops to 2000 ms.
        long seconds = (millisUntilFinished + 999) / 1000;
        if (imageView != null) {
            if (seconds <= showFromSeconds) {
                imageView.setVisibility(View.VISIBLE);
                // The level lets the image's drawable pick what to show for each second.
                imageView.setImageLevel((int) seconds);
            } else {
                // INVISIBLE keeps the image's space in the layout until it is shown.
                imageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onFinish() {
        remainingMillis = 0;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        // Any other activity, or one already finishing, only gets the image hidden.
        if (activity instanceof RedPacketActivity && !activity.isFinishing()) {
            ((RedPacketActivity) activity).startRain();
        }
    }
}
