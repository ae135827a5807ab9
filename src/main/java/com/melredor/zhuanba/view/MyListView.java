/*
 * Makes the ListView measure to the full height of all its items by replacing the height spec with
 * a very large AT_MOST limit.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size;
		// 536870911 fits the 30 size bits of a MeasureSpec, leaving its mode bits intact.
		size = Integer.MAX_VALUE >> 2;
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
