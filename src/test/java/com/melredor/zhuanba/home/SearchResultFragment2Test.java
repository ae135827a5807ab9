/*
 * Tests the search result tabs of QuanSearchResultActivity, opened by a keyword banner through
 * handleBannerClick. page finds the view of the tab the ViewPager now shows. listed and row read
 * that page: listed gives the order in which known titles appear, and row gives the list row that
 * holds a title. Each tap goes through SearchSteps and then lets the app run before the next
 * check. The tests cover sorting, the filter popup and its reset, the split between tabs with a
 * store opening its deals, and paging at the end of the list on a shorter screen.
 */
package com.melredor.zhuanba.home;

import static com.melredor.zhuanba.AppRunner.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.QuanSearchResultActivity;
import com.melredor.zhuanba.activity.SearchSteps;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The result tabs of QuanSearchResultActivity (SearchTabFragment with a SearchResultFragment2 per
 * tab), opened by a keyword banner through handleBannerClick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchResultFragment2Test {
    /**
     * These two titles are the results that every order and filter check looks for; the class runs
     * at the h1200dp height set above, and the paging test overrides it.
     */
    private static final String BREAD = "全麦面包 整箱装", TISSUE = "抽纸 24包 整箱";
    private final AppRunner app = new AppRunner();

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openResults(String keyword) {
        BannerModle banner = new BannerModle();
        // sub_type keyword makes handleBannerClick open the search results, with sub_value as the
        // keyword.
        banner.setSub_type("keyword");
        banner.setSub_value(keyword);
        banner.setSub_name(keyword);
        UserSteps.host(app).handleBannerClick(banner, null);
        return app.run(2500);
    }

    /** The page of the tab shown now. */
    private static View page(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.mViewPager);
        // Bound to the pager's current item, so after a tab change this reads the newly shown
        // tab's page.
        return ((FragmentPageAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    /** The given titles in the order the shown page lists them. */
    private static List<String> listed(Activity activity, String... titles) {
        List<String> order = new ArrayList<>();
        // Only the given titles are kept, in tree order and with repeats, so two rows with one
        // title would be listed twice.
        collect(page(activity), Arrays.asList(titles), order);
        return order;
    }

    /** The shown page's row of the given title. */
    private static View row(Activity activity, String title) {
        View view = UserSteps.findText(page(activity), title);
        // The title must sit inside a RecyclerView row; otherwise the climb runs out of parents.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static void collect(View view, List<String> titles, List<String> found) {
        // Hidden subtrees are skipped whole, so gone rows and gone text do not count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && titles.contains(((TextView) view).getText().toString())) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles, found);
            }
        }
    }

    private void tap(View root, String text) {
        // Each tap is followed by a run, so the reload it causes is done before the next
        // assertion.
        SearchSteps.tap(root, text);
        app.run(1500);
    }

    @Test
    public void selectPopupAndPriceTabReorderResults() {
        Activity result = openResults("整箱");
        assertTrue(result instanceof QuanSearchResultActivity);
        // By default, bread is listed before tissue.
        assertEquals(Arrays.asList(BREAD, TISSUE), listed(result, BREAD, TISSUE));
        // the sold-out coupon is marked 已领完
        assertEquals(View.VISIBLE, row(result, TISSUE).findViewById(R.id.iv_quan_count_over).getVisibility());
        // Only the sold-out coupon's row shows the mark; the other row keeps it gone.
        assertEquals(View.GONE, row(result, BREAD).findViewById(R.id.iv_quan_count_over).getVisibility());
        tap(page(result), "综合");
        // The sort popup is the one SearchSteps.popup returns after the tap, and choosing the
        // newest order swaps the two.
        tap(SearchSteps.popup(), "最新");
        assertEquals(Arrays.asList(TISSUE, BREAD), listed(result, BREAD, TISSUE));
        tap(page(result), "价格");
        // The first tap on price puts bread before tissue.
        assertEquals(Arrays.asList(BREAD, TISSUE), listed(result, BREAD, TISSUE));
        tap(page(result), "价格");
        // A second tap on price reverses that order, putting tissue before bread.
        assertEquals(Arrays.asList(TISSUE, BREAD), listed(result, BREAD, TISSUE));
    }

    @Test
    public void filterPopupNarrowsByPriceRangeAndMallUntilReset() {
        Activity result = openResults("整箱");
        tap(page(result), "筛选");
        ((EditText) SearchSteps.popup().findViewById(R.id.et_low_price)).setText("30");
        confirmFilter();
        assertEquals(Arrays.asList(TISSUE), listed(result, BREAD, TISSUE));

        tap(page(result), "筛选");
        // The low-price box is cleared before a mall is picked, so only the mall filters, and it
        // leaves bread alone.
        SearchSteps.popup().findViewById(R.id.iv_low_delete).performClick();
        tap(SearchSteps.popup(), "天猫");
        confirmFilter();
        assertEquals(Arrays.asList(BREAD), listed(result, BREAD, TISSUE));

        tap(page(result), "筛选");
        // The earlier mall choice is still in force, and adding this price range leaves nothing,
        // so the list is empty and a toast says so.
        tap(SearchSteps.popup(), "50元以上");
        confirmFilter();
        assertEquals(Arrays.asList(), listed(result, BREAD, TISSUE));
        assertEquals("没有符合条件的结果", ShadowToast.getTextOfLatestToast());

        tap(page(result), "筛选");
        // Reset runs the app once by itself, and the confirm afterwards brings both titles back in
        // the default order.
        SearchSteps.popup().findViewById(R.id.tv_filter_reset).performClick();
        app.run(1500);
        confirmFilter();
        assertEquals(Arrays.asList(BREAD, TISSUE), listed(result, BREAD, TISSUE));
    }

    private void confirmFilter() {
        SearchSteps.popup().findViewById(R.id.tv_filter_confirm).performClick();
        app.run(1500);
    }

    @Test
    public void tabsSplitResultsAndAStoreOpensItsDeals() {
        Activity result = openResults("整箱");
        // The tab bar is the activity's recyclerView, outside the pager's page, so the tap goes
        // there; the coupon tab holds only tissue.
        tap(result.findViewById(R.id.recyclerView), "优惠券");
        assertEquals(Arrays.asList(TISSUE), listed(result, BREAD, TISSUE));

        result = openResults("京东");
        // A keyword that matches a store offers that store on the page, and tapping it opens the
        // store with site jd.
        tap(page(result), "京东");
        Activity store = app.run(2000);
        assertEquals("jd", store.getIntent().getStringExtra("site"));
        assertTrue(visibleTexts(store).contains("机械键盘 红轴 87键"));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingToTheEndAsksForTheNextPage() {
        Activity result = openResults("0");
        RecyclerView list = page(result).findViewById(R.id.mRecyclerView);
        // The row count is kept before the scroll, so it can be compared after the next-page
        // request.
        int rows = list.getAdapter().getItemCount();
        // Scrolling to the last row reaches the end of the list, which makes the screen ask for
        // the next page.
        list.smoothScrollToPosition(rows - 1);
        app.run(2000);
        // The request ends with the E_MSG_04 toast, and the count check below shows that no rows
        // were added.
        assertEquals(result.getString(R.string.E_MSG_04), ShadowToast.getTextOfLatestToast());
        assertEquals(rows, list.getAdapter().getItemCount());
    }
}
