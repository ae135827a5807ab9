/*
 * Checks BannerFragment inside MainActivity's tabs. adShowing walks the view tree for an
 * ImageNetView tagged with a given picture URL. The first test waits on it until the page's
 * bottom-right ad has loaded, then checks the popup and head ads and follows that ad's click to
 * WebActivity. The second test sets an old-device flag, logs in from one tab and returns to the
 * home tab, then waits until the home page reloads with one section and deal rows.
 */
package com.melredor.zhuanba.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.melredor.zhuanba.AppRunner;
import com.melredor.zhuanba.R;
import com.melredor.zhuanba.activity.MainActivity;
import com.melredor.zhuanba.activity.UserSteps;
import com.melredor.zhuanba.activity.WebActivity;
import com.melredor.zhuanba.discover.HomeFragmentTest;
import com.melredor.zhuanba.utils.PrefUtils;
import com.melredor.zhuanba.view.ImageNetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** BannerFragment under MainActivity's tabs: the page ads by slot, and the reload on a login change. */
@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {
    /**
     * A new runner for each test, stopped in tearDown.
     */
    private final AppRunner app = new AppRunner();
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        app.stop();
    }

    /** The ad view under parent whose picture is url, or null. */
    static View adShowing(View parent, String url) {
        // This matches on the picture URL kept under the ad_image tag, not on the view's position,
        // so the same check finds an ad wherever the page placed it.
        if (parent instanceof ImageNetView && url.equals(parent.getTag(R.id.ad_image))) {
            return parent;
        }
        // The search is depth first with children in order; the first match wins, and null means
        // this subtree has no ad with that URL.
        if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                View found = adShowing(((ViewGroup) parent).getChildAt(i), url);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pageAdsShowInTheirSlotsAndOpenTheirTargets() {
        final Activity main = app.start(new Intent(context, MainActivity.class));
        app.run(2000);
        main.findViewById(R.id.miv_two).performClick();
        // Ad pictures and targets are built on the test server's host, so expected URLs are made
        // from it.
        final String host = app.server.getHost();
        // This waits for the condition, with the second argument as its limit; the popup and
        // head-ad checks only run once the slot-2 ad is in place.
        app.runUntil(() -> adShowing(main.findViewById(R.id.f_content), host + "/img/ad3.png") != null, 4000);
        // slot 1: the popup ad; slot 0: the head ad over the page; slot 2: the right-bottom ad in the page
        Dialog popup = ShadowDialog.getLatestDialog();
        // getLatestDialog is the last dialog created in the test, and it is taken here as the
        // popup ad.
        assertTrue(popup != null && popup.isShowing());
        assertTrue(hasHeadAd((ViewGroup) main.findViewById(android.R.id.content)));
        View right = adShowing(main.findViewById(R.id.f_content), host + "/img/ad3.png");
        right.performClick();
        Activity web = app.run(1000);
        assertTrue(web instanceof WebActivity);
        // The ad's target reaches WebActivity through the webview_url extra.
        assertEquals(host + "/coinsHistory", web.getIntent().getStringExtra("webview_url"));
    }

    /** The head ad sits over the page in the window's content, beside the page's own layout. */
    private static boolean hasHeadAd(ViewGroup content) {
        // There must be exactly two children, the page's layout at 0 and the head ad at 1; any
        // other count fails, and so does a hidden ad.
        return content.getChildCount() == 2 && content.getChildAt(1) instanceof ImageNetView && content.getChildAt(1).isShown();
    }

    @Test
    public void aLoginChangeReloadsThePage() {
        // an old device user: no new-user block
        PrefUtils.putString(context, "new_user", "0");
        // The flag is written before MainActivity starts, so the first home load already sees it.
        final Activity main = app.start(new Intent(context, MainActivity.class));
        app.run(3000);
        final ViewGroup sections = (ViewGroup) main.findViewById(R.id.ll_section);
        // Before login the section container is empty.
        assertEquals(0, sections.getChildCount());
        // a new phone user logs in from 我的 and comes back to 首页: the home reloads as theirs, its deal rows too
        main.findViewById(R.id.miv_five).performClick();
        app.run(500);
        UserSteps.logIn(app, "13900000009");
        main.findViewById(R.id.miv_one).performClick();
        // This waits for all four conditions at once: main back in front, exactly one section, the
        // section shown, and some deal rows. The asserts that follow repeat them one by one, so a
        // timeout shows which one failed.
        app.runUntil(() -> app.current() == main && sections.getChildCount() == 1 && sections.isShown() && HomeFragmentTest.dealRows(main) > 0, 4000);
        assertEquals(main, app.current());
        assertEquals(1, sections.getChildCount());
        assertTrue(sections.isShown() && HomeFragmentTest.dealRows(main) > 0);
    }
}
