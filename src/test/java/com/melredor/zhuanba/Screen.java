/*
 * Test helpers for a screen's content: await steps the app until a condition holds, and byText
 * walks the visible view tree depth first to find a TextView by its exact text.
 */
package com.melredor.zhuanba;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a user sees on a screen. */
public final class Screen {

    private Screen() {
    }

    /** Lets the app run until done holds (network answers take real time), at most about 30 s of app time. */
    public static void await(AppRunner app, java.util.function.BooleanSupplier done) {
        // 300 passes of 100 ms each make the 30 s cap; nothing signals that done never held, so
        // the caller must check it afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            app.run(100);
        }
    }

    /** The first shown TextView whose text is text, or null. */
    public static TextView byText(Activity activity, String text) {
        return byText(activity.getWindow().getDecorView(), text);
    }

    public static TextView byText(View view, String text) {
        // A hidden view hides its subtree, so nothing beneath it is found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match whole and case-sensitively; the walk is depth first, so the first
        // match in layout order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
