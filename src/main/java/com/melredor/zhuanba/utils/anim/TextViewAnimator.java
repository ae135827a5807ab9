/*
 * Drives a ValueAnimator from 0 to the target and writes the rounded value into the TextView on
 * each frame.
 */
package com.melredor.zhuanba.utils.anim;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Counts a number up on a TextView.
 */
public class TextViewAnimator {

    /** Counts the text from 0 up to target (whole numbers) over one second. */
    public static void animateNumber(final TextView textView, float target) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, target);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Rounding each frame shows whole numbers only; a target of 99.6 ends at "100",
                // and a negative target counts down.
                textView.setText(String.valueOf(Math.round((Float) animation.getAnimatedValue())));
            }
        });
        animator.start();
    }
}
