/*
 * Drives the coupon goods detail screen end to end under Robolectric: each test opens the detail
 * for article 203 the way the list screen does, building the goods model from the row the local
 * server returns, then checks what the screen shows or what a tap causes. Every test gets a new
 * AppRunner in setUp and stops it in tearDown. Effects on the server, such as claimed coupons and
 * favourites, are checked by polling the server through UserSteps rather than by reading app
 * state. The tall w360dp-h1600dp qualifier gives the screen room to lay out its lower blocks,
 * which the text checks and the RecyclerView child lookups depend on.
 */
package com.melredor.zhuanba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.bean.YouHuiListModle;
import com.melredor.zhuanba.utils.JsonUtils;
import com.melredor.zhuanba.wedget.viewimage.Animations.SliderLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TaoKeDetailActivityTest {
    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The coupon goods of the server's coupon list tapped, as the list opens it. */
    private Activity open(String id, String shown) throws Exception {
        // The host screen is the one that opens the detail, so waitForNext below can tell the new
        // screen apart from it.
        BaseActivity list = UserSteps.host(app);
        // Reads the same searchList answer the app would load, so the goods model comes from the
        // server's data and is not assembled by hand.
        JSONArray rows = UserSteps.ask(app, "searchList").getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            // Every row whose article_id matches is opened. If none matches, nothing opens and the
            // wait below cannot be met.
            if (id.equals(rows.getJSONObject(i).getString("article_id"))) {
                list.openYouHuiDetailBundle(JsonUtils.parseObject(rows.getJSONObject(i), YouHuiListModle.class), null);
            }
        }
        // Waits until a screen other than the host is on top and shows the given title, which only
        // appears once the detail has its data.
        return UserSteps.waitForNext(app, list, shown);
    }

    private static void tap(Activity screen, String text) {
        UserSteps.findText(screen.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void detailShowsGoodsSliderTicketShopAndSimilarGoods() throws Exception {
        // The texts checked below come from the server's data for 203. The last one is the first
        // similar goods entry, article 204, as the similar goods test shows.
        Activity detail = open("203", "洗衣凝珠 60颗");
        assertTrue(detail instanceof TaoKeDetailActivity);
        List<String> texts = AppRunner.visibleTexts(detail);
        assertTrue(texts.contains("35"));
        assertTrue(texts.contains("20"));
        assertTrue(texts.contains("京东"));
        assertTrue(texts.contains("宝贝描述：4.8"));
        assertTrue(texts.contains("抽纸 24包 整箱"));
        assertTrue(((SliderLayout) detail.findViewById(R.id.slider)).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tappingTheTicketDrawsTheCouponAndOpensItsPage() throws Exception {
        // Logs in first, because quanMyQuans is asked with the logged-in user's token, and the
        // claimed coupon must show up under that user.
        UserSteps.logIn(app, "13900000021");
        Activity detail = open("203", "洗衣凝珠 60颗");
        detail.findViewById(R.id.rl_ticket).performClick();
        // Gives the app 1.5 s of its time to draw the coupon and open the page. The returned
        // screen is the one then on top.
        Activity web = app.run(1500);
        assertTrue(web instanceof WebActivity);
        assertEquals(app.server.getHost() + "/go/203?coupon=1", web.getIntent().getStringExtra("webview_url"));
        // The claim lands on the server in the background, so the user's coupon list is polled
        // until it has a row instead of being read once.
        JSONArray claimed = UserSteps.askUntil(app, "quanMyQuans", r -> r.optJSONArray("rows").length() > 0).getJSONArray("rows");
        assertEquals("203", claimed.getJSONObject(0).getString("article_id"));
    }

    @Test
    public void similarGoodsOpenTheirOwnDetail() throws Exception {
        Activity detail = open("203", "洗衣凝珠 60颗");
        RecyclerView similar = (RecyclerView) detail.findViewById(R.id.rv_similar_goods);
        // Taps the first laid-out child of the similar goods list, which needs the list to have
        // been laid out on screen.
        similar.getChildAt(0).performClick();
        Activity next = UserSteps.waitForNext(app, detail, "抽纸 24包 整箱");
        assertTrue(next instanceof TaoKeDetailActivity);
        // The new detail is keyed by its postSysNo extra, here the similar goods' article 204.
        assertEquals("204", next.getIntent().getStringExtra("postSysNo"));
    }

    @Test
    public void favouriteAsksForLoginThenIsKeptOnTheServer() throws Exception {
        Activity detail = open("203", "洗衣凝珠 60颗");
        // No user is logged in, so saving the favourite opens the login screen first.
        detail.findViewById(R.id.rl_save).performClick();
        Activity login = app.run(500);
        assertTrue(login instanceof LoginActivity);
        // Logging in finishes the login screen, and the favourite is expected to be stored for the
        // new user without a second tap.
        UserSteps.logIn(app, login, "13900000022");
        JSONArray rows = UserSteps.askUntil(app, "favorites", r -> r.optJSONArray("rows").length() > 0).getJSONArray("rows");
        assertEquals("203", rows.getJSONObject(0).getString("article_id"));
    }

    @Test
    public void couponFeedbackFromTheMenuReachesTheServer() throws Exception {
        Activity detail = open("203", "洗衣凝珠 60颗");
        detail.findViewById(R.id.iv_head_right).performClick();
        // The head menu opens as a popup window, which is reached through the application's
        // shadow. Its 优惠券 entry opens a dialog listing reasons.
        UserSteps.findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "优惠券").performClick();
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(reasons.isShowing());
        // Picks the second reason. The toast is waited for rather than read at once because it
        // follows the feedback request.
        shadowOf(reasons).clickOnItem(1);
        UserSteps.waitFor(app, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensTheShareDialog() throws Exception {
        Activity detail = open("203", "洗衣凝珠 60颗");
        detail.findViewById(R.id.rl_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
