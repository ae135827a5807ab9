/*
 * Shows a countdown that redraws itself until an end time. The constructor reads colours, corner
 * radius and the end from the model, then posts tick. tick invalidates and reposts itself while
 * running and time remains, every 50 ms with hundredths or every second otherwise. onDraw works
 * out the fields from remainingMillis on each pass, so tick only decides how often the view
 * updates. Attaching restarts tick, detaching stops it, and cancelTimer stops it for good.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.melredor.zhuanba.bean.CountTimerModle;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * A countdown drawn as boxed fields "HH:MM:SS", plus a hundredths field when tcd_showms is "1".
 * The end is tcd_second seconds from creation or, without it, the time tcd_date
 * (yyyyMMddHHmmss, device time zone). Digits use tcd_color, boxes tcd_bgcolor with corners of
 * tcd_cr dp; once the time is up the zeros are drawn in tcd_tcolor.
 */
public class CountTimerView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    private final boolean showMillis;
    private final int textColor;
    private final int endColor;
    private final float cornerRadius;
    /** The end as a SystemClock.elapsedRealtime() value; 0 when unknown. */
    private long endElapsed;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The check comes after invalidate, so the last pass still draws the zeros in the end
            // colour before the loop stops.
            if (running && remainingMillis() > 0) {
                postDelayed(this, showMillis ? 50 : 1000);
            }
        }
    };

    public CountTimerView(Context context, CountTimerModle modle, float textSize) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        showMillis = "1".equals(modle.getTcd_showms());
        textColor = parseColor(modle.getTcd_color(), Color.WHITE);
        // The end colour falls back to the digit colour, so without tcd_tcolor the zeros look like
        // any other digits.
        endColor = parseColor(modle.getTcd_tcolor(), textColor);
        boxPaint.setColor(parseColor(modle.getTcd_bgcolor(), 0xFF333333));
        float radius = 2;
        try {
            if (!TextUtils.isEmpty(modle.getTcd_cr())) {
                radius = Float.parseFloat(modle.getTcd_cr());
            }
        } catch (NumberFormatException e) {
            // An unreadable radius keeps the default.
        }
        cornerRadius = radius * density;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(textSize > 0 ? textSize : 14 * density);
        endElapsed = parseEnd(modle);
        running = true;
        post(tick);
    }

    private static long parseEnd(CountTimerModle modle) {
        long remaining = -1;
        try {
            if (!TextUtils.isEmpty(modle.getTcd_second())) {
                // tcd_second wins over tcd_date and may be fractional: "90.5" gives 90500 ms.
                remaining = (long) (Double.parseDouble(modle.getTcd_second()) * 1000);
            } else if (!TextUtils.isEmpty(modle.getTcd_date())) {
                // The date becomes a remaining time against the wall clock only once; after that
                // only elapsedRealtime is used, so changing the device clock does not move the
                // end.
                remaining = new SimpleDateFormat("yyyyMMddHHmmss").parse(modle.getTcd_date()).getTime()
                        - System.currentTimeMillis();
            }
        } catch (NumberFormatException e) {
            remaining = -1;
        } catch (ParseException e) {
            remaining = -1;
        }
        // A zero, negative or unreadable time gives 0, which remainingMillis treats as already
        // over.
        return remaining > 0 ? SystemClock.elapsedRealtime() + remaining : 0;
    }

    private static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** The digit height in pixels. */
    public void setTextHeight(int textHeight) {
        if (textHeight > 0) {
            textPaint.setTextSize(textHeight);
            invalidate();
        }
    }

    /** Stops the ticking; the view keeps showing the last value. */
    public void cancelTimer() {
        running = false;
        removeCallbacks(tick);
    }

    private long remainingMillis() {
        return endElapsed == 0 ? 0 : Math.max(0, endElapsed - SystemClock.elapsedRealtime());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            // Removing first keeps a detach and reattach from leaving two ticks queued.
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // running stays true here, so attaching again resumes the countdown.
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long remaining = remainingMillis();
        long seconds = remaining / 1000;
        // For example 3,723,450 ms left gives 3723 s, shown as 01:02:03 with hundredths 45; hours
        // are not capped, so 100 hours or more prints three digits.
        String[] fields = showMillis
                ? new String[]{two(seconds / 3600), two(seconds / 60 % 60), two(seconds % 60), two(remaining % 1000 / 10)}
                : new String[]{two(seconds / 3600), two(seconds / 60 % 60), two(seconds % 60)};
        textPaint.setColor(remaining > 0 ? textColor : endColor);

        // Each colon slot is twice the width of a colon glyph; the rest of the width is split
        // evenly among the boxes.
        float colonWidth = textPaint.measureText(":") * 2;
        float boxWidth = (getWidth() - colonWidth * (fields.length - 1)) / fields.length;
        float height = getHeight();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so this puts the middle of the glyphs at the middle of the view.
        float baseline = height / 2 - (metrics.ascent + metrics.descent) / 2;
        float x = 0;
        for (int i = 0; i < fields.length; i++) {
            box.set(x, 0, x + boxWidth, height);
            canvas.drawRoundRect(box, cornerRadius, cornerRadius, boxPaint);
            canvas.drawText(fields[i], x + boxWidth / 2, baseline, textPaint);
            x += boxWidth;
            if (i < fields.length - 1) {
                int digitColor = textPaint.getColor();
                // Colons are drawn in the box colour, then the digit colour is put back for the
                // next field.
                textPaint.setColor(boxPaint.getColor());
                canvas.drawText(":", x + colonWidth / 2, baseline, textPaint);
                textPaint.setColor(digitColor);
                x += colonWidth;
            }
        }
    }

    private static String two(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
