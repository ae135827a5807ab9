/*
 * Tests the load-more footer of SwipeListView on a 600 px high list of 40 rows. restAt scrolls to
 * a row and reports the idle scroll state, and a listener counts how often the list asks for the
 * next page. The footer holds a loading child at index 0 and a no-more text at index 1.
 * stopLoadMore and setHasMore switch between these children and decide whether a rest at the end,
 * or a tap on the footer, asks again.
 */
package com.melredor.zhuanba.wedget.swiptlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

    private SwipeListView list;
    /**
     * The number of times the bottom listener fired; each test starts with a fresh instance, so it
     * starts at 0.
     */
    private int asked;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new SwipeListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        activity.setContentView(screen);
        list.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                asked++;
            }
        });
        // Runs pending main-looper work so the list is laid out before the first scroll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls so that row is shown and lets the list come to rest. */
    private void restAt(int row) {
        list.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
        // After each jump, the idle scroll state is sent by hand straight to the list, acting as
        // its own scroll listener.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private View footerChild(int i) {
        return ((LinearLayout) list.getFooterLayout()).getChildAt(i);
    }

    @Test
    public void theLastRowAtRestAsksOnceForTheNextPageUntilThatPageHasLoaded() {
        restAt(10);
        assertEquals(0, asked);
        restAt(39);
        // Row 40 lies past the rows 0 to 39, at the footer; resting at both 39 and 40 still gives
        // only one ask, because the first page request is still loading.
        restAt(40);
        assertEquals(1, asked);
        assertEquals(View.VISIBLE, footerChild(0).getVisibility());
        // Ending the load hides the loading child and lets the next rest at the end ask again,
        // making the count 2.
        list.stopLoadMore();
        assertEquals(View.GONE, footerChild(0).getVisibility());
        restAt(40);
        assertEquals(2, asked);
    }

    @Test
    public void withNoMorePagesTheFooterSaysSoAndNothingIsAsked() {
        list.setFooterNoMoreText("没有更多了");
        // With no more pages, neither a rest at the end nor a tap on the footer calls the
        // listener.
        list.setHasMore(false);
        restAt(40);
        list.getFooterLayout().performClick();
        assertEquals(0, asked);
        assertEquals(View.VISIBLE, footerChild(1).getVisibility());
        assertEquals("没有更多了", ((TextView) footerChild(1)).getText().toString());
        // more pages again (a refresh): a tap on the footer asks, e.g. after a failed load
        list.setHasMore(true);
        list.getFooterLayout().performClick();
        assertEquals(1, asked);
        assertEquals(View.GONE, footerChild(1).getVisibility());
    }
}
