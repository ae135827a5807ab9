/*
 * Gives each RecyclerView item a fixed 5 dp gap after it: below the item in vertical lists and to
 * its right in horizontal ones. The constructor narrows the orientation to those two values and
 * loads a drawable from the given resource id.
 */
package com.melredor.zhuanba.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melredor.zhuanba.utils.CommonUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    private Context context;
    private static final int DEFAULT_ORIENTATION = LinearLayoutManager.VERTICAL;
    private int orientation;

    public SpacingItemDecoration(Context context, int orientation, int divider) {
        // Any orientation other than horizontal or vertical falls back to vertical.
        if (orientation == LinearLayoutManager.HORIZONTAL || orientation == DEFAULT_ORIENTATION)
            this.orientation = orientation;
        else
            this.orientation = DEFAULT_ORIENTATION;
        this.divider = context.getResources().getDrawable(divider);
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (orientation==LinearLayoutManager.VERTICAL){
            // Only the bottom inset is set, so the last item also gets the 5 dp gap.
            // CommonUtils.dpToPx converts the value to pixels on every call.
            outRect.set(0,0,0, CommonUtils.dpToPx(context,5.0F));
        }else {
            outRect.set(0,0,CommonUtils.dpToPx(context,5.0F),0);
        }
    }
}
