/*
 * Checks MainActivity's bottom menu, which is built from a server config. The tests cover tab
 * pages, the skipToPage and banner extras, and the exit tip on back. Tests start the activity
 * through startMain, which waits until some page is shown. Pages are found through the fragment
 * manager, because hidden tabs keep their fragments. Requests are counted from the "url" log tag.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.discover.HomeBarFragment;
import com.melredor.zhuanba.discover.HomeFragment;
import com.melredor.zhuanba.discover.HomeFragmentTest;
import com.melredor.zhuanba.search.UserCenterFragment2;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.view.MenuItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] TABS = {R.id.miv_one, R.id.miv_two, R.id.miv_three, R.id.miv_four, R.id.miv_five};
    /**
     * A fresh runner per test, stopped in tearDown, so state from one test does not leak into the
     * next.
     */
    private AppRunner app;
    private Context context;

    @Before
    public void setUp() {
        app = new AppRunner();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** MainActivity with the intent's extras, once its menu has loaded and a tab shows. */
    private Activity startMain(Intent intent) {
        // The caller's extras are kept; only the target class is set, so any intent built by a
        // test opens MainActivity.
        final Activity main = app.start(intent.setClassName(context, MainActivity.class.getName()));
        runUntil(() -> page(main) != null);
        return main;
    }

    private void runUntil(BooleanSupplier condition) {
        // Runs the app for up to 30 s. The assertion after it makes a timeout fail here instead of
        // letting the test go on with a false condition.
        app.runUntil(condition, 30000);
        assertTrue(condition.getAsBoolean());
    }

    /** The page the tabs show: the others stay hidden with their views. */
    private static Fragment page(Activity main) {
        for (Fragment shown : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Only fragments in the content container count, and of those only the one that is not
            // hidden; null means the menu has not built a page yet.
            if (shown.getId() == R.id.f_content && !shown.isHidden()) {
                return shown;
            }
        }
        return null;
    }

    private Fragment tap(Activity main, int tab) {
        main.findViewById(tab).performClick();
        // Half a second lets the fragment transaction and its first load run before the page is
        // read.
        app.run(500);
        return page(main);
    }

    /** Rows of the lists a page shows. */
    private static int rows(View view) {
        // Sums item counts over the whole view tree, nested lists included: a RecyclerView with 3
        // items holding one with 2 gives 5. Views without an adapter add 0.
        int n = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                ? ((RecyclerView) view).getAdapter().getItemCount() : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += rows(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    private static int requests(String part) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
            // Counts only bannerList requests whose logged URL contains the given part, so loads
            // for other tabs are not counted.
            n += item.msg.contains("/bannerList?") && item.msg.contains(part) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bottomMenuComesFromTheServerConfigAndIsCached() {
        Activity main = startMain(new Intent());
        String[] titles = {"首页", "优惠", "福利", "领券", "我的"};
        for (int i = 0; i < TABS.length; i++) {
            assertEquals(titles[i], ((MenuItemView) main.findViewById(TABS[i])).getText());
        }
        // The fetched menu config is kept in preferences, and the cached JSON carries its tabbar
        // version.
        assertTrue(PrefUtils.getString(context, "taoka_menu_data", "").contains("\"tabbarVersion\":\"1\""));
        assertTrue(page(main) instanceof HomeFragment);
        // The home page fills its list from the server after the menu shows, so the test waits for
        // rows instead of checking them at once.
        runUntil(() -> rows(page(main).getView()) > 0);
    }

    @Test
    public void tabsOpenTheirPagesByActionTypeAndReselectRefreshes() {
        Activity main = startMain(new Intent());
        Fragment home = page(main);
        Fragment youhui = tap(main, R.id.miv_two);
        assertTrue(youhui instanceof HomeFragment);
        // The 优惠 tab reuses HomeFragment and tells it apart by the identifier in its url_params
        // argument.
        assertEquals("youhui", ((HashMap<?, ?>) youhui.getArguments().getSerializable("url_params")).get("identifier"));
        runUntil(() -> requests("identifier=youhui") > 0);
        int loads = requests("identifier=youhui");
        // Tapping the shown tab again keeps the same fragment instance; the wait after it proves
        // that a reselect sends a new request.
        assertTrue(tap(main, R.id.miv_two) == youhui);
        runUntil(() -> requests("identifier=youhui") > loads);
        assertTrue(tap(main, R.id.miv_four) instanceof HomeBarFragment);
        assertTrue(tap(main, R.id.miv_five) instanceof UserCenterFragment2);
        // Switching away and back returns the same instances, because tabs are hidden and not
        // replaced.
        assertTrue(tap(main, R.id.miv_two) == youhui);
        // back on 首页: the same page shows its deal rows again
        assertTrue(tap(main, R.id.miv_one) == home);
        runUntil(() -> HomeFragmentTest.dealRows(main) > 0);
    }

    @Test
    public void skipToPageSelectsThatTabOnceTheMenuLoads() {
        // Index 4 is the fifth tab, 我的; it is applied only after the menu has loaded.
        Activity main = startMain(new Intent().putExtra("skipToPage", 4));
        assertTrue(page(main) instanceof UserCenterFragment2);
        // 签到 confirms that the user centre has drawn its own content, not just that the fragment
        // exists.
        assertEquals("签到", ((TextView) main.findViewById(R.id.tv_once_sign)).getText().toString());
    }

    @Test
    public void bannerExtraOpensOnlyWhenPushed() {
        BannerModle banner = new BannerModle();
        banner.setSub_type("web");
        banner.setSub_value(app.server.getHost() + "/checkinTask");
        // The banner extra alone, with no push marker, must start no web screen.
        Activity main = startMain(new Intent().putExtra("other_web_modle", banner));
        assertTrue(app.current() == main);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backExitsAfterTheHomeExitTipOrAtOnceWithoutOne() {
        Activity main = startMain(new Intent());
        // The exit tip text comes from the server into preferences, so back is pressed only once
        // it is stored.
        runUntil(() -> !PrefUtils.getString(context, "user_exit_tip", "").isEmpty());
        main.onBackPressed();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("今天的金币还没领完，确定要退出吗？", ((TextView) tip.findViewById(R.id.tv_exit_title)).getText().toString());
        // While the tip shows, back does not finish the activity; only the dialog's sure button
        // does.
        assertFalse(main.isFinishing());
        tip.findViewById(R.id.tv_sure).performClick();
        assertTrue(main.isFinishing());

        // The second launch fetches the tip again, so it is waited for and cleared once more right
        // before back. With an empty tip, back finishes at once.
        PrefUtils.putString(context, "user_exit_tip", "");
        Activity second = startMain(new Intent());
        runUntil(() -> !PrefUtils.getString(context, "user_exit_tip", "").isEmpty());
        PrefUtils.putString(context, "user_exit_tip", "");
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
