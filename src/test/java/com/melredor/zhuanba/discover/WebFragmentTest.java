/*
 * Tests the web screen and its WebFragment. A link opened through BaseActivity.openUrl loads in
 * WebActivity, and a refresh reloads the page. The page's WebViewClient routes links by kind, and
 * a URL marked needUserToken sends the user to login first. Each test builds a fresh AppRunner in
 * setUp and stops it in tearDown. open, webView and fragment find the screen, its WebView and the
 * fragment in f_content.
 */
package com.melredor.zhuanba.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.QuanYouHuiDetailActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.api.ApiUrls;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A link opened by the app (BaseActivity.openUrl): the web screen with its page. */
    private Activity open(String path) {
        // Any BaseActivity the app is showing can open the link; the screen it leads to is what
        // app.run returns.
        BaseActivity from = UserSteps.host(app);
        from.openUrl(app.server.getHost() + path, null);
        Activity web = app.run(500);
        assertTrue(web instanceof WebActivity);
        return web;
    }

    private static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.wb_details);
    }

    private static WebFragment fragment(Activity screen) {
        return (WebFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.f_content);
    }

    @Test
    public void aLinkShowsInTheWebScreenAndRefreshesOnPull() {
        Activity screen = open("/integralList");
        WebView web = webView(screen);
        // The URL is compared whole here, so a link opened this way loads with no query added.
        assertEquals(app.server.getHost() + "/integralList", shadowOf(web).getLastLoadedUrl());
        fragment(screen).onRefresh();
        // Runs 2500 before counting, giving the refresh time to reach exactly one reload.
        app.run(2500);
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void linksInThePageGoWhereTheyBelong() {
        Activity screen = open("/integralList");
        WebView web = webView(screen);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String host = app.server.getHost();

        // false means the WebView loads the link itself, so a page on the app's own host stays in
        // this screen.
        assertFalse(client.shouldOverrideUrlLoading(web, host + "/checkinTask"));
        // true means the app handled the link; the detail URL opens the deal's detail screen
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, ApiUrls.zdmDetailUrl + "?postSysNo=101"));
        assertEquals(QuanYouHuiDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, host + "/go/102?web_open_new_web=1"));
        // The new web screen gets the same address with web_open_new_web=1 replaced by
        // web_has_opened_web=1.
        assertEquals(host + "/go/102?web_has_opened_web=1", shadowOf(screen).getNextStartedActivity().getStringExtra("webview_url"));
        // A link to another site opens in a new web screen, and a tel: link goes to the system as
        // an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://item.jd.com/100.html"));
        assertEquals(WebActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void aPageNeedingTheUserAsksForLoginThenLoadsWithTheToken() {
        // a web tab's page that needs the user (the tab hosts this fragment directly)
        Bundle b = new Bundle();
        // needUserToken=1 marks this page as one that needs a signed-in user.
        b.putString("webview_url", app.server.getHost() + "/coinsHistory?needUserToken=1");
        UserSteps.host(app).openActivityWithBundle(WebActivity.class, b, 0);
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        UserSteps.logIn(app, login, "13900000041");
        Activity screen = app.current();
        String token = UserInfoModle.getToken(RuntimeEnvironment.getApplication());
        // After login the page is loaded with the new user's token added to its URL, read back
        // from the stored user info.
        assertTrue(shadowOf(webView(screen)).getLastLoadedUrl().contains("usertoken=" + token));
    }
}
