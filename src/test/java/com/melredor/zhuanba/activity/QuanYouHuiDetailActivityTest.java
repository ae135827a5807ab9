/*
 * Drives the deal-detail screen end to end under Robolectric. Each test opens a detail through
 * UserSteps, waits for a known comment text, then taps views, dialogs and popups as a user would
 * and checks both the screen and the test server. Login happens either up front with
 * UserSteps.logIn or midway, when an action lands on LoginActivity. Server state is read back with
 * UserSteps.ask, or with askUntil, which repeats a query until its check passes. Article 101
 * carries two hot comments, one with 6 likes and a newer one with none; 201 and 202 are deals with
 * coupons.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.jsbridge.JsBridge;
import com.melredor.zhuanba.wedget.swiptlistview.SwipeListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

/**
 * The qualifiers give a 360dp-wide, 1600dp-tall screen, so much more of the detail lays out at
 * once than on a phone-sized default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class QuanYouHuiDetailActivityTest {
    /**
     * A new runner for each test, stopped in tearDown, so no screen or state carries from one test
     * to the next.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A list item's detail, as the lists open it. */
    private Activity open(String id, String shown) {
        // Opens the detail the same way a list does, passing no extra parameters; the second
        // argument is left null.
        UserSteps.host(app).openYouHuiDetail(id, null);
        // Returns once the given text is visible; the activity it returns is the screen that shows
        // it.
        return UserSteps.waitForText(app, shown);
    }

    /** The replies page of the first hot comment, tapped in the detail's list. */
    private Activity openReplies() {
        // The detail must be loaded before its list rows can be found and tapped.
        Activity detail = open("101", "这个价格可以入了");
        ListView list = (ListView) detail.findViewById(R.id.listview);
        View row = row(detail, "这个价格可以入了");
        // Uses the row's adapter position, not a fixed index, so the tap still hits this comment
        // if the hot list is ordered differently.
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Waits for a screen other than the detail to show the seeded reply text.
        return UserSteps.waitForNext(app, detail, "降噪效果怎么样？");
    }

    /**
     * Finds the view showing the text, then climbs parents until the next one up is a ListView,
     * which yields that item's whole row. The text must sit inside a ListView row for the climb to
     * stop.
     */
    private static View row(Activity screen, String text) {
        View view = UserSteps.findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The popup most recently shown anywhere in the app; the zan and more-menu popups are reached
     * through it.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void detailShowsTheArticleInTheBridgedWebViewAndItsHotComments() {
        Activity detail = open("101", "这个价格可以入了");
        assertTrue(detail instanceof QuanYouHuiDetailActivity);
        List<String> texts = AppRunner.visibleTexts(detail);
        assertTrue(texts.contains("蓝牙降噪耳机 限时直降"));
        assertTrue(texts.contains("这个价格可以入了"));
        // The "+1" text must not be on screen after loading.
        assertFalse(texts.contains("+1"));
        WebView web = (WebView) detail.findViewById(R.id.wv_dynatic_detail);
        // The article body goes in through loadDataWithBaseURL, so it is the data of that call,
        // not a URL, that carries the text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("主动降噪"));
        assertTrue(shadowOf(web).getJavascriptInterface("JsBridge") instanceof JsBridge);
        // 热门评论: the comments by likes, the most-liked (6) before the newer one (0)
        assertTrue(texts.toString(), texts.contains("等双十一再看看") && texts.indexOf("这个价格可以入了") < texts.indexOf("等双十一再看看"));
    }

    @Test
    public void allCommentsPageSortsByHot() {
        Activity detail = open("101", "这个价格可以入了");
        // On opening, the full list shows the newer comment above the 6-like one.
        detail.findViewById(R.id.tv_all_comment).performClick();
        Activity all = UserSteps.waitForNext(app, detail, "等双十一再看看");
        List<String> texts = AppRunner.visibleTexts(all);
        assertTrue(texts.contains("所有评论"));
        assertTrue(texts.indexOf("等双十一再看看") < texts.indexOf("这个价格可以入了"));
        // scrolled to the end first: the next page is empty, and a new sort still reloads
        SwipeListView comments = (SwipeListView) all.findViewById(R.id.listview);
        // Calling the scroll listener with SCROLL_STATE_IDLE directly stands in for the user
        // stopping at the end, which asks for the next page.
        comments.onScrollStateChanged(comments, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Any toast means the empty next page has come back before the sort is changed.
        UserSteps.waitFor(app, () -> ShadowToast.getTextOfLatestToast() != null);

        all.findViewById(R.id.tv_comment_sort).performClick();
        // The sort choices live in a popup; "最热" is tapped by its text, not by id.
        UserSteps.findText(popup().getContentView(), "最热").performClick();
        // Polls until the 6-like comment rises above the newer one, showing that the list was
        // reloaded in the new order.
        UserSteps.waitFor(app, () -> AppRunner.visibleTexts(all).indexOf("这个价格可以入了") < AppRunner.visibleTexts(all).indexOf("等双十一再看看"));
        texts = AppRunner.visibleTexts(all);
        assertTrue(texts.contains("最热"));
        assertTrue(texts.indexOf("这个价格可以入了") < texts.indexOf("等双十一再看看"));
    }

    @Test
    public void tappingACommentOpensItsRepliesPagedToTheEnd() {
        Activity child = openReplies();
        List<String> texts = AppRunner.visibleTexts(child);
        assertTrue(texts.contains("1条回复"));
        assertTrue(texts.contains("降噪效果怎么样？"));
        assertFalse(texts.contains("+1"));

        // the user scrolls to the end: the next page is empty
        SwipeListView replies = (SwipeListView) child.findViewById(R.id.listview);
        replies.onScrollStateChanged(replies, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        UserSteps.waitFor(app, () -> ShadowToast.getTextOfLatestToast() != null);
        // The empty page is reported with the E_MSG_04 string, so the text is read from resources
        // rather than written out here.
        assertEquals(child.getString(R.string.E_MSG_04), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writingACommentWithAnEmojiLogsInFirstThenShowsItAmongAllComments() {
        Activity detail = open("101", "这个价格可以入了");
        // Not logged in: the comment dialog still opens, and the login check comes when sending.
        detail.findViewById(R.id.rl_write_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_send_emoji).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.chat_face_container).getVisibility());
        ViewPager faces = (ViewPager) dialog.findViewById(R.id.face_viewpager);
        // The face pager's first page is a GridView of faces; instantiateItem hands it back
        // without the pager needing to lay it out.
        GridView grid = (GridView) faces.getAdapter().instantiateItem(faces, 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        EditText input = (EditText) dialog.findViewById(R.id.et_comment);
        input.append("音质好");
        // The first face is inserted as the code "[e059]" at the caret, ahead of the text appended
        // after it.
        assertEquals("[e059]音质好", input.getText().toString());

        dialog.findViewById(R.id.tv_send_comment).performClick();
        // Sending without a login brings up LoginActivity, which app.run returns as the screen now
        // in front.
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000011");
        // After login the comment is sent and the all-comments page opens showing it, with the
        // emoji still as its code.
        Activity all = UserSteps.waitForNext(app, detail, "[e059]音质好");
        assertTrue(AppRunner.visibleTexts(all).contains("所有评论"));
    }

    @Test
    public void aReplyOnTheRepliesPageGoesUnderThatComment() throws Exception {
        // Logged in first, so sending the reply needs no detour through LoginActivity.
        UserSteps.logIn(app, "13900000019");
        Activity child = openReplies();
        child.findViewById(R.id.tv_child_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("续航很顶");
        dialog.findViewById(R.id.tv_send_comment).performClick();
        UserSteps.waitFor(app, () -> AppRunner.visibleTexts(child).contains("续航很顶"));
        assertTrue(AppRunner.visibleTexts(child).contains("续航很顶"));
        // Comment 7001 had one reply ("1条回复"); the new one makes 2 on the server.
        assertEquals(2, UserSteps.ask(app, "commentChildList?cmtsysno=7001").getJSONArray("rows").length());
    }

    @Test
    public void votingWorthCountsOnceOnTheServer() {
        UserSteps.logIn(app, "13900000012");
        Activity detail = open("101", "这个价格可以入了");
        detail.findViewById(R.id.rl_zan).performClick();
        // The toast count is taken before the tap so the wait below ends only on a newly shown
        // toast.
        int toasts = ShadowToast.shownToastCount();
        popup().getContentView().findViewById(R.id.ll_zhi).performClick();
        UserSteps.waitFor(app, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The worth count shown in the popup after the vote is 13.
        assertEquals("13", ((TextView) popup().getContentView().findViewById(R.id.tv_zhi_num)).getText().toString());

        detail.findViewById(R.id.rl_zan).performClick();
        // A second vote, even the opposite one, gets the "already rated" toast right away, with no
        // wait on the server.
        popup().getContentView().findViewById(R.id.ll_bu_zhi).performClick();
        assertEquals("亲，已评价哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteAsksForLoginThenIsKeptOnTheServer() throws Exception {
        Activity detail = open("101", "这个价格可以入了");
        detail.findViewById(R.id.rl_save).performClick();
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000013");
        // The favourite is saved after login, so the list is polled until it has a row.
        JSONArray rows = UserSteps.askUntil(app, "favorites", r -> r.optJSONArray("rows").length() > 0).getJSONArray("rows");
        assertEquals(1, rows.length());
        assertEquals("101", rows.getJSONObject(0).getString("article_id"));
    }

    @Test
    public void likingACommentRaisesItsCountOnTheServer() throws Exception {
        UserSteps.logIn(app, "13900000014");
        Activity detail = open("101", "这个价格可以入了");
        row(detail, "这个价格可以入了").findViewById(R.id.rl_comment_zan).performClick();
        // The like shows at once on screen: 6 likes plus this one gives "7".
        assertTrue(AppRunner.visibleTexts(detail).contains("7"));
        JSONObject comments = UserSteps.askUntil(app, "commentListV2?postSysNo=101&type=all&sort=hot",
                r -> "7".equals(r.optJSONArray("rows").optJSONObject(0).optString("support_count")));
        assertEquals("7", comments.getJSONArray("rows").getJSONObject(0).getString("support_count"));

        // scrolling hands the other comment's row to the liked one: its like button no longer counts
        ListView list = (ListView) detail.findViewById(R.id.listview);
        View liked = row(detail, "这个价格可以入了");
        // Hands getView the other comment's row as the view to reuse, binding it to the liked
        // comment as scrolling would, then taps the like button on the rebound row.
        list.getAdapter().getView(list.getPositionForView(liked), row(detail, "等双十一再看看"), list)
                .findViewById(R.id.rl_comment_zan).performClick();
        // Leaves time for any request the tap would send.
        app.run(1000);
        comments = UserSteps.ask(app, "commentListV2?postSysNo=101&type=all&sort=hot");
        // The liked comment stays at 7 and the other at 0, so the tap on the reused row added no
        // like to either.
        assertEquals("7", comments.getJSONArray("rows").getJSONObject(0).getString("support_count"));
        assertEquals("0", comments.getJSONArray("rows").getJSONObject(1).getString("support_count"));
    }

    @Test
    public void aLongHotCommentIsFoldedToFourLinesAndItsRowShowsAShortOneWhole() throws Exception {
        UserSteps.logIn(app, "13900000016");
        String lines = "第一行\n第二行\n第三行\n第四行\n第五行\n第六行";
        // Posts a six-line comment straight to the server before the detail opens, so it is among
        // the hot comments on load.
        UserSteps.ask(app, "commentSubmit?postSysNo=101&content=" + URLEncoder.encode(lines, "UTF-8"));
        Activity detail = open("101", "这个价格可以入了");
        View folded = row(detail, lines);
        // Six lines are more than the fold: the text is limited to 4 lines and the "view full
        // text" control appears.
        assertEquals(4, ((TextView) folded.findViewById(R.id.tv_comment_content)).getMaxLines());
        assertEquals("查看全文", ((TextView) folded.findViewById(R.id.tv_show_all_content)).getText().toString());

        // scrolling hands the folded row to a short comment
        ListView list = (ListView) detail.findViewById(R.id.listview);
        // Rebinds the folded row to the short 6-like comment.
        View reused = list.getAdapter().getView(list.getPositionForView(row(detail, "这个价格可以入了")), folded, list);
        app.run(100);
        // Integer.MAX_VALUE means the line limit from the long comment was lifted on reuse, not
        // carried over.
        assertEquals(Integer.MAX_VALUE, ((TextView) reused.findViewById(R.id.tv_comment_content)).getMaxLines());
        assertFalse(reused.findViewById(R.id.tv_show_all_content).isShown());
    }

    @Test
    public void likingACommentOnItsRepliesPageCountsOnTheServer() throws Exception {
        UserSteps.logIn(app, "13900000015");
        Activity child = openReplies();
        child.findViewById(R.id.rl_comment_zan).performClick();
        JSONObject comments = UserSteps.askUntil(app, "commentListV2?postSysNo=101&type=all&sort=hot",
                r -> "7".equals(r.optJSONArray("rows").optJSONObject(0).optString("support_count")));
        assertEquals("7", comments.getJSONArray("rows").getJSONObject(0).getString("support_count"));
    }

    @Test
    public void buyButtonOpensTheDealLinkInTheWebScreen() {
        Activity detail = open("101", "这个价格可以入了");
        TextView link = (TextView) detail.findViewById(R.id.tv_link);
        assertEquals("马上抢", link.getText().toString());
        // Shown with a positive width, so the button is laid out on screen, not just present in
        // the tree.
        assertTrue(link.isShown() && link.getWidth() > 0);
        link.performClick();
        Activity web = app.run(500);
        assertTrue(web instanceof WebActivity);
        // The deal link is the server host followed by "/go/101", passed to WebActivity in the
        // "webview_url" extra.
        assertEquals(app.server.getHost() + "/go/101", web.getIntent().getStringExtra("webview_url"));
    }

    @Test
    public void claimingACouponLogsInThenShowsItsCode() {
        // Article 201 is a coupon deal: its link button claims the coupon instead of opening a web
        // page.
        Activity detail = open("201", "无线鼠标 静音办公");
        detail.findViewById(R.id.tv_link).performClick();
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000015");
        Activity got = UserSteps.waitForNext(app, detail, "领取成功");
        assertTrue(got instanceof QuanGetActivity);
        // The code line begins with "Q201-", the article number; the rest is not checked.
        assertTrue(((TextView) got.findViewById(R.id.tv_quan_code)).getText().toString().startsWith("兑换码: Q201-"));
    }

    @Test
    public void aWrongCaptchaLeavesTheCouponUnclaimed() {
        UserSteps.logIn(app, "13900000016");
        Activity detail = open("202", "USB-C 数据线 三条装");
        detail.findViewById(R.id.tv_link).performClick();
        // Article 202 asks for a captcha in a dialog before claiming.
        Dialog captcha = UserSteps.waitForDialog(app);
        ((EditText) captcha.findViewById(R.id.et_code)).setText("0000");
        captcha.findViewById(R.id.tv_sure).performClick();
        // Waits until a dialog other than the captcha one is the latest, which is the failure
        // dialog checked below.
        UserSteps.waitFor(app, () -> ShadowDialog.getLatestDialog() != captcha);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertNotNull(UserSteps.findText(failed.getWindow().getDecorView(), "验证码错误"));
        // No coupon screen opens: the detail is still the current activity.
        assertTrue(app.current() == detail);
    }

    @Test
    public void moreMenuSharesRefreshesAndGoesToTheUserCentre() {
        Activity detail = open("101", "这个价格可以入了");
        detail.findViewById(R.id.iv_quan_head_share).performClick();
        // Menu item tv_three shows a dialog.
        popup().getContentView().findViewById(R.id.tv_three).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.iv_quan_head_share).performClick();
        popup().getContentView().findViewById(R.id.tv_one).performClick();
        // tv_one restarts the detail with the same article in the "postSysNo" extra.
        Intent again = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuanYouHuiDetailActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("101", again.getStringExtra("postSysNo"));

        detail.findViewById(R.id.iv_quan_head_share).performClick();
        popup().getContentView().findViewById(R.id.tv_five).performClick();
        // peek, not get, leaves the started intent in place.
        Intent home = shadowOf(detail).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // tv_five opens MainActivity on page 4 and finishes the detail.
        assertEquals(4, home.getIntExtra("skipToPage", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void readingForMoreThanFourSecondsEarnsReadCoins() throws Exception {
        UserSteps.logIn(app, "13900000017");
        Activity detail = open("101", "这个价格可以入了");
        // the screen times the stay by the wall clock
        Thread.sleep(4200);
        // Then runs the scheduler so the screen's own timed work also passes four seconds.
        app.run(4500);
        // Leaving the screen is what sends the read reward.
        detail.onBackPressed();
        // Polls the account until its coin count reads "2".
        assertEquals("2", UserSteps.askUntil(app, "userAmount", r -> "2".equals(r.optString("currentCoin"))).getString("currentCoin"));
    }

    @Test
    public void aPageVoteThroughTheBridgeIsAnsweredToThePage() throws Exception {
        UserSteps.logIn(app, "13900000018");
        Activity detail = open("101", "这个价格可以入了");
        WebView web = (WebView) detail.findViewById(R.id.wv_dynatic_detail);
        ((JsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).action("{\"type\":\"1\"}", "onVoted");
        // The answer comes back as a javascript: URL loaded into the same WebView.
        UserSteps.waitFor(app, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:onVoted("));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onVoted("));
        // "javascript:onVoted(" is 11 + 8 = 19 characters, so substring(19, length - 1) drops it
        // and the closing parenthesis, leaving the JSON argument, whose code must be 0.
        assertEquals(0, new JSONObject(answer.substring(19, answer.length() - 1)).getInt("code"));
    }
}
