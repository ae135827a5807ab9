/*
 * Exercises the deal and task list fragment through two RefreshListActivity routes. One is a
 * category page built from a banner whose JSON params carry is_zhuanke and a cellType. The other
 * is a bar page keyed by a bar name plus extra flags. Each test opens a page and waits until an
 * expected text is visible. It then taps and checks which activity comes next, what the toast
 * says, or which URLs were logged. All helpers share one AppRunner, stopped after every test, and
 * rely on the fixed rows its server returns for each address.
 */
package com.melredor.zhuanba.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.QuanSearchActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.RefreshListActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.adapter.FragmentPageAdapter;
import com.melredor.zhuanba.bean.BannerModle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** discover.DiscoverFragment under the routes that open it: home_category (is_zhuanke) and bar pages of RefreshListActivity. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The category page a banner with these params opens. */
    private Activity openCategory(String params) {
        // The page reads its params from this banner extra; only the title and the JSON params
        // string are set.
        BannerModle banner = new BannerModle();
        banner.setBanner_title("分类");
        banner.setBanner_params(params);
        Intent intent = new Intent(context, RefreshListActivity.class);
        intent.putExtra("skip_to", "home_category");
        intent.putExtra("skip_title", "分类");
        intent.putExtra("BannerModle", banner);
        return app.start(intent);
    }

    /** A bar page of RefreshListActivity for the bar, with extra page params. */
    private Activity openBar(String bar, Bundle extras) {
        HashMap<String, String> params = new HashMap<>();
        params.put("bar", bar);
        // Extras are copied in first, so skip_to, skip_title and url_params put below replace any
        // keys of the same name in them.
        Intent intent = new Intent(context, RefreshListActivity.class).putExtras(extras);
        intent.putExtra("skip_to", "bar_page");
        intent.putExtra("skip_title", "频道");
        intent.putExtra("url_params", params);
        return app.start(intent);
    }

    /** Taps the list row showing title. */
    private static void tapRow(Activity page, String title) {
        View view = UserSteps.findText(page.getWindow().getDecorView(), title);
        // Climbs from the text view to the row's root, the direct child of the RecyclerView,
        // because the click is handled on the row. If the text is not found, or has no
        // RecyclerView above it, this fails with an exception instead of ending.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private Activity waitFor(final Activity page, final String text) {
        // Polls with a limit of 4000. The assertion repeats the check, so a timeout fails with the
        // texts actually on screen in the message.
        app.runUntil(() -> AppRunner.visibleTexts(page).contains(text), 4000);
        assertTrue(text + " in " + AppRunner.visibleTexts(page), AppRunner.visibleTexts(page).contains(text));
        return page;
    }

    @Test
    public void eachCellTypeListsFromItsAddress() {
        // Each pair is a cellType and a title its list must show; the empty cellType is expected
        // to show the same deal as baicai.
        String[][] cases = {
                {"baicai", "蓝牙降噪耳机 限时直降"}, {"lipinka", "蓝牙降噪耳机 限时直降"}, {"timetobuy", "无线鼠标 静音办公"},
                {"faxian", "蓝牙降噪耳机 限时直降"}, {"taoka", "无线鼠标 静音办公"}, {"taokaGride", "无线鼠标 静音办公"},
                {"dailyquan", "无线鼠标 静音办公"}, {"hotList", "无线鼠标 静音办公"}, {"luntancell", "蓝牙降噪耳机 限时直降"},
                {"appzhuan", "试玩记账App 3分钟"}, {"newszhuan", "夏季家电选购指南"}, {"", "蓝牙降噪耳机 限时直降"}};
        for (String[] c : cases) {
            // Each page is finished, and the app runs 200 more before the next opens, so the next
            // wait does not match texts of the page before.
            waitFor(openCategory("{\"is_zhuanke\":\"1\",\"cellType\":\"" + c[0] + "\"}"), c[1]).finish();
            app.run(200);
        }
    }

    @Test
    public void aDealOpensItsDetailAndATaskAsksForALoginThenTheListReloads() {
        Activity deals = waitFor(openCategory("{\"is_zhuanke\":\"1\"}"), "蓝牙降噪耳机 限时直降");
        tapRow(deals, "蓝牙降噪耳机 限时直降");
        // The activity app.run returns is taken as the one now on top, here the detail the tap
        // started.
        Activity detail = app.run(800);
        assertTrue(detail instanceof QuanYouHuiDetailActivity);
        assertEquals("101", detail.getIntent().getStringExtra("postSysNo"));
        detail.finish();
        deals.finish();
        app.run(300);
        // a news article opens in the same detail, which shows it
        Activity news = waitFor(openCategory("{\"is_zhuanke\":\"1\",\"cellType\":\"newszhuan\"}"), "夏季家电选购指南");
        tapRow(news, "夏季家电选购指南");
        detail = app.run(800);
        assertTrue(detail instanceof QuanYouHuiDetailActivity);
        assertEquals("401", detail.getIntent().getStringExtra("postSysNo"));
        assertTrue(AppRunner.visibleTexts(detail).toString(), AppRunner.visibleTexts(detail).contains("热门评论"));
        detail.finish();
        news.finish();
        app.run(300);

        Activity tasks = waitFor(openCategory("{\"is_zhuanke\":\"1\",\"cellType\":\"appzhuan\"}"), "阅读资讯 30 秒");
        tapRow(tasks, "阅读资讯 30 秒");
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        // Clears the log so only requests made during and after the login are searched below.
        ShadowLog.reset();
        UserSteps.logIn(app, login, "13900000021");
        app.run(1500);
        assertEquals(tasks, app.current());
        // back on the list as a logged-in user: it asks for the tasks again, as that user
        boolean reloaded = false;
        // A reload is recognised by any /taskList request logged under tag url that carries a
        // usertoken parameter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("url")) {
            reloaded |= item.msg.contains("/taskList?") && item.msg.contains("usertoken=");
        }
        assertTrue(reloaded);
        tapRow(tasks, "阅读资讯 30 秒");
        // A second tap, now logged in, must start something other than the login screen and leave
        // the list.
        assertTrue(!(app.run(800) instanceof LoginActivity) && app.current() != tasks);
    }

    @Test
    public void sdkTaskPagesSayWhenTheirSdkHasNoTasks() throws Exception {
        SignedIn.as(app, "demo_wx_1002");
        // With isMcTask, this page shows the load-failure text instead of task rows.
        waitFor(openCategory("{\"is_zhuanke\":\"1\",\"cellType\":\"appzhuan\",\"isMcTask\":\"1\"}"), "加载失败，请稍后重试").finish();
        app.run(300);
        Bundle md = new Bundle();
        md.putBoolean("isMdTask", true);
        // The isMdTask flag on a bar page is expected to end the same way.
        waitFor(openBar("home", md), "加载失败，请稍后重试");
    }

    @Test
    public void timeToBuyCountsDownAndHoldsBackWhatHasNotStarted() {
        final Activity page = waitFor(openBar("taokexianshiqiangtimebar", new Bundle()), "今日");
        ViewPager pager = (ViewPager) page.findViewById(R.id.mViewPager);
        // Both day pages are read from the pager adapter's fragments; their views are searched
        // directly, whichever page is selected.
        final View today = ((FragmentPageAdapter) pager.getAdapter()).getItem(0).getView();
        final View tomorrow = ((FragmentPageAdapter) pager.getAdapter()).getItem(1).getView();
        app.runUntil(() -> UserSteps.findText(tomorrow, "距开始") != null, 4000);
        // today's slot runs until midnight, tomorrow's starts then: both count the time left to it
        assertTrue(UserSteps.findText(today, "距结束") != null);
        assertTrue(UserSteps.findText(tomorrow, "距开始") != null);
        String left = clock(today);
        String start = clock(tomorrow);
        assertTrue(left, left.matches("\\d\\d:\\d\\d:\\d\\d") && start.matches("\\d\\d:\\d\\d:\\d\\d"));
        // Both strings are fixed-width, zero-padded hh:mm:ss, so comparing them as text orders
        // them like time. For example, "09:59:58" sorts before "10:00:00", as 35998 seconds comes
        // before 36000.
        assertTrue(left + " " + start, left.compareTo(start) <= 0);

        // tomorrow's goods can't be bought yet
        pager.setCurrentItem(1);
        app.runUntil(() -> UserSteps.findText(tomorrow, "无线鼠标 静音办公") != null, 3000);
        View row = UserSteps.findText(tomorrow, "无线鼠标 静音办公");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The tap stays on the page and shows this toast instead of opening a detail.
        assertEquals("活动未开始", ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() == page);
    }

    /** The countdown a page shows, hh:mm:ss. */
    private static String clock(View page) {
        // Joins the three timer fields; each is expected to hold two digits, so the result matches
        // the pattern checked above.
        return ((TextView) page.findViewById(R.id.tv_suspend_timer_hours)).getText() + ":"
                + ((TextView) page.findViewById(R.id.tv_suspend_timer_minutes)).getText() + ":"
                + ((TextView) page.findViewById(R.id.tv_suspend_timer_seconds)).getText();
    }

    @Test
    public void aForumBarPageHasTheForumHeadWithSearchAndPost() {
        Bundle dynamic = new Bundle();
        dynamic.putBoolean("is_dynamic", true);
        // is_dynamic gives the bar page the forum head, with the search and post icons used below.
        Activity page = waitFor(openBar("home", dynamic), "蓝牙降噪耳机 限时直降");
        page.findViewById(R.id.iv_dynamic_head_search).performClick();
        Activity search = app.run(500);
        assertTrue(search instanceof QuanSearchActivity);
        // The search screen gets is_dynamic_search, so it knows it came from a forum page.
        assertTrue(search.getIntent().getBooleanExtra("is_dynamic_search", false));
        search.finish();
        app.run(300);
        page.findViewById(R.id.iv_post_dynamic).performClick();
        // No user is signed in during this test, so posting leads to the login screen.
        assertTrue(app.run(500) instanceof LoginActivity);
    }
}
