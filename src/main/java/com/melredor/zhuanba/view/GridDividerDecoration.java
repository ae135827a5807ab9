/*
 * Reserves a gap to the right of and below each item of a grid RecyclerView and paints one
 * drawable into those gaps. getItemOffsets sizes the gaps, using isLastRow and isLastColumn so the
 * final row gets no bottom gap and the final column no right gap. Both checks read the span count
 * from a GridLayoutManager or StaggeredGridLayoutManager and compare adapter positions with the
 * adapter's total count. onDraw separately walks the visible children and paints a bar below and a
 * bar to the right of each one.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Its intrinsic width sets the right gap and its intrinsic height the bottom gap, and the
     * painted bars use the same sizes so they fill those gaps.
     */
    private Drawable divider;

    public GridDividerDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    /**
     * Runs before the item views are drawn, so the bars sit underneath them; drawing does not
     * consult the last-row or last-column checks, so every visible child gets both bars.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //绘制水平分割线
        drawHorizontalDividers(c, parent);
        //绘制垂直分割线
        drawVerticalDividers(c, parent);
    }

    /**
     * Returns -1 for any other layout manager; the row and column checks only use the count inside
     * their grid branches, so such a manager makes both report false and every item gets both
     * gaps.
     */
    private int getSpanCount2(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 绘制水平分割线
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The bar spans the child's side margins and runs one divider width past the right
            // edge, so it also fills the corner where it meets the vertical bar.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin
                    + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    /**
     * 绘制垂直分割线
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * 判断是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        // For a GridLayoutManager, position p is in the last column when p+1 is a multiple of the
        // span count: with 3 spans, positions 2, 5 and 8.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            if ((pos + 1 ) % spanCount == 0) {//如果是最后一列,则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1 ) % spanCount == 0) {//如果是最后一列,则不需要绘制右边
                    return true;
                }
            } else {
                // In a horizontal staggered grid the spans are rows, so the last column is found
                // with the cutoff rule that isLastRow uses for a vertical grid.
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)//如果是最后一列,则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The cutoff removes the final full or partial group from the count: with 3 spans and
            // 10 items, 10 % 3 = 1 gives 9, so only position 9 is in the last row; with 9 items it
            // gives 6, covering positions 6, 7 and 8.
            childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
            if (pos >= childCount)//如果是最后一行,则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
                if (pos >= childCount)//如果是最后一行,则不需要绘制底部
                    return true;
            } else {
                if ((pos + 1) % spanCount == 0) {//如果是最后一行,则不需要绘制底部
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the overload that receives the adapter position, and the count is the adapter's total
     * rather than the visible children. The last-row test wins: position 8 of 9 with 3 spans is in
     * both the last row and the last column, and it keeps a right gap but gets no bottom gap.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // 列数
        int spanCount = getSpanCount2(parent);
        // 总个数
        int childCount = parent.getAdapter().getItemCount();

        if (isLastRow(parent, itemPosition, spanCount, childCount)) {//如果是最后一行,则不需要绘制底部
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {//如果是最后一列,则不需要绘制右边
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

}
