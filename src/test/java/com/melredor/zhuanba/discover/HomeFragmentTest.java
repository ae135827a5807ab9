/*
 * Drives MainActivity's home tab. It covers the banner blocks, the pager of deal tabs each holding
 * a SwipeListView, the message badge, search, pull to refresh and the more-tabs popup. openHome
 * starts the activity and waits until the first tab lists rows. tabList, rows and title read a
 * tab's list through the pager adapter and are static so other tests can reuse them. Values put
 * into PrefUtils before opening shape what the home shows, and SignedIn with UserSteps.ask creates
 * server data mid-test.
 */
package com.melredor.zhuanba.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.QuanSearchActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.home.YouHuiListFragment;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

/** The home tab of MainActivity: discover.HomeFragment over BannerHomeFragment, its tabs of home.YouHuiListFragment. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity openHome() {
        final Activity home = app.start(new Intent(context, MainActivity.class));
        // Waits until the first tab's list exists and has at least one row that is not a footer;
        // each tabList call selects tab 0 again.
        return app.runUntil(() -> tabList(home, 0) != null && rows(tabList(home, 0)) > 0, 5000);
    }

    /** The list of the home tab at index, or null before the tabs show. */
    static SwipeListView tabList(Activity home, int index) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.newViewPager);
        // Null covers a layout not built yet, a pager without an adapter yet, and an index past
        // the last tab, so callers can poll it until it is ready.
        if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() <= index) {
            return null;
        }
        // Selects the tab first, since a page far from the current one may not have a view yet and
        // would give null.
        pager.setCurrentItem(index);
        // Every page of this pager is expected to be a YouHuiListFragment; any other kind fails
        // the cast.
        YouHuiListFragment tab = (YouHuiListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        return tab.getView() == null ? null : (SwipeListView) tab.getView().findViewById(R.id.f_main_new_listview);
    }

    /** Rows of the home's first deal tab, 0 before they show. */
    public static int dealRows(Activity home) {
        SwipeListView list = tabList(home, 0);
        return list == null ? 0 : rows(list);
    }

    static int rows(SwipeListView list) {
        // The footer row is counted by the list's adapter, so it is subtracted. An adapter count
        // of 3 with one footer gives 2 rows; no adapter yet gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String title(SwipeListView list, int row) {
        // The row index is passed straight to the adapter, so it counts from the adapter's first
        // item.
        return ((YouHuiListModle) list.getAdapter().getItem(row)).getArticle_title();
    }

    @Test
    public void homeShowsItsBlocksAndOpensAllStores() {
        // new_user set to "1" before the home opens makes the new-user block the single section
        // checked below.
        PrefUtils.putString(context, "new_user", "1");
        final Activity home = openHome();
        // the bulletin ticks in from its timer
        app.runUntil(() -> AppRunner.visibleTexts(home).contains("限时 新人首单返现"), 6000);
        List<String> texts = AppRunner.visibleTexts(home);
        for (String shown : new String[]{"限时 新人首单返现", "数码", "家居", "京东", "天猫", "2024年5月25日",
                "晒单：入手的降噪耳机", "精选", "好物推荐", "蓝牙降噪耳机 限时直降"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // the new-user block leads the sections; the little banners show
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_section)).getChildCount());
        assertTrue(home.findViewById(R.id.bti_little_banner).isShown());

        UserSteps.findText(home.getWindow().getDecorView(), "更多").performClick();
        // The next screen is read from app.current() inside the poll, because the tap opens a new
        // activity, not a view on this one.
        final Activity stores = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("苏宁易购"), 3000);
        assertTrue(stores instanceof RefreshListActivity);
        assertTrue(AppRunner.visibleTexts(stores).contains("苏宁易购"));
        stores.finish();
        app.run(300);

        // a hot category opens the list of its deals
        View category = UserSteps.findText(home.findViewById(R.id.vp_main_category), "数码");
        // Climbs to the row root, the RecyclerView's direct child, because the category click is
        // handled on the row.
        while (!(category.getParent() instanceof RecyclerView)) {
            category = (View) category.getParent();
        }
        category.performClick();
        final Activity digital = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("机械键盘 红轴 87键"), 3000);
        assertTrue(digital instanceof RefreshListActivity);
        assertTrue(AppRunner.visibleTexts(digital).toString(), AppRunner.visibleTexts(digital).contains("机械键盘 红轴 87键"));
        // The keyboard deal shows and the thermos does not, so the list is limited to that
        // category.
        assertFalse(AppRunner.visibleTexts(digital).contains("不锈钢保温杯 500ml"));
    }

    @Test
    public void dealTabsFilterSortPageAndOpenADeal() {
        Activity home = openHome();
        final SwipeListView digital = tabList(home, 1);
        // tabList(home, 1) selects the 数码 tab, which then loads its own list; the poll waits for
        // those rows.
        app.runUntil(() -> rows(digital) > 0, 3000);
        // the "数码" tab lists subcategory 1 only, in the server's order
        assertEquals(2, rows(digital));
        assertEquals("蓝牙降噪耳机 限时直降", title(digital, 0));

        // the small navigation "最新" reloads the tab sorted by date
        RecyclerView navigation = (RecyclerView) ((View) digital.getParent()).findViewById(R.id.rlv_small_navigation);
        // Position 1 of the small navigation is the 最新 entry; findViewHolderForAdapterPosition
        // returns null unless that item is laid out.
        navigation.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The wait ends only when the first row changes to the newest deal, not when any rows
        // show.
        app.runUntil(() -> rows(digital) > 0 && "机械键盘 红轴 87键".equals(title(digital, 0)), 3000);
        assertEquals("机械键盘 红轴 87键", title(digital, 0));

        // the next page (still by date) is empty: the list says there is no more
        final String noMore = context.getString(R.string.net_no_more_data);
        // Tapping the footer asks for the next page; an empty reply puts the no-more text into the
        // footer.
        digital.getFooterLayout().performClick();
        app.runUntil(() -> UserSteps.findText(digital.getFooterLayout(), noMore) != null, 3000);
        assertTrue(UserSteps.findText(digital.getFooterLayout(), noMore) != null);

        // Clicks list position 1 directly through the list; the detail it opens is checked by its
        // postSysNo extra.
        digital.performItemClick(null, 1, 0);
        Activity detail = app.run(1000);
        assertTrue(detail instanceof QuanYouHuiDetailActivity);
        assertEquals("101", detail.getIntent().getStringExtra("postSysNo"));
    }

    @Test
    public void messageBadgeFollowsTheLatestMessageAndOpensTheMessageCentre() {
        // seen after the latest message: the server's message types hide the badge
        PrefUtils.putString(context, "msg_center_look_time", "2024-06-01 00:00:00");
        Activity home = openHome();
        // The badge is read as the third child of miv_msg, so the check depends on that layout's
        // child order.
        final View badge = ((ViewGroup) home.findViewById(R.id.miv_msg)).getChildAt(2);
        app.runUntil(() -> badge.getVisibility() == View.GONE, 2000);
        assertEquals(View.GONE, badge.getVisibility());
        home.findViewById(R.id.miv_msg).performClick();
        Activity centre = app.runUntil(() -> AppRunner.visibleTexts(app.current()).contains("系统通知"), 3000);
        assertTrue(centre instanceof RefreshListActivity);
        assertTrue(AppRunner.visibleTexts(centre).containsAll(Arrays.asList("消息中心", "系统通知", "端午活动预告")));
        centre.finish();
        app.run(300);
        home.findViewById(R.id.rl_quan_search).performClick();
        assertTrue(app.run(500) instanceof QuanSearchActivity);
    }

    @Test
    public void pullToRefreshShowsWhatWasPostedSinceAndMoreTabsPopUp() throws Exception {
        final Activity home = openHome();
        SignedIn.as(app, "demo_qq_1001");
        // Posts a deal with youhuitype 10 after the home has loaded, so only a refresh can bring
        // it into the list.
        UserSteps.ask(app, "infoSubmit?title=" + URLEncoder.encode("刚到的好价", "UTF-8") + "&content=x&youhuitype=10");

        pull((SwipeRefreshLayout) home.findViewById(R.id.f_main_new_swipe_container));
        app.runUntil(() -> {
            SwipeListView list = tabList(home, 0);
            // The new post is expected as the last row, not the first: with 5 rows, title reads
            // index 4.
            return list != null && rows(list) > 0 && "刚到的好价".equals(title(list, rows(list) - 1));
        }, 6000);
        SwipeListView chosen = tabList(home, 0);
        assertEquals("刚到的好价", title(chosen, rows(chosen) - 1));

        // six tabs don't fit the strip: the "more" icon lists them all, a tap opens that tab
        View more = home.findViewById(R.id.f_main_new_iv_bar_more);
        // The more icon must be visible, because the tabs overflow the strip.
        assertTrue(more.isShown());
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup tags = (ViewGroup) popup.getContentView().findViewById(R.id.tag_list_view);
        // Six tabs give six tags; tapping index 5, the last, selects pager item 5 and closes the
        // popup.
        assertEquals(6, tags.getChildCount());
        tags.getChildAt(5).performClick();
        assertEquals(5, ((ViewPager) home.findViewById(R.id.newViewPager)).getCurrentItem());
        assertFalse(popup.isShowing());
    }

    /**
     * A finger dragging down across a refresh layout. The spinner then runs a view animation whose
     * end hands the pull to the layout's listener; Robolectric draws no frames, so that hand-over
     * is done here.
     */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // All events share one down time, t. The finger goes down at y 5, then moves in 24 steps
        // of 25 pixels, each timed 25 per 25 pixels, down to 600, and lifts at t plus 700.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 25; y <= 600; y += 25) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // Checking this first means the listener is fired only after a drag the layout itself
        // accepted as a refresh.
        assertTrue(layout.isRefreshing());
        // mListener is the layout's private field for the listener; reading it by reflection and
        // calling onRefresh does what the finished animation would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
