/*
 * Tests the reading task screen. A logged-in user opens task 302 from the task list, the screen
 * loads the task's page in its WebView, and a progress bar fills while the reader keeps
 * interacting. Finishing the bar reports the task, which the tests check on the server through the
 * user's coin amount and the task's isDone flag. Other tests cover the dialog for leaving early
 * and how a deal link inside the page opens a native screen. Page loading and touches are fed in
 * by hand through the WebView's shadow.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.view.NewsProgressBar;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebNewsActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The reading task of the task list tapped by a logged-in user (BaseActivity.handleTaskClick). */
    private Activity open() throws Exception {
        // Logs in before the host opens, so the host is the top screen when the task is tapped and
        // the rebate goes to this user.
        UserSteps.logIn(app, "13900000031");
        BaseActivity list = UserSteps.host(app);
        JSONArray rows = UserSteps.ask(app, "taskList").getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            if ("302".equals(rows.getJSONObject(i).getString("article_id"))) {
                list.handleTaskClick(JsonUtils.parseObject(rows.getJSONObject(i), YouHuiListModle.class), null);
            }
        }
        // 任务说明 marks the task screen. The page URL is loaded after the screen opens, hence the
        // second wait.
        Activity news = UserSteps.waitForNext(app, list, "任务说明");
        WebView web = (WebView) news.findViewById(R.id.webview);
        UserSteps.waitFor(app, () -> shadowOf(web).getLastLoadedUrl() != null);
        return news;
    }

    private static void touch(View view, int action) {
        // Down time and event time are both now, the event is at (100, 100) with no meta state,
        // and it is recycled after dispatch, as obtained MotionEvents should be.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void readingToTheEndWithATapReportsTheTaskAndEarnsItsRebate() throws Exception {
        Activity news = open();
        WebView web = (WebView) news.findViewById(R.id.webview);
        // The rebate=10 in the URL matches the 10 coins checked below.
        assertEquals(app.server.getHost() + "/go/302?rebate=10", shadowOf(web).getLastLoadedUrl());
        assertTrue(AppRunner.visibleTexts(news).contains("阅读本文 30 秒"));
        assertFalse(AppRunner.visibleTexts(news).contains("任务完成"));
        NewsProgressBar progress = (NewsProgressBar) news.findViewById(R.id.pb_news);

        // the page loads, then the reader scrolls on; past 80 % it needs a tap on the page
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Each round gives 3.2 s of app time and a move over the whole window, for at most 20
        // rounds (64 s). Once progress reaches 80 % of the maximum, each round also taps the page.
        for (int i = 0; i < 20 && progress.getCurrentProgress() < progress.getMaxProgress(); i++) {
            app.run(3200);
            touch(news.getWindow().getDecorView(), MotionEvent.ACTION_MOVE);
            // The multiplication comes first so the integer maths keeps the fraction: a maximum of
            // 30 gives 240 / 10 = 24, where 8 / 10 alone would be 0.
            if (progress.getCurrentProgress() >= progress.getMaxProgress() * 8 / 10) {
                touch(web, MotionEvent.ACTION_DOWN);
                touch(web, MotionEvent.ACTION_UP);
            }
        }
        assertEquals(progress.getMaxProgress(), progress.getCurrentProgress());
        assertEquals(View.VISIBLE, news.findViewById(R.id.tv_task_success).getVisibility());
        // The rebate is credited in the background, so currentCoin is polled until it reads 10.
        assertEquals("10", UserSteps.askUntil(app, "userAmount", r -> "10".equals(r.optString("currentCoin"))).getString("currentCoin"));
        assertEquals("1", UserSteps.ask(app, "huodong?action=getdetail&sysno=302").getString("isDone"));

        // done: back leaves at once
        news.findViewById(R.id.iv_quan_head_back).performClick();
        assertTrue(news.isFinishing());
    }

    @Test
    public void leavingBeforeTheEndAsksToStay() throws Exception {
        Activity news = open();
        // Before the bar is full, back opens the stay dialog instead of finishing the screen.
        news.findViewById(R.id.iv_quan_head_back).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(UserSteps.findText(ask.getWindow().getDecorView(), "当前任务未完成"));
        // 再看看 closes the dialog and keeps the reader on the page.
        UserSteps.findText(ask.getWindow().getDecorView(), "再看看").performClick();
        assertFalse(ask.isShowing());
        assertFalse(news.isFinishing());
    }

    @Test
    public void aDealLinkInThePageOpensTheDealDetail() throws Exception {
        Activity news = open();
        WebView web = (WebView) news.findViewById(R.id.webview);
        // Calls the client's link hook directly with a deal detail URL. True means the app handles
        // the link itself, here by starting QuanYouHuiDetailActivity with the postSysNo taken from
        // the query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ApiUrls.zdmDetailUrl + "?postSysNo=101"));
        Intent detail = shadowOf(news).peekNextStartedActivity();
        assertEquals(QuanYouHuiDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("postSysNo"));
    }
}
