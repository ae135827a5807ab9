/*
 * Opens BarActivity the way a tapped push banner does, by calling handleBannerClick on a host
 * screen from UserSteps with params that name the bar and a youhuitype. The result is then checked
 * against the server replacement's data. The assertions cover the tab titles, a pager of ten
 * DiscoverFragment pages with the last one preselected, and the "more" popup, whose tags move the
 * pager. The runner is stopped after each test.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.discover.DiscoverFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** BarActivity as a pushed banner opens it: the bar's tabs over DiscoverFragment pages, the preselected tab, the "more" popup. */
@RunWith(RobolectricTestRunner.class)
public class BarActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own runner and no
     * app state carries over.
     */
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void aPushedBarShowsItsTabsAndPagesAndTheMoreTabsPopUp() {
        BannerModle push = new BannerModle();
        push.setBanner_title("领券频道");
        push.setSub_type("push");
        push.setSub_value(BarActivity.class.getName());
        push.setBanner_params("{\"bar\":\"taokebar\",\"selectedyouhuitype\":\"20\"}");
        UserSteps.host(app).handleBannerClick(push, null);
        // runUntil polls until the tab text is visible, for at most 4000 ms, and returns the
        // activity then in front; that is why the instanceof check follows.
        final Activity bar = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("精选"), 4000);
        assertTrue(bar instanceof BarActivity);
        assertTrue(AppRunner.visibleTexts(bar).containsAll(Arrays.asList("领券频道", "精选", "数码", "日用")));

        // each tab is a list page of its params; the last tab of the chosen youhuitype is preselected
        final ViewPager pager = (ViewPager) bar.findViewById(R.id.mViewPager);
        assertEquals(10, pager.getAdapter().getCount());
        assertTrue(((FragmentPageAdapter) pager.getAdapter()).getItem(0) instanceof DiscoverFragment);
        // Preselection can land after the first layout passes, so the test waits up to 2000 ms for
        // index 9, the tenth and last tab, before asserting it.
        app.runUntil(() -> pager.getCurrentItem() == 9, 2000);
        assertEquals(9, pager.getCurrentItem());

        // the tabs overflow the strip: "more" lists them, a tag opens its page
        bar.findViewById(R.id.ll_bar_more).performClick();
        // The application shadow returns only the most recent popup, so it has to be read right
        // after the click, before anything else shows one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tags = (ViewGroup) popup.getContentView().findViewById(R.id.tag_list_view);
        assertEquals(10, tags.getChildCount());
        // Clicking the third tag both dismisses the popup and moves the pager to index 2. That
        // page loads its list asynchronously, hence the wait below for one of its item titles.
        tags.getChildAt(2).performClick();
        assertFalse(popup.isShowing());
        assertEquals(2, pager.getCurrentItem());
        app.runUntil(() -> AppRunner.visibleTexts(bar).contains("洗衣凝珠 60颗"), 3000);
        assertTrue(AppRunner.visibleTexts(bar).contains("洗衣凝珠 60颗"));
    }
}
