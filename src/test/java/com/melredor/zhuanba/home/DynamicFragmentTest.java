/*
 * Opens a store's deal list through BaseActivity.openMall on a host activity, once plain and once
 * with a page bundle that carries an identifier. For the plain store, the test checks that only
 * its own deals show and that a row tap aims QuanYouHuiDetailActivity at the right post, reading
 * the intent without letting that activity start. For the store with the identifier, it checks the
 * hot tabs and that one tab narrows the deals.
 */
package com.melredor.zhuanba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.UserSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A store's deals (RefreshListActivity store_detail through BaseActivity.openMall), plain and with hot tabs. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
    /**
     * A new runner for each test, stopped in tearDown.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void storeDetailListsTheStoresDealsAndOpensOne() {
        UserSteps.host(app).openMall("京东", "jd", null);
        Activity store = app.run(2000);
        List<String> texts = AppRunner.visibleTexts(store);
        assertTrue(texts.toString(), texts.contains("京东") && texts.contains("蓝牙降噪耳机 限时直降"));
        // The same store lists this deal under a hot tab in the second test, yet it must be absent
        // from the plain list.
        assertFalse(texts.toString(), texts.contains("不锈钢保温杯 500ml"));

        RecyclerView list = (RecyclerView) store.findViewById(R.id.rlv_dynamic);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // relies on position 1 being on screen.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // peekNextStartedActivity reads the intent without consuming it, so the next line can read
        // the same intent again.
        assertEquals(QuanYouHuiDetailActivity.class.getName(),
                shadowOf(store).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("101", shadowOf(store).peekNextStartedActivity().getStringExtra("postSysNo"));
    }

    @Test
    public void storeWithAnIdentifierListsItsHotTabsAndATabNarrowsTheDeals() {
        Bundle page = new Bundle();
        // The identifier is the only difference from the first test, and with it the store shows
        // hot tabs.
        page.putString("identifier", "home");
        UserSteps.host(app).openMall("京东", "jd", page);
        Activity store = app.run(2000);
        assertTrue(AppRunner.visibleTexts(store).contains("精选"));

        KdjFragmentTest.tap(UserSteps.findText(store.getWindow().getDecorView(), "家居"));
        app.run(1500);
        List<String> texts = AppRunner.visibleTexts(store);
        assertTrue(texts.toString(), texts.contains("不锈钢保温杯 500ml"));
        assertFalse(texts.toString(), texts.contains("蓝牙降噪耳机 限时直降"));
    }
}
