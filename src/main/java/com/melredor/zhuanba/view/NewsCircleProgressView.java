/*
 * Draws a circular progress ring: a light grey full circle with a colored arc over it that starts
 * at 12 o'clock and sweeps clockwise by progress over maxProgress.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.StringUtils;

public class NewsCircleProgressView extends View{

    private int maxProgress = 25;
    private int progress = 0;
    private final RectF arcRect;
    private final Paint paint;
    private final Context context;
    private int strokeWidth = 8;// 线条宽度
    private String progressColor = "#ffc547";//进度颜色

    public String getProgressColor() {
        return progressColor;
    }

    public NewsCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke width is given in dp and converted to pixels once here.
        strokeWidth = CommonUtils.dpToPx(context,strokeWidth);
        this.context = context;
        arcRect = new RectF();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Uses the smaller side so the ring stays circular, anchored at the top-left corner.
        if(width==height){
        }else if(width>height){
            width = height;
        }else {
            height = width;
        }
        paint.setColor(0);
        arcRect.left = strokeWidth;
        arcRect.top = strokeWidth;
        arcRect.right = width - strokeWidth;
        arcRect.bottom = height - strokeWidth;
        canvas.drawArc(arcRect, -90, 360, true, paint);

        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(243, 243, 243));
        canvas.drawColor(0);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centered on its path, so insetting the bounds by half its width keeps the
        // ring inside the view.
        arcRect.left = strokeWidth/2;
        arcRect.top = strokeWidth/2;
        arcRect.right = width - strokeWidth/2;
        arcRect.bottom = height - strokeWidth/2;
        canvas.drawArc(arcRect, -90, 360, false, paint);
        paint.setColor(Color.parseColor(progressColor));
        // With the default maxProgress of 25, progress 10 sweeps 360 * 0.4 = 144 degrees.
        canvas.drawArc(arcRect, -90, 360.0f*((float)progress/(float)maxProgress), false, paint);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        // Takes effect on the next redraw; nothing is invalidated here.
        this.maxProgress = maxProgress;
    }

    public void setProgress(int mProgress) {
        this.progress = mProgress;
        invalidate();
    }

    public int getmProgress() {
        return progress;
    }

    public void setProgressNotInUiThread(int mProgress) {
        this.progress = mProgress;
        // postInvalidate lets this be called from a worker thread, where invalidate must not be.
        postInvalidate();
    }

    public void setProgressColor(String progressColor) {
        if (StringUtils.isEmpty(progressColor)) {
            return;
        }
        // Accepts colors with or without a leading #; the string is only parsed in onDraw, where
        // Color.parseColor throws IllegalArgumentException on an unknown format.
        if(!progressColor.startsWith("#")){
            progressColor = "#"+progressColor;
        }
        this.progressColor = progressColor;
    }
}
