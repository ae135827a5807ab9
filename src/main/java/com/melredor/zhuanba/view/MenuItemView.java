/*
 * Builds a tab or head-bar item out of three stacked children in a FrameLayout: a full-size
 * background picture, a centred column with a 24 dp icon and an 11 sp single-line title, and an 8
 * dp badge dot pinned to the top right. bind fills everything at once and hands the icon and
 * colour to setIconState. setSelectedState also uses setIconState, then adds a bounce. setFlag and
 * setFlagVisible show or hide the badge, and selecting the item hides it.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;

/**
 * A menu entry (bottom tab or head-bar button): an icon over a title, an optional background
 * picture and a red badge dot in the top right corner. Icons may be local drawables, URLs or
 * local file paths.
 */
public class MenuItemView extends FrameLayout {

    private final ImageNetView backgroundImage;
    private final ImageNetView iconView;
    private final TextView titleView;
    private final View flagView;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        // Added first so it is drawn under the icon and title; it stays GONE until bind gets a
        // background URL.
        backgroundImage = new ImageNetView(context);
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundImage.setVisibility(GONE);
        addView(backgroundImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        iconView = new ImageNetView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon box is a fixed 24 dp square; FIT_CENTER scales pictures of any size into it
        // without cropping.
        int iconSize = (int) (24 * density);
        content.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        flagView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        flagView.setBackgroundDrawable(dot);
        flagView.setVisibility(GONE);
        int dotSize = (int) (8 * density);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT);
        dotParams.topMargin = (int) (4 * density);
        dotParams.rightMargin = (int) (4 * density);
        // Added last, so the badge is drawn above both the background and the content.
        addView(flagView, dotParams);
    }

    /**
     * Fills the item.
     *
     * @param title         the title text
     * @param icon          the local icon, shown while imageUrl loads or when there is none
     * @param imageUrl      the icon picture (URL or file path); empty for the local icon only
     * @param tintColor     the title colour, e.g. "#ffffffff"; empty keeps the current colour
     * @param selected      whether the item is selected
     * @param backgroundUrl a background picture; empty for none
     * @param showTitle     "0" hides the title
     */
    public void bind(String title, Drawable icon, String imageUrl, String tintColor, boolean selected,
                     String backgroundUrl, String showTitle) {
        titleView.setText(title);
        // Only the exact string "0" hides the title; null or any other value shows it.
        titleView.setVisibility("0".equals(showTitle) ? GONE : VISIBLE);
        if (TextUtils.isEmpty(backgroundUrl)) {
            // An empty URL hides the old background but leaves its picture in the view.
            backgroundImage.setVisibility(GONE);
        } else {
            backgroundImage.setVisibility(VISIBLE);
            backgroundImage.setImageNetUrl(backgroundUrl);
        }
        setIconState(icon, imageUrl, tintColor, selected);
    }

    /**
     * Changes the icon and title colour; null or empty arguments keep what is shown. Selecting
     * the item clears its badge.
     */
    public void setIconState(Drawable icon, String imageUrl, String tintColor, boolean selected) {
        // setSelected also passes the state to the child views, so icons or colours that use
        // selected-state lists follow it.
        setSelected(selected);
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestOptions options = new RequestOptions();
            if (icon != null) {
                // The local icon fills the gap while the URL loads and stays if the load fails.
                options = options.placeholder(icon).error(icon);
            }
            iconView.loadImage(imageUrl, options);
        } else if (icon != null) {
            iconView.setImageDrawable(icon);
        }
        if (!TextUtils.isEmpty(tintColor)) {
            try {
                titleView.setTextColor(Color.parseColor(tintColor));
            } catch (IllegalArgumentException e) {
                // A malformed colour keeps the current one.
            }
        }
        // Only selecting clears the badge; deselecting never brings it back, which is left to
        // setFlag.
        if (selected) {
            flagView.setVisibility(GONE);
        }
    }

    /** As setIconState; a selection that is not the first one also gives the icon a short bounce. */
    public void setSelectedState(Drawable icon, String imageUrl, String tintColor, boolean selected, boolean first) {
        setIconState(icon, imageUrl, tintColor, selected);
        // A true first skips the bounce, and an unselected item never bounces.
        if (selected && !first) {
            // The icon grows from 80% to full size around its own centre over 200 ms.
            ScaleAnimation bounce = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            bounce.setDuration(200);
            iconView.startAnimation(bounce);
        }
    }

    /** "1" shows the badge dot, anything else hides it. */
    public void setFlag(String flag) {
        flagView.setVisibility("1".equals(flag) ? VISIBLE : GONE);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE, unlike setFlag's string.
     */
    public void setFlagVisible(int visibility) {
        flagView.setVisibility(visibility);
    }

    public String getText() {
        // Returns the title text even when the title is hidden.
        return titleView.getText().toString();
    }
}
