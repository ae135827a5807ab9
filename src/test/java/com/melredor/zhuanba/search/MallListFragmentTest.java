/*
 * Opens the all_stores page of RefreshListActivity, checks that mall names appear in letter order
 * under letter headings, then taps rows and inspects the intents the screen starts. Robolectric's
 * getNextStartedActivity takes each started intent off a queue, so every tap is checked right
 * after it is made. A null after the heading tap shows that the tap started nothing.
 */
package com.melredor.zhuanba.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.KdjListActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** All stores (RefreshListActivity all_stores): malls sorted by letter under letter headings, a store or a mall opened. */
@RunWith(RobolectricTestRunner.class)
public class MallListFragmentTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void mallsSortByLetterAndOpenAsStoreOrMall() {
        Activity screen = app.start(new Intent(RuntimeEnvironment.getApplication(), RefreshListActivity.class)
                .putExtra("skip_to", "all_stores").putExtra("skip_title", "全部商城"));
        // Two seconds of app time let the list load from the test server.
        app.run(2000);
        List<String> texts = AppRunner.visibleTexts(screen);
        int jd = texts.indexOf("京东"), kfc = texts.indexOf("肯德基"), suning = texts.indexOf("苏宁易购");
        // The visible texts are in screen order, so their indexes show 京东 before 肯德基 before 苏宁易购.
        assertTrue(texts.toString(), jd >= 0 && jd < kfc && kfc < suning);
        assertTrue(texts.toString(), texts.contains("K") && texts.contains("S"));

        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Item positions include the list's header views, so header is the first data row and
        // header - 1 the last header view.
        int header = list.getHeaderViewsCount();
        shadowOf(list).performItemClick(header - 1); // the hot-mall banner heading opens nothing
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(list).performItemClick(header + 1); // 肯德基, a store with coupons
        // The intent read here is removed from the queue, so the next read returns the intent of
        // the next tap.
        assertEquals(KdjListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(header); // 京东, a mall
        Intent mall = shadowOf(screen).getNextStartedActivity();
        assertEquals("store_detail", mall.getStringExtra("skip_to"));
        assertEquals("jd", mall.getStringExtra("site"));
    }
}
