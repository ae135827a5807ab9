/*
 * Draws a custom progress strip instead of the standard ProgressBar: a background bitmap spanning
 * the screen width minus 20 dp each side, a gradient rounded thumb that widens with progress, and
 * a closed icon at the right end. When currentProgress equals maxProgress it draws a success
 * background and an open icon instead, and setProgress tells the host WebNewsActivity the task is
 * finished. Every constructor calls init, which sizes the layout and decodes all four bitmaps
 * before any draw.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.WebNewsActivity;
import com.melredor.zhuanba.utils.CommonUtils;
import com.melredor.zhuanba.utils.ScreenUtils;

public class NewsProgressBar extends ProgressBar{

    private Context context;
    private int padding;
    private Paint gradientPaint;
    private Paint successPaint;
    private Paint iconPaint;
    private int progressWidth;
    private float thumbWidth;
    private int maxProgress = 500;
    private int currentProgress = 0;
    private int thumbStart;
    Bitmap loadingBitmap;
    Bitmap successBitmap;
    Bitmap closeBitmap;
    Bitmap openBitmap;

    public NewsProgressBar(Context context) {
        super(context);
        init(context);
    }

    public NewsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        padding = CommonUtils.dpToPx(context,20f);
        thumbStart = padding + CommonUtils.dpToPx(context,5f);
        // Width comes from the screen width, not the view's measured width.
        progressWidth = ScreenUtils.getScreenWidth(context)-padding*2;
        thumbWidth = CommonUtils.dpToPx(context,12f);
        gradientPaint = new Paint();
        // The gradient runs vertically over 19 to 31 dp, the band the thumb occupies; CLAMP
        // repeats the end colors outside it.
        gradientPaint.setShader(new LinearGradient(0,CommonUtils.dpToPx(context,19f),0,CommonUtils.dpToPx(context,31f),Color.parseColor("#b587d9"),Color.parseColor("#8a58b4"), Shader.TileMode.CLAMP));
        gradientPaint.setDither(true);
        gradientPaint.setAntiAlias(true);

        successPaint = new Paint();
        successPaint.setDither(true);
        successPaint.setAntiAlias(true);

        iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setAntiAlias(true);

        loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmm_baina_monitor_progress_loading_bg);

        // If decoding the success image runs out of memory, the loading image is reused for the
        // completed state.
        try {
            successBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmm_baina_monitor_progress_success_bg);
        } catch (OutOfMemoryError error) {
            successBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmm_baina_monitor_progress_loading_bg);
        }

        closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmm_baina_monitor_packets_close);
        openBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.qmm_baina_monitor_packets_open);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Skips ProgressBar's own measuring and records the incoming specs directly as the size.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (maxProgress == currentProgress) {
            // A null source rect draws the whole bitmap scaled into the target; the icon fills the
            // rightmost 40 dp of the strip.
            canvas.drawBitmap(successBitmap, null, new RectF(padding,CommonUtils.dpToPx(context,5f),padding + progressWidth,CommonUtils.dpToPx(context,45f)), successPaint);
            canvas.drawBitmap(openBitmap, null, new RectF(padding + progressWidth - CommonUtils.dpToPx(context,40f), CommonUtils.dpToPx(context,2f), padding + progressWidth, CommonUtils.dpToPx(context,48f)), iconPaint);
        } else {
            canvas.drawBitmap(loadingBitmap, null, new RectF(padding,CommonUtils.dpToPx(context,5f),padding + progressWidth,CommonUtils.dpToPx(context,45f)), successPaint);
            canvas.drawRoundRect(new RectF(thumbStart,CommonUtils.dpToPx(context,19f),thumbStart+thumbWidth,CommonUtils.dpToPx(context,31f)),20,20,gradientPaint);
            canvas.drawBitmap(closeBitmap, null, new RectF(padding + progressWidth - CommonUtils.dpToPx(context,40f),CommonUtils.dpToPx(context,2f), padding + progressWidth,CommonUtils.dpToPx(context,48f)), iconPaint);
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Values are clamped, so 600 with the default max of 500 is stored as 500 and counts as
        // complete.
        if (progress<0) {
            progress = 0;
        } else if (progress > maxProgress){
            progress = maxProgress;
        }
        currentProgress = progress;
        if(context!=null){
            // Thumb width grows from 12 dp at zero to 12 dp plus seven eighths of the rest of the
            // strip at full. Dividing by a Float makes the rest float math: a 1000 px strip with
            // 12 dp = 36 px and progress 250 gives 964*7*250/500/8 + 36 = 457.75 px.
            thumbWidth = (progressWidth - CommonUtils.dpToPx(context,12f)) * 7 * progress / Float.valueOf(maxProgress)/8 + CommonUtils.dpToPx(context,12f);
            // Runs on each call that reaches the maximum, so repeated calls at 100% notify the
            // activity again.
            if(currentProgress == maxProgress&&context instanceof WebNewsActivity){
                ((WebNewsActivity)context).finishTask();
            }
        }
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        // Stores the value without clamping, recomputing the thumb or redrawing.
        this.currentProgress = currentProgress;
    }

    /**
     * Call only once the view will not draw again, since Canvas.drawBitmap throws on a recycled
     * bitmap.
     */
    public void recycleBitmaps() {
        recycleBitmap(loadingBitmap);
        recycleBitmap(successBitmap);
        recycleBitmap(closeBitmap);
        recycleBitmap(openBitmap);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
