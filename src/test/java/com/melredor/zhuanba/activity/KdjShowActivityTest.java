/*
 * Opens a store's coupon list, taps the first coupon to open KdjShowActivity, and works its first
 * page. The picture opens a dialog, the star saves the coupon through CollectManager, and back
 * finishes the viewer. The viewer's result then replaces the list adapter's data, so the first row
 * comes back marked as collected.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.KdjListAdapter;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.db.CollectManager;
import com.melredor.zhuanba.home.KdjFragmentTest;
import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The coupon viewer opened from a store's coupon list: its page, the full picture, the star, the list handed back. */
@RunWith(RobolectricTestRunner.class)
public class KdjShowActivityTest {
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void starOnTheViewerKeepsTheCouponAndTheListGetsItBack() {
        // KdjFragmentTest.openStore supplies the store screen whose coupon list is searched for
        // below.
        Activity store = KdjFragmentTest.openStore(app);
        ListView coupons = KdjFragmentTest.find(store.getWindow().getDecorView(), ListView.class);
        // The list adapter is wrapped twice, first by the ListView header wrapper and then by an
        // animation decorator; unwrapping both reaches KdjListAdapter.
        KdjListAdapter rows = (KdjListAdapter) ((BaseAdapterDecorator) ((HeaderViewListAdapter) coupons.getAdapter())
                .getWrappedAdapter()).getDecoratedBaseAdapter();
        // Keeps the original list reference, so the test can later prove the adapter got a
        // different list object.
        List<YouHuiListModle> shown = rows.getData();
        shadowOf(coupons).performItemClick(0);
        Activity viewer = app.run(500);
        assertTrue(viewer instanceof KdjShowActivity);
        List<String> texts = AppRunner.visibleTexts(viewer);
        // The visible texts serve as the failure message; the expiry text contains a line break
        // between its label and the date.
        assertTrue(texts.toString(), texts.contains("香辣鸡腿堡套餐") && texts.contains("有效期至: \n2030-12-31"));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // getChildAt(0) is the first page view in the pager; tapping its picture shows a dialog,
        // which is dismissed before the star is tried.
        pager.getChildAt(0).findViewById(R.id.iv_kdj_show).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        pager.getChildAt(0).findViewById(R.id.iv_kdj_collect).performClick();
        // A new CollectManager reads back what the star saved: exactly one coupon, with the title
        // shown.
        List<YouHuiListModle> kept = new CollectManager().queryAll(RuntimeEnvironment.getApplication());
        assertEquals(1, kept.size());
        assertEquals("香辣鸡腿堡套餐", kept.get(0).getArticle_simpletitle());

        // Back finishes the viewer, and run(500) lets its result reach the store screen before the
        // list is checked.
        pager.getChildAt(0).findViewById(R.id.iv_kdj_show_back).performClick();
        app.run(500);
        assertTrue(viewer.isFinishing());
        // the list came back as the viewer's result and replaced the rows
        assertNotSame(shown, rows.getData());
        assertEquals("1", rows.getData().get(0).getCollect_flag());
    }
}
