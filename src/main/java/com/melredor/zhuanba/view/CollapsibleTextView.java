/*
 * Builds one row in code: a text view that stretches, with a smaller grey floor number to its
 * right. setDepth and setDesc each store their value and call render(), so they can be called in
 * either order. render() switches between the folded row, a fixed blue label that is clickable,
 * and a normal row showing desc and the floor number when one applies. The click listener checks
 * depth at tap time and calls the callback only for the folded row.
 */
package com.melredor.zhuanba.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of a quoted comment chain: the comment text with its floor number on the right. The
 * row of depth "0" stands for the folded middle of a long chain; tapping it asks for the whole
 * chain. Depth "-1" (a single quoted parent) shows no floor number.
 */
public class CollapsibleTextView extends LinearLayout {

    private static final String DEPTH_FOLDED = "0";
    private static final String DEPTH_NONE = "-1";

    private final TextView descView;
    private final TextView depthView;
    private OnShowAllCommentsCallBack showAllCommentsCallBack;
    private String depth;
    private CharSequence desc;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Zero width with weight 1 gives the text all the width that the floor number leaves over.
        addView(descView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        depthView = new TextView(context);
        depthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        depthView.setTextColor(0xFF999999);
        addView(depthView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DEPTH_FOLDED.equals(depth) && showAllCommentsCallBack != null) {
                    showAllCommentsCallBack.onShowAllComments();
                }
            }
        });
    }

    public void setShowAllCommentsCallBack(OnShowAllCommentsCallBack callBack) {
        this.showAllCommentsCallBack = callBack;
    }

    public void setDepth(String depth) {
        this.depth = depth;
        render();
    }

    public void setDesc(SpannableStringBuilder desc) {
        this.desc = desc;
        render();
    }

    private void render() {
        // A folded row ignores desc and shows only the fixed label.
        if (DEPTH_FOLDED.equals(depth)) {
            descView.setText("查看全部");
            descView.setTextColor(0xFF4A90E2);
            depthView.setVisibility(GONE);
            setClickable(true);
            return;
        }
        descView.setText(desc);
        descView.setTextColor(0xFF333333);
        // Normal rows are not clickable, so they do not consume the tap.
        setClickable(false);
        // Null, empty or "-1" hides the floor number; any other depth, such as "3", is shown as it
        // is.
        if (depth == null || depth.length() == 0 || DEPTH_NONE.equals(depth)) {
            depthView.setVisibility(GONE);
        } else {
            depthView.setVisibility(VISIBLE);
            depthView.setText(depth);
        }
    }

    public interface OnShowAllCommentsCallBack {
        void onShowAllComments();
    }
}
