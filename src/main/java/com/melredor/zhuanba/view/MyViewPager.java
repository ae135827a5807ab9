/*
 * Makes the ViewPager take over a gesture once it moves more than 4 px horizontally from its down
 * point, even when a child would handle it.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

	private float downX;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The base pager still sees every event, so its drag tracking stays current when the
		// result is overridden.
		boolean flag = super.onInterceptTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else {
			// 默认最小判定距离
			if (Math.abs(event.getX() - downX) > 4) {
				return true;
			} else {
				event.getX();
			}
		}

		return flag;
	}
}
