/*
 * Drives RefreshListActivity through its routes and checks what each one lands on. A route is
 * either a Bundle of extras passed when the activity is started directly, or a BannerModle handed
 * to a host BaseActivity's handleBannerClick. The helpers extras, category and banner build those
 * inputs. Each route is checked by the fragment held in R.id.f_content, a text that must become
 * visible, and sometimes a request it must make. Other tests cover routes that need a login,
 * replying through the comment dialog, the header's search variants, and the time stamp written
 * when the message centre is left.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.SignedIn;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.bean.UserInfoModle;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.collect.YouHuiFavoriteFragment;
import com.melredor.zhuanba.comment.tabs.CommentTabsFragment;
import com.melredor.zhuanba.discover.DiscoverFragment;
import com.melredor.zhuanba.discover.HomeBarFragment;
import com.melredor.zhuanba.discover.HomeFragment;
import com.melredor.zhuanba.discover.YouHuiListFragment;
import com.melredor.zhuanba.home.CommentListFragment;
import com.melredor.zhuanba.home.DynamicFragment;
import com.melredor.zhuanba.home.HomeFragment2;
import com.melredor.zhuanba.home.KdjFragment;
import com.melredor.zhuanba.message.MessageDetailListFragment;
import com.melredor.zhuanba.message.MessageTypeListFragment;
import com.melredor.zhuanba.search.BrowseHistoryFragment;
import com.melredor.zhuanba.search.MallListFragment;
import com.melredor.zhuanba.search.TaoKeSearchMenuFragment;
import com.melredor.zhuanba.search.UserCenterFragment;
import com.melredor.zhuanba.utils.DateUtils;
import com.melredor.zhuanba.utils.PrefUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** RefreshListActivity: each skip_to route lands on its page. */
@RunWith(RobolectricTestRunner.class)
public class RefreshListActivityTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own runner, and
     * tearDown stops it afterwards.
     */
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Arguments are read as key, value, key, value. For example, extras("skip_to", "kdj",
     * "skip_title", "便利店") stores skip_to=kdj and skip_title=便利店. An odd count fails on pairs[i +
     * 1].
     */
    private static Bundle extras(String... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            b.putString(pairs[i], pairs[i + 1]);
        }
        return b;
    }

    /**
     * Builds a home_category route whose serialized BannerModle carries subName and the params
     * JSON. The routes table relies on three cases: a null subName with is_zhuanke/newszhuan lands
     * on DiscoverFragment, "luntan" with youhuitype 19 lands on YouHuiListFragment, and a null
     * subName with youhuitype 10 lands on HomeFragment.
     */
    private static Bundle category(String subName, String params) {
        BannerModle banner = new BannerModle();
        banner.setBanner_title("分类");
        banner.setSub_name(subName);
        banner.setBanner_params(params);
        Bundle b = extras("skip_to", "home_category", "skip_title", "分类");
        b.putSerializable("BannerModle", banner);
        return b;
    }

    /**
     * A banner for handleBannerClick: type and value go into sub_type and sub_value, and params
     * may be null.
     */
    private static BannerModle banner(String type, String value, String params) {
        BannerModle banner = new BannerModle();
        banner.setSub_type(type);
        banner.setSub_value(value);
        banner.setBanner_params(params);
        return banner;
    }

    @Test
    public void everyRouteLandsOnItsPage() throws Exception {
        // Signing in first keeps login-gated routes such as myComment and myFavSave from stopping
        // at LoginActivity; the next test shows that stop.
        SignedIn.as(app, "demo_wx_1002");
        // banners of a tag or brand, and a push banner naming such a list, routed by BaseActivity
        BannerModle tagged = banner("tagSysNo", "1", null);
        BannerModle brand = banner("brand", "21", null);
        // A push banner names RefreshListActivity and carries its skip_to and tagSysNo only inside
        // the params JSON. Its row therefore checks that the list asks for tagSysNo=1 and never
        // for push=.
        BannerModle pushed = banner("push", RefreshListActivity.class.getName(), "{\"skip_to\":\"tagSysNo\",\"tagSysNo\":\"1\"}");
        HashMap<String, String> bar = new HashMap<>();
        bar.put("bar", "home");
        Bundle barPage = extras("skip_to", "bar_page", "skip_title", "频道");
        barPage.putSerializable("url_params", bar);
        YouHuiListModle goods = new YouHuiListModle();
        goods.setArticle_id("201");
        goods.setArticle_title("无线鼠标 静音办公");
        goods.setArticle_price("29.9");
        Bundle similar = extras("skip_to", "find_other_like");
        similar.putSerializable("is_find_other_like_modle", goods);

        // Each row holds the input, the fragment class expected in f_content, the text to wait
        // for, and optionally a request substring. The brand row has a null text, so the wait
        // below watches for its "brand=21" request instead.
        Object[][] routes = {
                {extras("skip_to", "myQuan", "skip_title", "我的券"), HomeBarFragment.class, "可用券"},
                {extras("skip_to", "comment", "postSysNo", "101"), CommentListFragment.class, "降噪效果怎么样？"},
                {extras("skip_to", "myComment"), CommentTabsFragment.class, context.getString(R.string.comment_my_received)},
                {extras("skip_to", "dynamicMyFavorite", "skip_title", "我的收藏", "youhuitype", "19"), YouHuiListFragment.class, "我的收藏"},
                {extras("skip_to", "my_msg", "skip_title", "消息中心"), MessageTypeListFragment.class, "系统通知"},
                {extras("skip_to", "my_msg_list", "skip_title", "系统通知", "type", "1"), MessageDetailListFragment.class, "欢迎使用"},
                {extras("skip_to", "kdj", "skip_title", "便利店"), KdjFragment.class, "便利店"},
                {extras("skip_to", "youhuilist", "skip_title", "优惠"), HomeFragment.class, "蓝牙降噪耳机 限时直降"},
                {category(null, "{\"is_zhuanke\":\"1\",\"cellType\":\"newszhuan\"}"), DiscoverFragment.class, "夏季家电选购指南"},
                {category("luntan", "{\"youhuitype\":\"19\"}"), YouHuiListFragment.class, "晒单：入手的降噪耳机"},
                {category(null, "{\"youhuitype\":\"10\"}"), HomeFragment.class, "蓝牙降噪耳机 限时直降"},
                {extras("skip_to", "all_stores", "skip_title", "商家"), MallListFragment.class, "苏宁易购"},
                {extras("skip_to", "store_detail", "skip_title", "京东", "site", "jd"), DynamicFragment.class, "蓝牙降噪耳机 限时直降"},
                {tagged, HomeFragment.class, "蓝牙降噪耳机 限时直降", "tagSysNo=1"},
                {brand, HomeFragment.class, null, "brand=21"},
                {pushed, HomeFragment.class, "蓝牙降噪耳机 限时直降", "tagSysNo=1"},
                {barPage, HomeBarFragment.class, "蓝牙降噪耳机 限时直降"},
                {extras("skip_to", "super_quan_search_menu", "skip_title", "超级券"), TaoKeSearchMenuFragment.class, "热门分类"},
                {extras("skip_to", "myFavSave", "skip_title", "我的收藏", "favourType", "1"), YouHuiFavoriteFragment.class, "我的收藏"},
                {extras("skip_to", "myTaoKeHistory"), BrowseHistoryFragment.class, "浏览历史"},
                {similar, HomeFragment2.class, "USB-C 数据线 三条装"},
                {extras("skip_to", "my_center", "skip_title", "我的"), UserCenterFragment.class, "我的"},
        };
        // One host activity sends every banner row; its click starts the page, which is then the
        // activity app.run returns.
        BaseActivity host = UserSteps.host(app);
        for (Object[] route : routes) {
            // The log is reset before each route, so the requested checks below cannot match
            // traffic from an earlier route.
            ShadowLog.reset();
            final FragmentActivity page;
            // Banner rows reach the page through handleBannerClick. Bundle rows start
            // RefreshListActivity directly with their extras.
            if (route[0] instanceof BannerModle) {
                host.handleBannerClick((BannerModle) route[0], null);
                page = (FragmentActivity) app.run(300);
            } else {
                page = (FragmentActivity) app.start(new Intent(context, RefreshListActivity.class).putExtras((Bundle) route[0]));
            }
            final String text = (String) route[2];
            final String request = route.length > 3 ? (String) route[3] : null;
            // The wait ends after at most 3000 ms, once the text is visible or, for a null text,
            // once the request has been made.
            app.runUntil(() -> text == null ? UserSteps.requested(request) : AppRunner.visibleTexts(page).contains(text), 3000);
            // The failure message names the page's skip_to extra and everything it shows. For
            // banner rows, that extra is whatever the banner click put into the intent.
            String where = page.getIntent().getStringExtra("skip_to") + " " + AppRunner.visibleTexts(page);
            assertTrue(where, ((Class<?>) route[1]).isInstance(page.getSupportFragmentManager().findFragmentById(R.id.f_content)));
            assertTrue(where, text == null || AppRunner.visibleTexts(page).contains(text));
            if (request != null) {
                // the list asks for that tag or brand, and for no push=<class name>
                assertTrue(where, UserSteps.requested(request));
                assertFalse(where, UserSteps.requested("push="));
            }
            // Each page is finished and given 200 ms, so the next route's page is the one in
            // front.
            page.finish();
            app.run(200);
        }
        // a tag or brand route lists only that tag's or brand's deals
        String[][] lists = {{"tagSysNo", "1", "机械键盘 红轴 87键", "不锈钢保温杯 500ml"}, {"brand", "21", "电动牙刷 声波款", "机械键盘 红轴 87键"}};
        // Each row holds the sub_type, its value, a title that must show and a title that must
        // not. For example, tagSysNo 1 shows 机械键盘 but not the 保温杯 deal.
        for (String[] list : lists) {
            BannerModle banner = new BannerModle();
            banner.setSub_type(list[0]);
            banner.setSub_value(list[1]);
            // Here skip_to equals the sub_type, and the banner rides in the extras rather than
            // going through a click.
            Bundle b = extras("skip_to", list[0]);
            b.putSerializable("BannerModle", banner);
            final FragmentActivity page = (FragmentActivity) app.start(new Intent(context, RefreshListActivity.class).putExtras(b));
            app.runUntil(() -> AppRunner.visibleTexts(page).contains(list[2]), 3000);
            assertTrue(list[0] + " " + AppRunner.visibleTexts(page), AppRunner.visibleTexts(page).contains(list[2]));
            assertFalse(list[0] + " " + AppRunner.visibleTexts(page), AppRunner.visibleTexts(page).contains(list[3]));
            page.finish();
            app.run(200);
        }
    }

    @Test
    public void aLoginGatedRouteClosesWhenLoginIsLeftAndOpensAfterLogin() {
        // No one is signed in, so this gated route opens LoginActivity over the page. Backing out
        // of the login without signing in must finish the page underneath.
        Activity left = app.start(new Intent(context, RefreshListActivity.class)
                .putExtras(extras("skip_to", "myFavSave", "favourType", "1")));
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        login.finish();
        app.run(500);
        assertTrue(left.isFinishing());

        // The same gate, this time satisfied. After the login, the same page instance is back in
        // front and holds CommentTabsFragment.
        Activity page = app.start(new Intent(context, RefreshListActivity.class)
                .putExtras(extras("skip_to", "myComment")));
        login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000011");
        app.run(1000);
        assertEquals(page, app.current());
        assertTrue(((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.f_content) instanceof CommentTabsFragment);

        // a banner to the 美豆 task bar: logged out, it asks for a login, then shows the task pager
        UserInfoModle.exitLogin(page);
        // A push banner to bar_page with isMdTask=1 is also gated; once signed in, the bar shows
        // the 下载任务 and 签到任务 tabs.
        UserSteps.host(app).handleBannerClick(banner("push", RefreshListActivity.class.getName(),
                "{\"skip_to\":\"bar_page\",\"isMdTask\":\"1\"}"), null);
        login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        ShadowToast.reset(); // the code sent for this login is the one to read
        UserSteps.logIn(app, login, "13900000012");
        // The login returns straight to the bar page it was opened for.
        final Activity bar = app.current();
        assertTrue(bar instanceof RefreshListActivity);
        app.runUntil(() -> AppRunner.visibleTexts(bar).contains("签到任务"), 3000);
        assertTrue(AppRunner.visibleTexts(bar).containsAll(java.util.Arrays.asList("下载任务", "签到任务")));
    }

    @Test
    public void aCommentIsRepliedToThroughTheCommentDialog() throws Exception {
        // The comment list for post 101 is read signed in, since sending a reply needs a user.
        SignedIn.as(app, "demo_qq_1001");
        final RefreshListActivity page = (RefreshListActivity) app.start(new Intent(context, RefreshListActivity.class)
                .putExtras(extras("skip_to", "comment", "postSysNo", "101")));
        final ListView list = (ListView) page.findViewById(R.id.listview);
        // The wait needs more than one adapter item before the first row is clicked.
        app.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 3000);
        // Position getHeaderViewsCount() is the first comment after any header rows. Its alert's
        // first item opens commentDialog.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(page.commentDialog.isShowing());

        EditText input = (EditText) page.commentDialog.findViewById(R.id.et_comment);
        // A one-character reply is refused with the length tip, and the dialog stays open.
        input.setText("好");
        page.commentDialog.findViewById(R.id.tv_send_comment).performClick();
        assertEquals(context.getString(R.string.send_comment_length_tip), ShadowToast.getTextOfLatestToast());
        // A longer reply closes the dialog, shows the review toast, and appears in the server's
        // commentList for post 101.
        input.setText("我也在等降价");
        page.commentDialog.findViewById(R.id.tv_send_comment).performClick();
        app.runUntil(() -> !page.commentDialog.isShowing(), 3000);
        assertFalse(page.commentDialog.isShowing());
        assertEquals("评价成功，等候审核", ShadowToast.getTextOfLatestToast());
        assertTrue(SignedIn.get(app, "/commentList?postSysNo=101").contains("我也在等降价"));
    }

    @Test
    public void headerVariantsOpenTheirSearchPages() {
        // Each headSearchShowType maps to the search activity the header opens: 0 gives
        // QuanSearchActivity, while 1 and 2 give TaoKaSearchActivity. Only 2 also shows
        // iv_head_my_car.
        Object[][] variants = {{"0", QuanSearchActivity.class}, {"1", TaoKaSearchActivity.class}, {"2", TaoKaSearchActivity.class}};
        for (Object[] v : variants) {
            HashMap<String, String> params = new HashMap<>();
            params.put("bar", "home");
            params.put("headSearchShowType", (String) v[0]);
            Bundle b = extras("skip_to", "bar_page", "skip_title", "频道");
            b.putSerializable("url_params", params);
            Activity page = app.start(new Intent(context, RefreshListActivity.class).putExtras(b));
            app.run(500);
            assertEquals("2".equals(v[0]), page.findViewById(R.id.iv_head_my_car).isShown());
            // iv_collection_head_del is the header view that opens the search page here.
            page.findViewById(R.id.iv_collection_head_del).performClick();
            Activity search = app.run(500);
            assertTrue(v[0] + " " + search, ((Class<?>) v[1]).isInstance(search));
            search.finish();
            page.finish();
            app.run(300);
        }
        // the forum list: forum search and the forum's own user centre
        Activity forum = app.start(new Intent(context, RefreshListActivity.class).putExtras(category("luntan", "{\"youhuitype\":\"19\"}")));
        // On the forum list, iv_user_center opens a WebActivity whose URL starts with the server
        // host followed by /forumCenter.
        app.run(500);
        forum.findViewById(R.id.iv_user_center).performClick();
        Activity web = app.run(500);
        assertTrue(web instanceof WebActivity);
        assertTrue(web.getIntent().getStringExtra("webview_url").startsWith(app.server.getHost() + "/forumCenter"));
    }

    @Test
    public void leavingTheMessageCentreMarksTheMessagesSeen() {
        Activity page = app.start(new Intent(context, RefreshListActivity.class)
                .putExtras(extras("skip_to", "my_msg", "skip_title", "消息中心")));
        app.run(500);
        // The stamp is empty while the message centre is open and is only written when it is left.
        // After the back button it starts with today's date in yyyy-MM-dd form.
        assertEquals("", PrefUtils.getString(context, "msg_center_look_time", ""));
        page.findViewById(R.id.iv_quan_head_back).performClick();
        assertTrue(page.isFinishing());
        assertTrue(PrefUtils.getString(context, "msg_center_look_time", "").startsWith(DateUtils.formatNow("yyyy-MM-dd")));
    }
}
