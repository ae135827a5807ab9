/*
 * Opens FanLiWebActivity from the welfare page's rebate banner and checks the loaded mall page,
 * the promo dialog, the bottom bar link and the items of the more menu. The open helper takes the
 * banner from the server replacement's bannerList, so the tests follow that data. A last test
 * opens the screen with no mall and expects only an error toast and no WebView.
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
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.BannerModle;
import com.melredor.zhuanba.utils.JsonUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FanLiWebActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The rebate banner of the welfare page tapped (a push banner naming this screen). */
    public static Activity open(AppRunner app) throws Exception {
        // Taps the second row (index 1) of the fuli banner list, so the test depends on the order
        // of the rows in the data; waitForNext returns the next screen once the given text is
        // visible.
        BaseActivity page = UserSteps.host(app);
        JSONArray rows = UserSteps.ask(app, "bannerList?identifier=fuli").getJSONArray("rows");
        page.handleBannerClick(JsonUtils.parseObject(rows.getJSONObject(1), BannerModle.class), null);
        return UserSteps.waitForNext(app, page, "下单最高返 5%");
    }

    /**
     * Returns the latest popup shown anywhere in the application, so each call comes right after a
     * click on the more button.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void rebatePageLoadsTheMallPageWithItsPromoAndBottomBar() throws Exception {
        Activity fanli = open(app);
        assertTrue(fanli instanceof FanLiWebActivity);
        assertTrue(AppRunner.visibleTexts(fanli).contains("京东"));
        // The WebView is added at runtime as the first child of fl_webview; the no-mall test
        // checks that this child count stays 0.
        WebView web = (WebView) ((FrameLayout) fanli.findViewById(R.id.fl_webview)).getChildAt(0);
        // The loaded mall url carries hasShare=1, while the bottom bar opens the same url without
        // it in a WebActivity.
        assertEquals(app.server.getHost() + "/go/mall/jd?hasShare=1", shadowOf(web).getLastLoadedUrl());
        Dialog promo = ShadowDialog.getLatestDialog();
        assertNotNull(UserSteps.findText(promo.getWindow().getDecorView(), "京东返利"));

        fanli.findViewById(R.id.fl_bottom).performClick();
        // peekNextStartedActivity returns the oldest queued start without removing it from the
        // queue.
        Intent link = shadowOf(fanli).peekNextStartedActivity();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(app.server.getHost() + "/go/mall/jd", link.getStringExtra("webview_url"));
    }

    @Test
    public void moreMenuRefreshesSharesAndOpensTheUserCentre() throws Exception {
        Activity fanli = open(app);
        WebView web = (WebView) ((FrameLayout) fanli.findViewById(R.id.fl_webview)).getChildAt(0);
        // The more button is clicked again before each menu item, so every item is picked from a
        // freshly shown popup.
        fanli.findViewById(R.id.iv_web_more_action).performClick();
        popup().getContentView().findViewById(R.id.tv_refresh).performClick();
        // Refresh reloads the existing WebView instead of loading a url, so exactly one reload is
        // counted.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        fanli.findViewById(R.id.iv_web_more_action).performClick();
        popup().getContentView().findViewById(R.id.tv_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        fanli.findViewById(R.id.iv_web_more_action).performClick();
        popup().getContentView().findViewById(R.id.tv_five).performClick();
        Intent centre = shadowOf(fanli).peekNextStartedActivity();
        assertEquals(RefreshListActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals("my_center", centre.getStringExtra("skip_to"));
    }

    @Test
    public void withoutAMallTheScreenSaysSoAndLoadsNothing() {
        // The bundle holds only webview_url; without a mall the screen shows the E_MSG_05 toast
        // and never creates its WebView.
        Bundle b = new Bundle();
        b.putString("webview_url", app.server.getHost() + "/go/mall/jd");
        UserSteps.host(app).openActivityWithBundle(FanLiWebActivity.class, b, 0);
        Activity fanli = app.run(500);
        assertTrue(fanli instanceof FanLiWebActivity);
        assertEquals(fanli.getString(R.string.E_MSG_05), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((FrameLayout) fanli.findViewById(R.id.fl_webview)).getChildCount());
    }
}
