/*
 * Lays out a row-wrapping list of clickable text tags built from model objects. setTags replaces
 * all children with new TextViews. Each is styled by styleTag and reports its view, model and
 * index to the click listener. setCurrentLocation and setTaoKeMenuSearch change shared state and
 * restyle every existing child, so they may be called before or after setTags. onMeasure and
 * onLayout apply the same wrapping rule, one to size the view and the other to place the tags.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.BaseModle;
import com.melredor.zhuanba.bean.SearchTagModle;

import java.util.List;

/**
 * Tags laid out left to right, wrapping to a new row when a row is full. A banner tag shows its
 * title, a search tag its display title. The tag at the current location is highlighted.
 */
public class TagListView extends ViewGroup {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int CURRENT_COLOR = 0xFFFF5A00;

    private final int spacing;
    private final int tagPaddingH;
    private final int tagPaddingV;
    private final float radius;
    private int currentLocation = -1;
    private boolean taoKeMenuSearch;
    private OnTagClickListener onTagClickListener;

    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = (int) (10 * density);
        tagPaddingH = (int) (12 * density);
        tagPaddingV = (int) (5 * density);
        radius = 14 * density;
    }

    /** The index of the tag to highlight (the tab now shown); -1 for none. */
    public void setCurrentLocation(int currentLocation) {
        this.currentLocation = currentLocation;
        // The cast holds because setTags only ever adds TextViews; adding other children would
        // break it.
        for (int i = 0; i < getChildCount(); i++) {
            styleTag((TextView) getChildAt(i), i);
        }
    }

    /** The search-menu style: white tags with a thin border, for a grey page. */
    public void setTaoKeMenuSearch(boolean taoKeMenuSearch) {
        this.taoKeMenuSearch = taoKeMenuSearch;
        for (int i = 0; i < getChildCount(); i++) {
            styleTag((TextView) getChildAt(i), i);
        }
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setTags(List<? extends BaseModle> tags) {
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            final BaseModle tag = tags.get(i);
            // Captured per tag so each click reports its own index.
            final int position = i;
            final TextView tagView = new TextView(getContext());
            tagView.setText(tagText(tag));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setGravity(Gravity.CENTER);
            tagView.setSingleLine();
            tagView.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(tagView, tag, position);
                    }
                }
            });
            // Styled before adding, from whatever highlight and search mode are already set.
            styleTag(tagView, i);
            addView(tagView);
        }
    }

    private static String tagText(BaseModle tag) {
        if (tag instanceof BannerModle) {
            return ((BannerModle) tag).getBanner_title();
        }
        if (tag instanceof SearchTagModle) {
            SearchTagModle searchTag = (SearchTagModle) tag;
            // Falls back to the title when there is no display title; a model of any other type
            // shows an empty tag.
            return searchTag.getDisplay_title() != null ? searchTag.getDisplay_title() : searchTag.getTitle();
        }
        return "";
    }

    private void styleTag(TextView tagView, int index) {
        boolean current = index == currentLocation;
        tagView.setSelected(current);
        tagView.setTextColor(current ? CURRENT_COLOR : TEXT_COLOR);
        // Each call makes a new drawable, so changing one tag's colours never touches another's.
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(radius);
        // The highlight wins over the search style: a current tag always gets the white fill and
        // the highlight border.
        if (current) {
            background.setColor(0xFFFFFFFF);
            // The stroke width is 1 raw pixel, not dp.
            background.setStroke(1, CURRENT_COLOR);
        } else if (taoKeMenuSearch) {
            background.setColor(0xFFFFFFFF);
            background.setStroke(1, 0xFFDDDDDD);
        } else {
            background.setColor(0xFFF2F2F2);
        }
        tagView.setBackgroundDrawable(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With an unspecified width there is no row limit, so all tags go on one row.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When bounded, a tag is measured at most the inner width, so no tag measures wider
            // than a row.
            child.measure(MeasureSpec.makeMeasureSpec(bounded ? maxWidth : 0,
                    bounded ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x > 0 keeps the first tag of a row on it even if it does not fit. For example, with
            // inner width 300, spacing 10 and tags 120, 120, 100, x goes 130 then 260, and 260 +
            // 100 > 300 starts a second row.
            if (x > 0 && bounded && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // x includes a trailing spacing after each tag, which is taken off for the row's
            // width.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        // An exact width is kept; otherwise the view wraps the widest row plus padding.
        int width = bounded && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same rule as onMeasure, with x starting at the left padding, so the rows match the
            // measured height.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagClickListener {
        void onTagClick(TextView view, BaseModle data, int position);
    }
}
