/*
 * Drives the app's JavaScript bridge through Robolectric. A deal detail's WebView is reached
 * through UserSteps, the object registered as "JsBridge" is taken from the shadow WebView and its
 * login call is invoked, and the test then reads the javascript: URL the WebView loads as the
 * page's answer. Each test gets a fresh AppRunner in setUp, which is stopped in tearDown, so
 * screens and server state do not carry over between tests. The login round trip is repeated on
 * three screens' WebViews, and userAfterLogin logs out at its end so each following round trip
 * starts signed out.
 */
package com.melredor.zhuanba.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.FanLiWebActivityTest;
import com.melredor.zhuanba.activity.LoginActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.bean.UserInfoModle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Created anew for each test; every screen start, wait and run goes through it.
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

    /** A deal detail (its article in the bridged WebView), opened from a list. */
    private Activity openDetail() {
        UserSteps.host(app).openYouHuiDetail("101", null);
        // The returned screen is the detail activity in which callers look up the WebView by its
        // id.
        Activity detail = UserSteps.waitForText(app, "这个价格可以入了");
        assertTrue("the deal's detail shows", AppRunner.visibleTexts(detail).contains("这个价格可以入了"));
        return detail;
    }

    /** The page's bridge asks for the user; the login screen opens, the user logs in; the page's answer. */
    private void userAfterLogin(WebView web, String phone) throws Exception {
        ((JsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).login("page.onUser");
        // Advances the app and takes the current activity, which must be the login screen the
        // bridge call opened.
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        ShadowToast.reset(); // the code sent for this login is the one to read
        UserSteps.logIn(app, login, phone);
        assertTrue("the login screen closes on the login", login.isFinishing());
        // Waits until the last URL loaded into the WebView is a javascript: URL; String.valueOf
        // turns a null URL from before any load into "null", so the check never throws.
        UserSteps.waitFor(app, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:"));
        String answer = shadowOf(web).getLastLoadedUrl();
        assertTrue("the page's answer: " + answer, String.valueOf(answer).startsWith("javascript:page.onUser("));
        // Cuts the callback prefix and the closing parenthesis to leave the JSON argument, e.g.
        // javascript:page.onUser({"code":0,...}) gives {"code":0,...}.
        JSONObject result = new JSONObject(answer.substring("javascript:page.onUser(".length(), answer.length() - 1));
        assertEquals(0, result.getInt("code"));
        // The token handed to the page must be the one the app stored for the user who just logged
        // in.
        assertEquals(UserInfoModle.getToken(RuntimeEnvironment.getApplication()), result.getJSONObject("data").getString("usertoken"));
        // logged out again (as the settings do), so that the next page asks afresh
        UserInfoModle.exitLogin(login);
    }

    @Test
    public void aPageAskingForTheUserGetsItAfterTheLogin() throws Exception {
        Activity detail = openDetail();
        // Each screen logs in with its own phone number.
        userAfterLogin((WebView) detail.findViewById(R.id.wv_dynatic_detail), "13900000051");

        // the plain web screen, where every opened link shows
        UserSteps.host(app).openUrl(app.server.getHost() + "/integralList", null);
        Activity web = app.run(500);
        assertTrue(web instanceof WebActivity);
        userAfterLogin((WebView) web.findViewById(R.id.wb_details), "13900000052");

        // the rebate screen
        Activity fanli = FanLiWebActivityTest.open(app);
        // The rebate screen's WebView has no id of its own and is found as the first child of its
        // frame container.
        userAfterLogin((WebView) ((FrameLayout) fanli.findViewById(R.id.fl_webview)).getChildAt(0), "13900000053");
    }

    @Test
    public void onlyAPlainFunctionNameIsCalledBack() {
        Activity detail = openDetail();
        WebView web = (WebView) detail.findViewById(R.id.wv_dynatic_detail);
        String before = shadowOf(web).getLastLoadedUrl();
        // The callback name carries script after the function name, so the result must not be
        // loaded into the page.
        new JsCallback(web, "alert(document.cookie);x").onResult(JsBridge.getJSONObject(0, "ok", null));
        app.run(200);
        // An unchanged last URL shows that no javascript: URL was loaded for the rejected name.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageAlertShowsAsAToastAndLetsThePageGoOn() {
        Activity detail = openDetail();
        WebView web = (WebView) detail.findViewById(R.id.wv_dynatic_detail);
        // A one-element array lets the anonymous receiver record the confirm from inside its
        // callback.
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                confirmed[0] = true;
            }
        });
        // True from onJsAlert means the app handled the alert itself, and the toast then carries
        // the alert's message.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "about:blank", "签到成功", result));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // The JsResult must be confirmed, or the page's script would stay waiting on the alert.
        assertTrue(confirmed[0]);
    }
}
