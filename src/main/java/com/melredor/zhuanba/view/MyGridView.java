/*
 * Makes a GridView report the height of all its rows, so it can sit inside a scroll view without
 * scrolling on its own.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that is as tall as all its rows, for use inside a scrolling parent.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As in MyListView: AT_MOST with the largest size lets the grid measure every row.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The width spec passes through unchanged, so columns are still sized from the parent.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
