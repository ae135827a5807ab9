/*
 * Draws a grey rounded bar over the whole view with a colored rounded block on top whose left edge
 * sits at progress pixels and whose width is progressWidth.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melredor.zhuanba.utils.StringUtils;

public class RectangleProgressView extends View {

    /**
     * A horizontal pixel offset, not a fraction: progress 40 with progressWidth 100 covers x 40 to
     * 140.
     */
    private float progress;
    private float progressWidth;
    private final RectF bounds;
    private Paint paint;
    private final Context context;
    private final int leftOffset = 0;
    private String progressColor = "#ff92ab";//进度颜色
    private String backgroundColor = "#dcdcdc";//背景颜色

    public RectangleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bounds = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // 画背景
        paint.setColor(Color.parseColor(backgroundColor));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        bounds.left = leftOffset + 0;
        bounds.top = 0;
        bounds.right = viewWidth + leftOffset + 0;
        bounds.bottom = viewHeight + 0;
        // Corners use a fixed 10 px radius whatever the height.
        canvas.drawRoundRect(bounds, 10, 10, paint);
        // 画进度
        paint.setAntiAlias(true);
        // Colors are parsed on every draw, so an invalid string passed to setProgressColor throws
        // here rather than in the setter.
        paint.setColor(Color.parseColor(progressColor));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        bounds.left = leftOffset + progress;
        bounds.top = 0;
        bounds.right = leftOffset + progress + progressWidth;
        // The block is not limited to the bar; an offset plus width past the view width is clipped
        // by the canvas.
        bounds.bottom = viewHeight;
        canvas.drawRoundRect(bounds, 10, 10, paint);
    }

    public float getProgressWidth() {
        return progressWidth;
    }

    public void setProgressWidth(float progressWidth) {
        // No redraw is requested; the new width shows on the next draw.
        this.progressWidth = progressWidth;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressNotInUiThread(float progress) {
        this.progress = progress;
        // Can be called off the UI thread because postInvalidate queues the redraw.
        this.postInvalidate();
    }

    public void setProgressColor(String progressColor) {
        if (StringUtils.isEmpty(progressColor)) {
            return;
        }
        if(!progressColor.startsWith("#")){
            progressColor = "#"+progressColor;
        }
        this.progressColor = progressColor;
    }
}
