/*
 * Resizes a full-height drop-down popup, just before showing it, so that it starts at the anchor's
 * bottom edge.
 */
package com.melredor.zhuanba.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow that, shown as a drop-down with a full-height size, fills only the space below
 * its anchor. From Android 7.0 a MATCH_PARENT popup would otherwise cover the anchor as well.
 */
public class BannerPopupWindow extends PopupWindow {

    public BannerPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Applies only to popups whose height is still MATCH_PARENT on API 24 and later. After the
        // first resize the height holds the pixel value, so later shows keep that height even if
        // the anchor has moved.
        if (Build.VERSION.SDK_INT >= 24 && getHeight() == ViewGroup.LayoutParams.MATCH_PARENT) {
            Rect visibleFrame = new Rect();
            // visibleFrame.bottom is the anchor's lower edge in screen coordinates.
            anchor.getGlobalVisibleRect(visibleFrame);
            int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
            // Example: a screen height of 1920 and an anchor bottom of 300 give a popup of 1620
            // px.
            setHeight(screenHeight - visibleFrame.bottom);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
