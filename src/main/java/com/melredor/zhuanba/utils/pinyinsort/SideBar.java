/*
 * Draws a column of letters and turns touches into letter choices. Height is split into equal
 * cells, one per letter, in both drawing and touch mapping. choose holds the touched index, which
 * drives the red highlight. The listener and the TextView are updated only when the index changes,
 * and finger-up or cancel clears both.
 */
package com.melredor.zhuanba.utils.pinyinsort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index beside a sorted list: the letters are drawn top to bottom, touching one tells
 * the listener and shows the letter in the given TextView while the finger is down.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Held by reference with no copy, so changes to the caller's list appear at the next draw.
     */
    private List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener listener;
    private TextView textView;
    /**
     * -1 means no letter is touched.
     */
    private int choose = -1;
    private final Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /** The letters to show; the list is read at each draw, so later additions show up. */
    public void setAlphaList(List<String> letters) {
        this.letters = letters == null ? new ArrayList<String>() : letters;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = letters.size();
        if (count == 0) {
            return;
        }
        int width = getWidth();
        // Integer division gives each cell a whole number of pixels; a height of 540 with 27
        // letters gives 20 px per cell.
        int cell = getHeight() / count;
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The text fills 80% of a cell, up to at most 12 dp.
        paint.setTextSize(Math.min(cell * 0.8f, getResources().getDisplayMetrics().density * 12));
        for (int i = 0; i < count; i++) {
            paint.setColor(i == choose ? Color.RED : Color.GRAY);
            String letter = letters.get(i);
            float x = width / 2f - paint.measureText(letter) / 2f;
            // The text baseline sits at the bottom edge of cell i.
            canvas.drawText(letter, x, cell * i + cell, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int count = letters.size();
        if (count == 0) {
            // With no letters, touches are still consumed and nothing else happens.
            return true;
        }
        // Maps y to a cell: y 250 on a 540-px view with 27 letters gives 12.5, cast to 12. Large y
        // values outside the view give indexes out of range, which the check below ignores.
        int index = (int) (event.getY() / getHeight() * count);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < count) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(letters.get(index));
            }
            if (textView != null) {
                textView.setText(letters.get(index));
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Redraws on every event so the highlight follows choose.
        invalidate();
        return true;
    }
}
