/*
 * Feeds reply bodies straight to RequestHelper.handleResponse on a started BaseActivity and checks
 * the toasts and the interstitial dialog produced by fields of the reply. Each reply is followed
 * by a short run, so work posted to the main looper has executed before ShadowToast or
 * ShadowDialog is read. The toasts use custom views, read through their tv_title and tv_coins
 * labels.
 */
package com.melredor.zhuanba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.BaseActivity;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.api.response.RequestHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Toasts the server puts in any reply (toastShow, coin_msg/coin_count), as the app reads a reply. */
@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {
    private AppRunner app;
    private BaseActivity screen;

    @Before
    public void setUp() {
        app = new AppRunner();
        Context context = RuntimeEnvironment.getApplication();
        screen = (BaseActivity) app.start(new Intent(context, BaseActivity.class));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void reply(String body) {
        // The body goes through the reply handling with a Handler on the main looper, so anything
        // it posts runs when the app is advanced.
        RequestHelper.handleResponse(body, 1, null, screen, null, new Handler(Looper.getMainLooper()), null, -1, false);
        // 200 ms of app time let the posted toast appear before it is read.
        app.run(200);
    }

    private static String text(View toast, int id) {
        return ((TextView) toast.findViewById(id)).getText().toString();
    }

    @Test
    public void taskAndCoinToastsShowTitleAndCoins() {
        // Type 1 puts the title and the description into the title and coin labels.
        reply("{\"error_code\":\"0\",\"toastShow\":{\"type\":\"1\",\"title\":\"任务完成\",\"description\":\"+60\"}}");
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("任务完成", text(toast, R.id.tv_title));
        assertEquals("+60", text(toast, R.id.tv_coins));

        // Without toastShow, coin_msg and coin_count give the title and the coins.
        reply("{\"error_code\":\"0\",\"coin_msg\":\"阅读奖励\",\"coin_count\":\"5\"}");
        toast = ShadowToast.getLatestToast().getView();
        assertEquals("阅读奖励", text(toast, R.id.tv_title));
        assertEquals("5", text(toast, R.id.tv_coins));

        // a plain message; an error reply carries its toast too
        reply("{\"error_code\":\"1\",\"toastShow\":{\"msg\":\"请先绑定手机\"}}");
        assertEquals("请先绑定手机", text(ShadowToast.getLatestToast().getView(), R.id.tv_title));
    }

    @Test
    public void bannerToastShowsTheInterstitialWhosePictureOpensTheBanner() {
        reply("{\"error_code\":\"0\",\"toastShow\":{\"type\":\"3\",\"clickAction\":{\"article_id\":\"88\",\"banner_title\":\"金币明细\","
                + "\"banner_pic\":\"" + app.server.getHost() + "/img/b88.png\",\"sub_type\":\"web\",\"sub_value\":\""
                + app.server.getHost() + "/coinsHistory\"}}}");
        // Extra app time passes before the dialog is read.
        app.run(1000);
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());

        // Tapping the picture closes the dialog and opens the banner's web target.
        interstitial.findViewById(R.id.iv_action).performClick();
        Activity page = app.run(300);
        assertFalse(interstitial.isShowing());
        assertTrue(page instanceof WebActivity);
        // startsWith lets the opened URL carry more after the banner's address.
        assertTrue(page.getIntent().getStringExtra("webview_url").startsWith(app.server.getHost() + "/coinsHistory"));
    }
}
