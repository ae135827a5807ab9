/*
 * Draws a pill-shaped progress bar. setProgress clamps and stores the value and asks for a redraw.
 * onDraw paints the pale track over the whole view, then paints the filled part over it from the
 * left edge.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat rounded bar filled from the left in a hot orange-red by a percentage (0 to 100), e.g.
 * how much of a coupon batch is gone.
 */
public class HotFireProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public HotFireProgressBar(Context context) {
        super(context);
    }

    public HotFireProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as corner radius gives fully round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFFFE1D6);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Progress 0 draws the track alone.
        if (progress > 0) {
            // Float division keeps fractions: 37% of 250 px gives a fill 92.5 px wide.
            rect.right = getWidth() * progress / (float) MAX;
            paint.setColor(0xFFFF4E1F);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
