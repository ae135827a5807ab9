/*
 * Models one falling red-packet sprite: position, rotation, speed and a scaled bitmap. The full
 * constructor picks a random scale within bounds, derives width and height, then places the sprite
 * at a random x above the top edge with a random speed. reSetXY repositions it above the view for
 * reuse. isContains hit-tests a touch point with a margin, and recycle frees the bitmap.
 */
package com.melredor.zhuanba.bean;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Random;

public class RedPacketModle {
	/** 屏幕宽度,默认使用屏幕分辨率的宽 */
	public int viewWidth;
	/** 当前x坐标 */
	public float x;
	/** 当前y坐标 */
	public float y;
	/** 图片旋转角度 */
	public float rotation;
	/** 移动速度 */
	public float speed;
	/** 当前角速度 */
	public float rotationSpeed;
	/**
	 * The scaled bitmap size set by the full constructor. setBitmap scales to these values, so
	 * they must be positive first.
	 */
	public int width;
	public int height;

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		// Uses the current width and height. With the speed-only constructor both are 0, and
		// Bitmap.createScaledBitmap rejects a zero size with IllegalArgumentException.
		this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public Bitmap bitmap;

	public RedPacketModle(float speed) {
		super();
		this.speed = speed;
	}

	public RedPacketModle(Context context, Bitmap bitmap, int minSpeed, float maxSize, float minSize, int viewWidth) {
		super();

		// Scale factor in [0, 1). Anything outside [minSize, maxSize] falls back to maxSize.
		double scale = Math.random();
		if (scale < minSize || scale > maxSize) {
			scale = maxSize;
		}
		this.width = (int) (bitmap.getWidth() * scale);
		// Keeps the aspect ratio in integer math. For example, a 100x150 bitmap at scale 0.5 gives
		// width 50 and height 50*150/100 = 75.
		this.height = width * bitmap.getHeight() / bitmap.getWidth();
		// Zero means use the screen width from the display metrics.
		if (viewWidth == 0) {
			viewWidth = context.getResources().getDisplayMetrics().widthPixels;
		}
		this.viewWidth = viewWidth;
		this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// The passed-in bitmap is recycled here, or kept as this.bitmap, so the caller must not draw it again.
		if (this.bitmap != bitmap) {
			bitmap.recycle();
		}
		Random r = new Random();
		// x is random within viewWidth minus the sprite width, so the sprite stays inside the
		// view. For example, viewWidth 1080 and width 100 give i in [-100, 980). If i is not
		// positive, x falls back to 20..119.
		int i = r.nextInt(viewWidth) - width;
		int k = r.nextInt(100) + 20;
		this.x = i > 0 ? i : k;
		// Math.random()*100 % 10 lies in [0, 10). Times 200 and negated, that gives (-2000, 0],
		// and subtracting height puts the whole sprite above the top edge.
		this.y = -((float) Math.random() * 100) % 10 * 200 - height;
		// ([0,100) % 4) * 100 lies in [0, 400), so speed ranges from minSpeed up to minSpeed +
		// 400.
		this.speed = minSpeed + (float) Math.random() * 100 % 4 * 100;
		this.rotation = 0;// 旋转的角度
		this.rotationSpeed = 0;

	}

	/** 回收再次生成 */
	public void reSetXY() {
		Random r = new Random();
		int i = r.nextInt(viewWidth) - width;
		int k = r.nextInt(100) + 20;
		this.x = i > 0 ? i : k;
		// On reuse, y lies in (-500, 0] minus twice the height, a shorter start above the top than
		// the constructor's range.
		this.y = -((float) Math.random() * 100) % 5 * 100 - height * 2;
	}

	/** 判断x y 坐标是否存在图形内 */
	public boolean isContains(float x, float y) {
		// The hit box extends 50 px beyond each edge. For example, x 100 and width 60 accept touch
		// x strictly between 50 and 210.
		return this.x - 50 < x && (this.x + 50 + width) > x && this.y - 50 < y && (this.y + 50 + height) > y;
	}

	/** 释放bitmap内存 */
	public void recycle() {
		// The isRecycled check makes repeated calls harmless.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

}
