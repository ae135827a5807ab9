/*
 * Animates ten falling packets and handles taps on them. startRain builds fresh packet models,
 * each with its own drawn bitmap, and posts frame. frame moves every packet by its speed times the
 * time since the previous frame, recycles those past the bottom with reSetXY and reposts itself
 * about every 16 ms. pauseRain and resumeRain stop and restart that loop without losing positions,
 * and stopRain ends it and frees the bitmaps. onDraw only paints the current positions.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melredor.zhuanba.bean.RedPacketModle;

import java.util.ArrayList;
import java.util.List;

/**
 * Red packets falling from the top of the view. A packet that leaves the bottom, or is tapped,
 * starts again above the top; a tap is reported to the listener.
 */
public class RedPacketView extends View {

    private static final int COUNT = 10;
    private static final int MIN_SPEED = 500;
    private static final float MAX_SIZE = 1.0f;
    private static final float MIN_SIZE = 0.5f;

    /** Whether the rain is falling; the host clears it when its timer runs out. */
    public boolean isRunning;

    private final List<RedPacketModle> packets = new ArrayList<RedPacketModle>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private OnRedPacketClickListener onRedPacketClickListener;
    private boolean paused;
    /**
     * Set whenever the loop starts or resumes, so the first frame after a pause moves packets by
     * one frame, not by the whole pause.
     */
    private long lastFrameTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Either flag ends the loop by not reposting; it restarts only through startRain or
            // resumeRain.
            if (!isRunning || paused) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            float seconds = (now - lastFrameTime) / 1000f;
            lastFrameTime = now;
            for (RedPacketModle packet : packets) {
                // For example a speed of 500 and a 16 ms frame move the packet 8 px.
                packet.y += packet.speed * seconds;
                // packet.y is where its top left is drawn, so a packet is recycled only once it is
                // wholly below the view.
                if (packet.y > getHeight()) {
                    packet.reSetXY();
                }
            }
            invalidate();
            postDelayed(this, 16);
        }
    };

    public RedPacketView(Context context) {
        super(context);
    }

    public RedPacketView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRedPacketClickListener(OnRedPacketClickListener listener) {
        this.onRedPacketClickListener = listener;
    }

    public void startRain() {
        clearPackets();
        // Before the first layout the width is 0, so the screen width is passed to the models
        // instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < COUNT; i++) {
            // The model scales and then recycles the bitmap it is given, so each gets its own.
            packets.add(new RedPacketModle(getContext(), createPacketBitmap(density), MIN_SPEED, MAX_SIZE, MIN_SIZE, width));
        }
        isRunning = true;
        paused = false;
        lastFrameTime = SystemClock.uptimeMillis();
        // Removing first keeps a second startRain from running two loops at once.
        removeCallbacks(frame);
        post(frame);
    }

    public void stopRain() {
        isRunning = false;
        removeCallbacks(frame);
        // Bitmaps are recycled before the list is emptied, so a stopped view holds no packet
        // bitmaps.
        clearPackets();
        invalidate();
    }

    public void pauseRain() {
        paused = true;
        removeCallbacks(frame);
    }

    public void resumeRain() {
        if (paused && isRunning) {
            paused = false;
            lastFrameTime = SystemClock.uptimeMillis();
            removeCallbacks(frame);
            post(frame);
        }
    }

    private void clearPackets() {
        for (RedPacketModle packet : packets) {
            packet.recycle();
        }
        packets.clear();
    }

    /** A plain red envelope with a gold seal, 60 x 80 dp. */
    private static Bitmap createPacketBitmap(float density) {
        int w = (int) (60 * density);
        int h = (int) (80 * density);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0xFFE8362D);
        canvas.drawRoundRect(new RectF(0, 0, w, h), 6 * density, 6 * density, p);
        p.setColor(0xFFFFC94A);
        canvas.drawCircle(w / 2f, h * 0.4f, w * 0.18f, p);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RedPacketModle packet : packets) {
            // Skips any packet whose bitmap is missing or already recycled rather than drawing it.
            if (packet.bitmap == null || packet.bitmap.isRecycled()) {
                continue;
            }
            matrix.setTranslate(packet.x, packet.y);
            // preRotate turns the bitmap around its own centre before the translation moves it to
            // x, y.
            matrix.preRotate(packet.rotation, packet.width / 2f, packet.height / 2f);
            canvas.drawBitmap(packet.bitmap, matrix, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is tested. A hit consumes it; misses and all other events go to
        // View.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isRunning && !paused) {
            // The packet drawn last is on top, so it is checked first.
            for (int i = packets.size() - 1; i >= 0; i--) {
                RedPacketModle packet = packets.get(i);
                if (packet.isContains(event.getX(), event.getY())) {
                    if (onRedPacketClickListener != null) {
                        onRedPacketClickListener.onRedPacketClick(packet);
                    }
                    packet.reSetXY();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frames while detached; positions and bitmaps are kept.
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    public interface OnRedPacketClickListener {
        void onRedPacketClick(RedPacketModle redPacket);
    }
}
