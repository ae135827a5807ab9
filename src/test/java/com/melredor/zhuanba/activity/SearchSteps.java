/*
 * Shared user actions for the search tests. tap finds a shown text under a root and taps it as a
 * user would, either as a list row or through its clickable container. popup returns the content
 * of the last PopupWindow and fails if that window is not showing.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the search screens: tapping a shown text, reading the popup shown. */
public final class SearchSteps {

    private SearchSteps() {
    }

    /** Taps the text shown under root: its list row, or the clickable view around it. */
    public static void tap(View root, String text) {
        View view = UserSteps.findText(root, text);
        assertNotNull(text + " not shown", view);
        // The climb stops at the first ancestor that is clickable or is a direct child of an
        // AdapterView. Rows go through performItemClick, so the list's item listener fires with
        // the row's position.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }
}
