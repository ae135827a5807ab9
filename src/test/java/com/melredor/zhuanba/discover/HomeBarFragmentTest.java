/*
 * Tests MainActivity's coupon tab, HomeBarFragment: its pager of tabs built from the bar list,
 * where a tab flagged "1" is a HomeFragment2 grid, web tabs are WebFragments and a task tab is a
 * DiscoverFragment. An all-categories popup picks any of the ten tabs. The gold-coin head sends a
 * logged-out user to log in, then collects coins and starts a one-hour countdown. A last test adds
 * the fragment by hand without the search head and checks that no coin is shown.
 */
package com.melredor.zhuanba.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.home.HomeFragment2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** MainActivity's coupon tab: discover.HomeBarFragment, its tabs from the bar list, the categories popup, the gold coin. */
@RunWith(RobolectricTestRunner.class)
public class HomeBarFragmentTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own runner.
     */
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Starts MainActivity, waits for its first load, taps the fourth menu item and runs until a
     * deal title from the bar's first tab is visible, for at most 5000 ms.
     */
    private Activity openBar() {
        final Activity main = app.start(new Intent(context, MainActivity.class));
        app.run(1500);
        main.findViewById(R.id.miv_four).performClick();
        return app.runUntil(() -> AppRunner.visibleTexts(main).contains("无线鼠标 静音办公"), 5000);
    }

    /**
     * Moves the pager to the index and returns the adapter's fragment for it.
     */
    private static Fragment page(Activity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        pager.setCurrentItem(index);
        return ((FragmentPageAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void barTabsOpenTheirPagesAndAllCategoriesPopUp() {
        final Activity main = openBar();
        List<String> texts = AppRunner.visibleTexts(main);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("精选", "数码", "福利社", "活动", "赚金币", "无线鼠标 静音办公")));

        // a tab flagged "1" is a grid page of the bar's welfare banners and tasks
        Fragment welfare = page(main, 3);
        assertTrue(welfare instanceof HomeFragment2);
        app.runUntil(() -> AppRunner.visibleTexts(main).contains("试玩记账App 3分钟"), 3000);
        assertTrue(AppRunner.visibleTexts(main).contains("试玩记账App 3分钟"));

        // a web tab shows its page, a task tab the task list
        final Fragment web = page(main, 4);
        assertTrue(web instanceof WebFragment);
        app.run(500);
        WebView webView = find(web.getView(), WebView.class);
        // The query string is cut off, so only the host and "/integralList" path are compared.
        assertEquals(app.server.getHost() + "/integralList", shadowOf(webView).getLastLoadedUrl().split("\\?")[0]);
        final Fragment tasks = page(main, 5);
        assertTrue(tasks instanceof DiscoverFragment);
        app.runUntil(() -> AppRunner.visibleTexts(main).contains("阅读资讯 30 秒"), 3000);
        assertTrue(AppRunner.visibleTexts(main).contains("阅读资讯 30 秒"));

        // ten tabs overflow the strip: "all categories" lists them, a tap opens that tab
        main.findViewById(R.id.ll_bar_more).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup tags = (ViewGroup) popup.getContentView().findViewById(R.id.tag_list_view);
        // All ten tabs appear in the popup, one child each.
        assertEquals(10, tags.getChildCount());
        // The last tag, index 9, moves the pager to tab 9 and dismisses the popup.
        tags.getChildAt(9).performClick();
        assertEquals(9, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());
        assertFalse(popup.isShowing());
    }

    @Test
    public void goldCoinAsksForALoginThenCollectsAndCountsDown() throws Exception {
        Activity main = openBar();
        TextView title = (TextView) main.findViewById(R.id.tv_gold_icon_title);
        // Logged out, the head shows a count of 5 and the collect-coins title.
        assertEquals("5", ((TextView) main.findViewById(R.id.tv_gold_icon_count)).getText().toString());
        assertEquals("领金币", title.getText().toString());

        main.findViewById(R.id.fl_head_right).performClick();
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000007");
        // After login the collection runs and a result dialog opens, waited for up to 3000 ms.
        app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);

        Dialog got = ShadowDialog.getLatestDialog();
        assertTrue(got.isShowing());
        assertEquals("领取成功", ((TextView) got.findViewById(R.id.tv_title)).getText().toString());
        // The countdown reads one hour: "1:00:00" right away, or "59:5x" if up to ten seconds have
        // gone by.
        assertTrue(title.getText().toString(), title.getText().toString().matches("(1:00:00|59:5\\d)"));
        JSONObject account = UserSteps.ask(app, "userAmount");
        // The account holds the 5 coins the head offered.
        assertEquals("5", account.getString("currentCoin"));
    }

    @Test
    public void aHomeBarWithoutTheSearchHeadShowsItsTabsAndNoGoldCoin() {
        // as MainActivity makes the coupon tab when the menu gives it no search head
        HashMap<String, String> params = new HashMap<>();
        params.put("bar", "taokebar");
        Bundle args = new Bundle();
        args.putSerializable("url_params", params);
        args.putBoolean("isHome", true);
        HomeBarFragment bar = new HomeBarFragment();
        bar.setArguments(args);
        BaseActivity host = UserSteps.host(app);
        // commitNow adds the fragment at once, so its view exists before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bar).commitNow();
        app.runUntil(() -> AppRunner.visibleTexts(host).contains("数码"), 3000);
        assertTrue(AppRunner.visibleTexts(host).contains("数码"));
        // The gold-coin head is not shown.
        assertFalse(host.findViewById(R.id.fl_head_right).isShown());
    }

    /**
     * Searches depth first, the root before its children and children in order, returning the
     * first view of the type, or null if none is found.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
